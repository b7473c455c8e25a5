/*
 * Stand-in for android.support.v7.app.MediaRouteButton of the mediarouter-v7 support library: the
 * cast button, inflatable from XML or set as a menu item's action view. It draws the cast mark
 * (filled while a cast device is selected) and on a click shows its dialog factory's device chooser,
 * or the route controller when a cast device is selected, in the activity it belongs to.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
	private static final String CHOOSER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
	private static final String CONTROLLER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

	private final MediaRouter mRouter;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
	private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			invalidate();
		}
	};

	public MediaRouteButton(Context context) {
		this(context, null);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRouter = MediaRouter.getInstance(context);
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (48 * density));
		setMinimumHeight((int) (48 * density));
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2 * density);
		setClickable(true);
		setContentDescription("Cast");
	}

	public void setDialogFactory(MediaRouteDialogFactory factory) {
		mDialogFactory = factory;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		return showDialog() || handled;
	}

	/** False when the button is not in a FragmentActivity. */
	public boolean showDialog() {
		Context context = getContext();
		while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (!(context instanceof FragmentActivity)) {
			return false;
		}
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		if (mRouter.getSelectedRoute().isDefault()) {
			mDialogFactory.onCreateChooserDialogFragment().show(fm, CHOOSER_FRAGMENT_TAG);
		} else {
			mDialogFactory.onCreateControllerDialogFragment().show(fm, CONTROLLER_FRAGMENT_TAG);
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mRouter.addCallback(mRouterCallback);
	}

	@Override
	protected void onDetachedFromWindow() {
		mRouter.removeCallback(mRouterCallback);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// On a 24-unit grid: a screen whose lower left corner holds the waves of the cast mark.
		float u = Math.min(getWidth(), getHeight()) / 24f;
		canvas.translate((getWidth() - 24 * u) / 2, (getHeight() - 24 * u) / 2);

		mPaint.setStyle(Paint.Style.STROKE);
		Path screen = new Path();
		screen.moveTo(3 * u, 9 * u);
		screen.lineTo(3 * u, 5 * u);
		screen.lineTo(21 * u, 5 * u);
		screen.lineTo(21 * u, 19 * u);
		screen.lineTo(13 * u, 19 * u);
		canvas.drawPath(screen, mPaint);
		for (int r = 4; r <= 8; r += 4) {
			canvas.drawArc(new RectF((3 - r) * u, (19 - r) * u, (3 + r) * u, (19 + r) * u), 270, 90, false, mPaint);
		}

		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(3 * u, 19 * u, 2 * u, mPaint);
		if (!mRouter.getSelectedRoute().isDefault()) {
			canvas.drawRect(7 * u, 8 * u, 18 * u, 16 * u, mPaint);
		}
	}
}
