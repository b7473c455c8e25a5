/*
 * A SurfaceView that can paint a bitmap watermark near its top-right corner. setWaterMarkSet
 * stores the bitmap and the offsets, and draw paints it after the normal drawing.
 */
package com.jalvodex.player.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class JalvodexScreenControl extends SurfaceView
{

	private Paint	paint		= null;
	private Bitmap	myicon		= null;
	/**
	 * Offsets stay at 10 px until setWaterMarkSet replaces them.
	 */
	private int		paddingWidth	= 10;
	private int		paddingHeight	= 10;

	public JalvodexScreenControl(Context context)
	{
		super(context);
	}

	public JalvodexScreenControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void accessView()
	{
		// A SurfaceView skips draw by default, so the draw override below runs only after this is
		// called.
		this.setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

	}

	public Bitmap getImage(int img)
	{
		Bitmap bmp = null;
		Resources res = getResources();
		bmp = BitmapFactory.decodeResource(res, img);
		return bmp;
	}

	public void setWaterMarkSet(Bitmap img, int width, int height)
	{
		paint = new Paint();
		myicon = img;
		// width and height are margins from the right and top edges, not the image size.
		paddingWidth = width;
		paddingHeight = height;
	}

	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (myicon != null)
		{
			// A 1080 px canvas, a 100 px bitmap and a padding of 10 give x = 970, with y equal to
			// paddingHeight.
			canvas.drawBitmap(myicon, canvas.getWidth() - myicon.getWidth() - paddingWidth, 0 + paddingHeight, paint);
		}
	}
}
