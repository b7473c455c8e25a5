package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.share.Season;
import kr.co.norlanex.elbevik.util.SysUtil;

/**
 * One season tile of page_main_select. It shows the season image (the app list image for a
 * family app) in its own image view and reports a tap with the bound Season.
 */
public class SeasonLayout extends RelativeLayout implements View.OnClickListener
{
	public interface OnSeasonLayoutListener
	{
		void onEvent(Season data);
	}

	private SysUtil util;
	private ImageView seasonImg;
	private Season data;
	private OnSeasonLayoutListener listener;

	public SeasonLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		util = new SysUtil(context);
		setOnClickListener(this);
	}

	/**
	 * The tile makes its own image view.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		seasonImg = new ImageView(getContext());
		seasonImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(seasonImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Image names from the season API are local app images (type 0); full URLs are fetched.
	 */
	public void setDataSeason(Season data)
	{
		this.data = data;
		String image = data.isFamilApps() ? data.getAppListImage() : data.getSeasonImage();
		setContentDescription(data.isFamilApps() ? data.getAppName() : data.getTitle());
		if (image == null)
			return;

		if (image.startsWith("http"))
		{
			util.getURLResourceImg(seasonImg, image);
		}
		else
		{
			util.setMaxImgSize(Define.IMG_QUALITY, Define.IMG_QUALITY);
			util.getLocalImageBitmap(seasonImg, image, 0);
		}
	}

	public void setOnSeasonListner(OnSeasonLayoutListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		if (listener != null && data != null)
		{
			listener.onEvent(data);
		}
	}
}
