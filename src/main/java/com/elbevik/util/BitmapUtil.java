/*
 * Loads an image from the app's assets and scales it to the screen density, taking the asset as
 * drawn at twice baseline density. For an ImageView the bitmap is set as its image and the view is
 * resized through its layout params. Any other view gets a scaled BitmapDrawable from
 * getBitmapDrawable as its background.
 */
package com.elbevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * 일단 이미지 크기를 2배율로 그래픽 이미지 제작했을때, 기기 밀도에 따른 실제 이미지를 할당하기 위함
	 */
	private final float DEFAULT = 2;
	
	  public Drawable getBitmapDrawable(Context context, String imgName) throws IOException
	  {
	    Drawable draw = null;
	    float density = context.getResources().getDisplayMetrics().density;

	    InputStream ism = context.getAssets().open(imgName);
	    Bitmap bitmap = BitmapFactory.decodeStream(ism);
	    ism.close();
	    int imgWidth = bitmap.getWidth();
	    int imgHeight = bitmap.getHeight();
	    // For example, a 100 px wide asset becomes 150 px at density 3.0 and 50 px at density 1.0;
	    // the cast truncates the result.
	    int bwidth = (int)(imgWidth * density / DEFAULT);
	    int bHeight = (int)(imgHeight * density / DEFAULT);

	    Log.d("SDK", "DENSITY:["+density+"] imgWidth :"+imgWidth+"| imgHeight: "+imgHeight+ "| bwidth: "+bwidth+"| bHeight:"+bHeight);
	    // Tiny images can truncate to zero: 1 px at density 1.0 gives 0.5, which becomes 0. The
	    // original size is kept instead, because createScaledBitmap rejects a zero size.
	    if (bwidth == 0) bwidth = imgWidth;
	    if (bHeight == 0) bHeight = imgHeight;
	    bitmap = Bitmap.createScaledBitmap(bitmap, bwidth, bHeight, false);
	    draw = new BitmapDrawable(context.getResources(), bitmap);

	    return draw;
	  }

	  public Drawable setBackGroundBitmap(Context context, View view, String imgName)
	  {
	    Drawable draw = null;
	    try {
	      // In this branch the bitmap itself is left unscaled and only the view's size is changed;
	      // draw stays null, so the caller receives null.
	      if ((view instanceof ImageView)) {
	        float density = context.getResources().getDisplayMetrics().density;

	        InputStream ism = context.getAssets().open(imgName);
	        Bitmap bitmap = BitmapFactory.decodeStream(ism);
	        ism.close();
	        int imgWidth = bitmap.getWidth();
	        int imgHeight = bitmap.getHeight();
	        int bwidth = (int)(imgWidth * density / DEFAULT);
	        int bHeight = (int)(imgHeight * density / DEFAULT);
	        if (bwidth == 0) bwidth = imgWidth;
	        if (bHeight == 0) bHeight = imgHeight;

	        // Requires the view to already have layout params.
	        view.getLayoutParams().width = bwidth;
	        view.getLayoutParams().height = bHeight;

	        ((ImageView)view).setImageBitmap(bitmap);
	        view.requestLayout();
	      } else {
	        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
	        if (Build.VERSION.SDK_INT < 16) {
	          draw = getBitmapDrawable(context, imgName);
	          view.setBackgroundDrawable(draw);
	        } else {
	          draw = getBitmapDrawable(context, imgName);
	          view.setBackground(draw);
	        }
	      }

	    }
	    catch (IOException e)
	    {
	      // When the asset cannot be opened, the error is logged and whatever draw holds is
	      // returned, null or not.
	      PororoSdkLogger.e("setBackGroundBitmap", e);
	    }

	    return draw;
	  }
	  
	
}
