/*
 * A full-screen purchase confirmation dialog that shows a message, a count in fishEaTxt and up to
 * two buttons. It reuses NoticeDialog's listener interface and button ids but has no timer and no
 * chained setters. Its setters call the views directly, so layout_dialog_payment has to define all
 * four ids.
 */
package kr.co.norlanex.elbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.norlanex.elbevik.global.R;

public class PurchaseDialog extends Dialog implements android.view.View.OnClickListener
{
	private int resource = 0;
	private TextView noticeTitle;
	private TextView fishEaTxt; 
	private Button noticeLeft;
	private Button noticeRight;
	private boolean multiButton;
	private NoticeDialog.OnNoticeListener listener;
	private Context context;
	
	/**
	 * Sets the content view from resource, so the constructor assigns resource first and looks
	 * views up only afterwards; requestWindowFeature must come before setContentView.
	 */
	private void init(Context context)
	{
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resource);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public PurchaseDialog(Context context)
	{
		super(context, R.style.dialog_style_transparent);
		resource = R.layout.layout_dialog_payment;
		init(context);
		noticeTitle = (TextView) findViewById(R.id.noticeTitle);
		fishEaTxt = (TextView) findViewById(R.id.fishEaTxt);
		noticeLeft = (Button) findViewById(R.id.noticeLeft);
		noticeRight = (Button) findViewById(R.id.noticeRight);
		noticeLeft.setVisibility(View.GONE);
		noticeRight.setVisibility(View.GONE);
		multiButton = false;
	}
	
	/**
	 * Ids to compare against the view given to onNoticeResult.
	 */
	public static int getLeftId()
	{
		return R.id.noticeLeft;
	}
	
	public static int getRightId()
	{
		return R.id.noticeRight;
	}
	
	public void setText(int resMsg)
	{
		noticeTitle.setText(resMsg);
	}
	
	public void setText(Spanned resMsg)
	{
		noticeTitle.setText(resMsg, TextView.BufferType.SPANNABLE);
	}
	
	public void setEa(int fishEa)
	{
		// Shown as a plain decimal number.
		fishEaTxt.setText(Integer.toString(fishEa));
	}
	
	/**
	 * Both button setters overwrite one listener, so the last one set receives clicks from either
	 * button.
	 */
	public void setLeftButton(int resMsg, NoticeDialog.OnNoticeListener listener)
	{
		this.listener = listener;
		noticeLeft.setText(resMsg);
		noticeLeft.setOnClickListener(this);
		noticeLeft.setVisibility(View.VISIBLE);
	}

	public void setRightButton(int resMsg, NoticeDialog.OnNoticeListener listener)
	{
		this.listener = listener;
		noticeRight.setText(resMsg);
		noticeRight.setOnClickListener(this);
		noticeRight.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v)
	{
		if (listener != null)
		{
			listener.onNoticeResult(v);
		}
	}
}
