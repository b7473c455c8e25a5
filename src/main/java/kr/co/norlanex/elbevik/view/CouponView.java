/*
 * A RelativeLayout holding one ImageView that stretches its image over a default thumbnail, on a
 * white background. The style attribute read from XML decides whether setImageStyle resizes the
 * image. For the PurchaseView style it computes a 16:9 box whose height scales with the display
 * height passed in.
 */
package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.CouponList;
import kr.co.norlanex.elbevik.util.SysUtil;

public class CouponView extends RelativeLayout implements View.OnClickListener {

	private Context   context;
	private Resources res;
	private SysUtil util;
	
	private CouponList presentData;
	
	private ImageView contentView;
	
	public CouponView(Context context) {
		super(context);
		init(context);
	}
	
	int style = 0;
	public CouponView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor records a style; the plain constructor leaves 0, which
		// setImageStyle passes over.
		style = attrs.getStyleAttribute();
		init(context);
	}
	
	private void removeView() {
		if (contentView != null)     this.removeView(contentView);
	}

	public void init(Context context) {
		this.context     = context;
		this.res         = context.getResources();
		this.util = new SysUtil(context);
		
		// init is public, so a repeat call first detaches the previous ImageView before adding a
		// new one.
		removeView();
		
		contentView = new ImageView(context);
		contentView.setScaleType(ImageView.ScaleType.FIT_XY);
		contentView.setBackgroundResource(R.drawable.thumbnail_default_small);
		this.addView(contentView);
		
		setOnClickListener(this);
		
		setBackgroundColor(res.getColor(R.color.RGB_FFFFFF));
	}
	
	public CouponView setPresent(CouponList data) {
		this.presentData = data;
		return this;
	}
	
	public void setImageBitmap(Bitmap map) {
		contentView.setImageBitmap(map);
	}
	
	public void setImageResource(int res) {
		contentView.setImageResource(res);
	}

	
	
	public void setImageStyle(int displayH) {
		switch (style) {
			case R.style.PurchaseView:
				// Relies on the layout params assigned when init added the view; both dimensions
				// are truncated to int.
				contentView.getLayoutParams().height = (int)getMatrixSize(style, displayH)[1];
				contentView.getLayoutParams().width  = (int)getMatrixSize(style, displayH)[0];
				break;
			default:
				break;
		}
	}
	
	private double[] getMatrixSize(int type, int displayH) {
		double[] size = {0, getMatrixHeight(type, displayH)};
			 size[0] = ((size[1] * 16) / 9);
		
		return size;
	}

	
	
	private double getMatrixHeight(int type, int displayH) {
		int baseSize = 480;
		int displaySize = displayH;
		// Height is displayH scaled by 109.8/480 for PurchaseView and by 227.2/480 otherwise. For
		// example, displayH 1920 gives a height of 439.2 and a width of 439.2*16/9 = 780.8, so the
		// image becomes 780 by 439.
		return (displaySize * (((R.style.PurchaseView == type)?109.8:227.2)) / baseSize);
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
