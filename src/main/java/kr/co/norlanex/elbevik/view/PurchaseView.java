/*
 * A white, clickable thumbnail frame holding one FIT_XY image view. The view starts with the
 * default small thumbnail and can be sized to a 16:9 box scaled from the display height. The style
 * comes from the XML style attribute, and setPurchase stores the purchase record with the view.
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
import kr.co.norlanex.elbevik.share.PurchaseList;
import kr.co.norlanex.elbevik.util.SysUtil;

public class PurchaseView extends RelativeLayout implements View.OnClickListener
{
	private Context context;
	private ImageView contentView;
	private SysUtil util;
	private Resources res;
	/**
	 * Style resource id from XML, 0 when built from code; only R.style.PurchaseView triggers
	 * resizing.
	 */
	int style = 0;
	private PurchaseList purchaseData;

	public PurchaseView(Context context)
	{
		super(context);
		init(context);
	}

	public PurchaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		style = attrs.getStyleAttribute();
		init(context);
	}

	/**
	 * Drops the previous image view, so calling init again leaves a single one.
	 */
	private void removeView()
	{
		if (contentView != null)
		{
			removeView(contentView);
		}
	}

	public void init(Context context)
	{
		this.context = context;
		res = context.getResources();
		util = new SysUtil(context);
		removeView();

		contentView = new ImageView(context);
		contentView.setScaleType(ImageView.ScaleType.FIT_XY);
		contentView.setBackgroundResource(R.drawable.thumbnail_default_small);

		// addView gives contentView default layout params, which setImageStyle later edits in
		// place.
		addView(contentView);
		setOnClickListener(this);
		setBackgroundColor(res.getColor(R.color.RGB_FFFFFF));
	}

	public PurchaseView setPurchase(PurchaseList data)
	{
		this.purchaseData = data;
		return this;
	}

	public void setImageBitmap(Bitmap map)
	{
		contentView.setImageBitmap(map);
	}

	public void setImageResource(int res)
	{
		contentView.setImageResource(res);
	}

	/**
	 * Example: displayH 720 gives height 720*109.8/480 = 164.7 and width 164.7*16/9 = 292.8,
	 * truncated to 164 by 292. Other styles leave the size unchanged.
	 */
	public void setImageStyle(int displayH)
	{
		switch (style)
		{
			case R.style.PurchaseView:
				contentView.getLayoutParams().height = (int) getMatrixSize(style, displayH)[1];
				contentView.getLayoutParams().width = (int) getMatrixSize(style, displayH)[0];
				break;
		}
	}

	/**
	 * Scales a height defined for a 480-px display: 109.8 for PurchaseView, 227.2 for any other
	 * style.
	 */
	private double getMatrixHeight(int type, int displayH)
	{
		int baseSize = 480;
		int displaySize = displayH;
		return displaySize * ((R.style.PurchaseView == type) ? 109.8 : 227.2) / baseSize;
	}

	private double[] getMatrixSize(int type, int displayH)
	{
		double size[] = new double[2];
		size[1] = getMatrixHeight(type, displayH);
		// Width is derived from the unrounded height, keeping a 16:9 ratio.
		size[0] = size[1] * 16 / 9;
		return size;
	}

	
	@Override
	public void onClick(View v)
	{
		
	}
}
