/*
 * A full-screen transparent notice dialog that shows a message and up to two buttons, or embeds a
 * caller-supplied view in a frame layout. Setters return the dialog for chaining and all share one
 * listener. That listener receives the clicked button, or the title view when the two-second timer
 * started by showTimer dismisses the dialog.
 */
package kr.co.norlanex.elbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.BGMPlayer;

public class NoticeDialog extends Dialog implements android.view.View.OnClickListener
{
	public interface OnNoticeListener
	{
		public void onNoticeResult(View view);
	}

	/**
	 * Callers compare the view passed to onNoticeResult with these ids to tell which button was
	 * pressed.
	 */
	public static final int LEFTBTN = R.id.noticeLeft;
	public static final int RIGHTBTN = R.id.noticeRight;
	private Context context;
	private int resource = 0;
	private TextView noticeTitle;
	private Button noticeLeft;
	private Button noticeRight;
	private OnNoticeListener listener;
	private CountDownTimer timer;
	private boolean multiButton;

	public NoticeDialog(Context context)
	{
		super(context, R.style.dialog_style_transparent);
		resource = R.layout.layout_dialog;
		init(context);
		noticeTitle = (TextView) findViewById(R.id.noticeTitle);
		noticeLeft = (Button) findViewById(R.id.noticeLeft);
		noticeRight = (Button) findViewById(R.id.noticeRight);
		noticeLeft.setVisibility(View.GONE);
		noticeRight.setVisibility(View.GONE);
		multiButton = false;
	}

	/**
	 * The frame layout may lack the title or buttons, so the lookups are null-checked here and in
	 * the setters.
	 */
	public NoticeDialog(Context context, View layout)
	{
		super(context, R.style.dialog_style_transparent);
		resource = R.layout.layout_dialog_frame;
		init(context);
		LinearLayout frame = (LinearLayout) findViewById(R.id.frameLayout);
		if (frame != null)
		{
			frame.addView(layout);
		}
		noticeTitle = (TextView) findViewById(R.id.noticeTitle);
		noticeLeft = (Button) findViewById(R.id.noticeLeft);
		noticeRight = (Button) findViewById(R.id.noticeRight);
		if (noticeLeft != null)
		{
			noticeLeft.setVisibility(View.GONE);
		}
		if (noticeRight != null)
		{
			noticeRight.setVisibility(View.GONE);
		}
		multiButton = false;
	}

	/**
	 * Must run before any findViewById because it sets the content view; requestWindowFeature has
	 * to precede setContentView, or Android throws.
	 */
	private void init(Context context)
	{
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resource);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Fires once after 2000 ms; the 1000 ms ticks do nothing.
		timer = new CountDownTimer(2000, 1000)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{}

			@Override
			public void onFinish()
			{
				timerClose();
			}
		};
	}

	/**
	 * Dismisses if still open, then reports the title view to the listener, letting it tell a
	 * timeout from a button press.
	 */
	private void timerClose()
	{
		if (isShowing())
		{
			dismiss();
		}
		if (listener != null)
		{
			listener.onNoticeResult(noticeTitle);
		}
	}

	public NoticeDialog setCancel(boolean isCancel)
	{
		super.setCancelable(isCancel);
		return this;
	}

	public NoticeDialog setText(int resMsg)
	{
		if (noticeTitle != null)
		{
			noticeTitle.setText(resMsg);
		}
		return this;
	}

	public NoticeDialog setText(CharSequence resMsg)
	{
		if (noticeTitle != null)
		{
			noticeTitle.setText(resMsg, TextView.BufferType.SPANNABLE);
		}
		return this;
	}

	public NoticeDialog setListener(OnNoticeListener listener)
	{
		this.listener = listener;
		return this;
	}

	/**
	 * Each button setter replaces the single shared listener, so the last one set handles clicks
	 * on both buttons.
	 */
	public NoticeDialog setLeftButton(int resMsg, OnNoticeListener listener)
	{
		if (noticeLeft != null)
		{
			this.listener = listener;
			noticeLeft.setText(resMsg);
			noticeLeft.setOnClickListener(this);
			noticeLeft.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public NoticeDialog setRightButton(int resMsg, OnNoticeListener listener)
	{
		if (noticeRight != null)
		{
			this.listener = listener;
			noticeRight.setText(resMsg);
			noticeRight.setOnClickListener(this);
			noticeRight.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * The timer starts before show, so the two seconds count from this call.
	 */
	public NoticeDialog showTimer()
	{
		timer.start();
		show();
		return this;
	}

	@Override
	public void onClick(View v)
	{
		BGMPlayer.eventSound(context, BGMPlayer.TOUCH);
		if (listener != null)
		{
			listener.onNoticeResult(v);
		}
	}
}
