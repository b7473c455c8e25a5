package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

/**
 * One my-room tile (raw_profile_b), sized from the display height like the small metro tiles. It
 * makes its own thumbnail, and its caption when one is set.
 */
public class VideoInfo extends RelativeLayout
{
	private SysUtil util;
	private ImageView thumbImageView;
	private TextView textView;

	public VideoInfo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		util = new SysUtil(context);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		thumbImageView = new ImageView(getContext());
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getThumbImageView()
	{
		return thumbImageView;
	}

	/**
	 * Favourite and download tiles carry a video key: its thumbnail is a video image (type 2).
	 */
	public void setThumbImageView(String url)
	{
		thumbImageView.setVisibility(View.VISIBLE);
		util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
		util.getLocalImageBitmap(thumbImageView, url, 2);
	}

	/**
	 * Web, season and family-app tiles: the image is kept under IMG_<id>.
	 */
	public void setThumbImageView(String url, int id)
	{
		loadUrlImage(url, "IMG_" + id);
	}

	/**
	 * Event tiles: kept under EVENT_<id>, which the my-room pages delete before each rebuild.
	 */
	public void setThumbEventImageView(String url, int id)
	{
		loadUrlImage(url, "EVENT_" + id);
	}

	private void loadUrlImage(String url, String name)
	{
		thumbImageView.setVisibility(View.VISIBLE);
		try
		{
			util.getURLResourcePopUp(thumbImageView, url, name);
		}
		catch (IOException e)
		{
			Logger.e("getURLResourcePopUp", e);
		}
	}

	/**
	 * Height scales 109.8 px per 480 px of display height, width is 16:9 of it. A height of 0
	 * (not measured yet) keeps the layout's size.
	 */
	public void setDisplayHeight(int height)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		if (height <= 0 || params == null)
			return;

		params.height = (int) (height * 109.8 / 480);
		params.width = params.height * 16 / 9;
		setLayoutParams(params);
	}

	public void setText(String text)
	{
		if (textView == null)
		{
			textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_BOTTOM);
			addView(textView, params);
		}
		textView.setText(text);
	}
}
