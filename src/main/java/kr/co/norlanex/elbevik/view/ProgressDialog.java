/*
 * Shows a transparent loading dialog whose spinner image animates over a background. That
 * background is the signed-in user's profile picture cropped to a blurred circle, or a default
 * icon otherwise. show builds the background and starts the animation before displaying. dismiss
 * waits half a second before closing, while a message to the handler closes at once and stops the
 * animation. rootPath is the folder the stored profile file name is resolved against.
 */
package kr.co.norlanex.elbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;

import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.LoginInfo;
import kr.co.norlanex.elbevik.util.Logger;

public class ProgressDialog extends Dialog
{
	private final long DELAY = 1000;
	/**
	 * Pixel inset of the round image inside the 164-pixel bitmap, leaving room around it for the
	 * blurred edge.
	 */
	private final int IMGPADDING = 28;
	private LoginInfo loginInfo;
	private ImageView progress;
	private AnimationDrawable loading;
	private Drawable icon;
	private Drawable profile;
	private String rootPath;
	private Context context;
	/**
	 * Any message delivered here closes the dialog without the delay of dismiss.
	 */
	private Handler hander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			dismissClear();
		}
	};

	public ProgressDialog(Context context, String rootPath)
	{
		super(context, R.style.dialog_style_transparent);
		setContentView(R.layout.dialog_spinner);
		this.rootPath = rootPath;
		this.context = context;
		loginInfo = new LoginInfo(context);
		progress = (ImageView) findViewById(R.id.progress_loading);
		icon = context.getResources().getDrawable(R.drawable.icon_loading_pororo);
	}

	@Override
	public void show()
	{
		try
		{
			// An out-of-memory error while decoding the profile image is logged, and the dialog is
			// still shown.
			onDrawImageIcon();
		}
		catch (OutOfMemoryError e)
		{
			Logger.e("Progress", e);
		}
		if (!isShowing())
		{
			super.show();
		}
	}

	@Override
	public void dismiss()
	{
		try
		{
			// Blocks the calling thread for 500 ms before closing.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			Logger.e("Interrupted", e);
		}
		// super.dismiss can throw IllegalArgumentException when the window is no longer attached
		// to the window manager; that exception is ignored.
		try
		{
			super.dismiss();
		}
		catch (IllegalArgumentException e)
		{}
	}

	private void dismissClear()
	{
		if (isShowing())
		{
			// loading is set only after the runnable posted in onDrawImageIcon has run.
			loading.stop();
			super.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private void onDrawImageIcon()
	{
		// Posted, so the drawable is read and started from the view's message queue; the layout's
		// image source must be an AnimationDrawable or the cast fails.
		progress.post(new Runnable()
		{
			@Override
			public void run()
			{
				loading = (AnimationDrawable) progress.getDrawable();
				loading.start();
			}
		});
		if (loginInfo.isLogin())
		{
			String imgPath = Preferences.getProfileFilePath(context);
			imgPath = getProfileImg(imgPath);
			if (imgPath != null)
			{
				profile = getMaskRoundFilterDrawable(imgPath);
				progress.destroyDrawingCache();
				// setBackground exists only from API 16, so older versions use the deprecated
				// setBackgroundDrawable.
				if (Define.ANDROID_VERSION < 16)
				{
					progress.setBackgroundDrawable(profile);
				}
				else
				{
					progress.setBackground(profile);
				}
			}
			else
			{
				profile = null;
				progress.destroyDrawingCache();
				if (Define.ANDROID_VERSION < 16)
				{
					progress.setBackgroundDrawable(icon);
				}
				else
				{
					progress.setBackground(icon);
				}
			}
		}
		else
		{
			profile = null;
			progress.destroyDrawingCache();
			if (Define.ANDROID_VERSION < 16)
			{
				progress.setBackgroundDrawable(icon);
			}
			else
			{
				progress.setBackground(icon);
			}
		}
	}
	
	/**
	 * Decodes only the bounds first, then picks a power-of-two sample size nearest the ratio to
	 * 164 px. For example, a 656-px side gives 164/656 = 0.25, log base 0.5 of that is 2, so
	 * inSampleSize is 4. The decoded image is then stretched to 164x164, ignoring aspect ratio.
	 */
	private Drawable getMaskRoundFilterDrawable(String imgPath)
	{
		Drawable icon = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		if (options.outHeight >= 164 || options.outWidth >= 164)
		{
			int sampleSize = (int) Math.pow(2, (int) Math.round(Math.log(164 / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			options.inSampleSize = sampleSize;
		}
		Bitmap bm = BitmapFactory.decodeFile(imgPath, options);
		if (bm == null)
		{
			// this.icon is the default loading icon; the local variable icon shadows it here.
			return this.icon;
		}
		else
		{
			bm = Bitmap.createScaledBitmap(bm, 164, 164, false);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setAntiAlias(true);
			float x = 164;
			float y = 164;
			Bitmap bgSrc = Bitmap.createBitmap((int) x, (int) y, Bitmap.Config.ARGB_8888);
			Bitmap bg = Bitmap.createBitmap((int) x, (int) y, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bg);
			// The circle acts as a mask: SRC_ATOP then draws the photo only where the circle is
			// opaque, giving a round crop.
			c.drawCircle(x / 2, y / 2, x / 2, p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			c.drawBitmap(bm, 0, 0, p);
			Canvas c1 = new Canvas(bgSrc);
			Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			p1.setAntiAlias(true);
			BlurMaskFilter blur = new BlurMaskFilter(35, BlurMaskFilter.Blur.NORMAL);
			p1.setMaskFilter(blur);
			Rect src = new Rect(0, 0, (int) x, (int) y);
			// The round image is shrunk into the 108-px square from 28 to 136 and drawn with a
			// radius-35 blur mask, which softens its edge.
			Rect dst = new Rect(IMGPADDING, IMGPADDING, (int) x - IMGPADDING, (int) y - IMGPADDING);
			c1.drawBitmap(bg, src, dst, p1);
			icon = new BitmapDrawable(context.getResources(), bgSrc);
			return icon;
		}
	}
	
	/**
	 * Returns rootPath joined with the stored name, or null when the name is null or no such file
	 * exists.
	 */
	public String getProfileImg(String profileImg)
	{
		if (profileImg == null)
		{
			return null;
		}
		else
		{
			String filePath = rootPath + File.separator + profileImg;
			File file = new File(filePath);
			if (!file.exists())
			{
				filePath = null;
			}
			return filePath;
		}
	}
}
