/*
 * A basket icon with a bold number on top, showing how many items the DownLoadManager reports in
 * its download queue. The view registers itself with its own manager as the DownLoadInterface
 * callback. Each start or completion callback, like downLoadInvalidate, re-reads the queue size
 * from the manager rather than keeping its own count.
 */
package kr.co.norlanex.elbevik.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.norlanex.elbevik.control.DownLoadInterface;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;
import kr.co.norlanex.elbevik.util.Logger;

public class DownLoadCount extends LinearLayout implements DownLoadInterface {
	
	private Context context;
	private DownLoadManager downLoadManager;
	private TextView  downLoadCount;  //장바구니 수량 표시



	public DownLoadCount(Context context) {
		super(context);
		init(context); 
	}

	public DownLoadCount(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
		
	}
	
	private void init(Context context) {
		this.context = context;
		setBackgroundResource(R.drawable.icon_basket);
		setGravity(Gravity.TOP);
		
		
		//다운로드 개수 표시
		
		downLoadManager = new DownLoadManager(context);
		// The queue size is read once for the initial label; later changes reach the view through
		// the callbacks below.
		downLoadManager.setDownLoadCount(this);
		//장바구니 사이즈
		int size = downLoadManager.getDownLoadQueSize();
		
		
		downLoadCount = new TextView(context);
		downLoadCount.setTextColor(context.getResources().getColor(R.color.RGB_251308));
		downLoadCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.TEXT_M4));
		
		downLoadCount(Integer.toString(size));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = (int) context.getResources().getDimension(R.dimen.dp5);
		downLoadCount.setPadding(padding,0,0,0);
		downLoadCount.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		downLoadCount.setLayoutParams(params);
		this.addView(downLoadCount);
		
	}
	
	
	/**
	 * 장바구니 상테 표시 
	 * 
	 */
	private void downLoadCount(String count) {
	
		// The count is wrapped in a <b> tag and parsed as HTML so it renders bold.
		downLoadCount.setText(Html.fromHtml("<b>"+count+"</b>"));
	}
	public void downLoadInvalidate(){
		// Registers this view with the manager again, then shows the current queue size; the label
		// is left alone if init has not yet created it.
		downLoadManager.setDownLoadCount(this);
		if(downLoadCount != null)
		{
			int size = downLoadManager.getDownLoadQueSize();
			downLoadCount(Integer.toString(size));
		}
		
	}
	@Override
	public void completeDownLoadContent(DownLoad content, int queSize) {
		Logger.debug(Logger.DEBUG.DEBUG, "[DownLoadCount completeDownLoadContent]");
		if(downLoadCount != null)
		{
			// Uses the manager's current queue size, not the queSize argument.
			int size = downLoadManager.getDownLoadQueSize();
			downLoadCount(Integer.toString(size));
			
		}		
		
	}

	@Override
	public void startDownLoadContent(DownLoad content) {
		int size = downLoadManager.getDownLoadQueSize();
		downLoadCount(Integer.toString(size));		
	}

	@Override
	public Content getContent() {
		// Returns null; this badge is not tied to any single content item.
		return null;
	}

}
