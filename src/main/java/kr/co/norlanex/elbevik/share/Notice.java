/*
 * Models one notice-list entry and binds it to a reused row view. Its fields come from a JSON
 * object or, for the trailing "more" row, from the boolean constructor. setLayout then stores the
 * row, caches its Resources and fills in the title, subtitle, body, expandable area and icon.
 * Changing expand or isNewIcon affects the view only after setLayout or the matching set...Layout
 * method runs again. Every view method needs setLayout to have stored the row first.
 */
package kr.co.norlanex.elbevik.share;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공지사항 관리를 위한 클래스
 */
public class Notice {
	private boolean expand = false;
	private boolean more = false;
	private int totalCount;
	
	private boolean isNewIcon = false;
	private int id;
	private String title;
	private String subTitle;
	private String contentBody;
	private View convertView;
	private TextView noticeTxt;
	private TextView noticeDetailTxt;
	private boolean isNoticeData;
	private TextView s_title;
	
	public Notice(boolean more){
		totalCount = 0;
		id 	= 0;
		setMore(more);
	}
	
	/**
	 * Each key is read in its own try block. A missing or mistyped key only logs and leaves that
	 * field at its default (id 0, strings null), while the other keys still load.
	 */
	public Notice(JSONObject json){
		totalCount = 0;
		id 	= 0;
		try {
			setId(json.getInt("Id"));
			
		} catch (JSONException e) {
			Logger.e("Id", e);
		}
		
		try {
			setTitle(json.getString("Title"));
		} catch (JSONException e) {
			Logger.e("Title", e);
		}
		
		try {
			setSubTitle(json.getString("SubTitle"));
		} catch (JSONException e) {
			Logger.e("SubTitle", e);
		}
		
		try {
			setContentBody(json.getString("ContentBody"));
		} catch (JSONException e) {
			Logger.e("ContentBody", e);
		}
	}

	/**
	 * res must be assigned before setTitleLayout, which reads colors from it. The subtitle step
	 * runs after the title step and sets the date view's text and visibility.
	 */
	public Notice setLayout(View convertView, boolean isNoticeData){
		this.convertView = convertView;
		this.res = this.convertView.getContext().getResources();
		this.isNoticeData = isNoticeData;
		
		setTitleLayout();
		setSubTitleLayout();
		setContentLayout();
		setExpandableLayout();
		setNewIcon();
		
		return this;
	}
	
	public View getLayout(){
		return this.convertView;
	}
	
	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	
	public boolean isMore() {
		return more;
	}

	public Notice setMore(boolean more) {
		this.more = more;
		return this;
	}
	
	public int getTotalCount() {
		return totalCount;
	}

	public Notice setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		return this;
	}
	
	public boolean isNewIcon() {
		return isNewIcon;
	}

	public Notice setNewIcon(boolean isNewIcon) {
		this.isNewIcon = isNewIcon;
		return this;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getContentBody() {
		return contentBody;
	}

	public void setContentBody(String contentBody) {
		this.contentBody = contentBody;
	}

	public void setExpandableLayout(){
		convertView.findViewById(R.id.noticeLayout).setVisibility(this.expand ? View.VISIBLE : View.GONE);
	}

	public void setTitleLayout(){
		noticeTxt = (TextView) convertView.findViewById(R.id.noticeTitle);
		noticeTxt.setText(this.title);
		
		// Expanded rows show both the title and the date in RGB_FFF158. Collapsed rows set only
		// the title to white and leave the date's color as it was.
		if(isExpand()){
			noticeTxt.setTextColor(res.getColor(R.color.RGB_FFF158));
			s_title = (TextView) convertView.findViewById(R.id.noticeDate);
			s_title.setTextColor(res.getColor(R.color.RGB_FFF158));
		}else{
			noticeTxt.setTextColor(res.getColor(R.color.RGB_FFFFFF));
		}
	}
	
	private Resources res;
	public void setContentLayout(){
		noticeDetailTxt = (TextView) convertView.findViewById(R.id.noticeDetail);
		noticeDetailTxt.setText(this.contentBody);
	}
	
	public void setSubTitleLayout(){
		s_title = (TextView) convertView.findViewById(R.id.noticeDate);
		
		// The literal text "null" is treated like a missing subtitle, so the date view is hidden
		// rather than showing that word.
		if(subTitle == null || "null".equals(subTitle) || "".equals(subTitle)){
			s_title.setText("");
			s_title.setVisibility(View.GONE);
		}else{
			s_title.setText(this.subTitle);
			s_title.setVisibility(View.VISIBLE);
		}
	}
	
	public TextView getSubTitleLayout(){
		s_title = (TextView) convertView.findViewById(R.id.noticeDate);
		
		if(isExpand()){
			s_title.setTextColor(res.getColor(R.color.RGB_FFF158));
		}else{
			s_title.setTextColor(res.getColor(R.color.RGB_FFFFFF));
		}
		
		return s_title;
	}
	
	public void hiddenIcon(){
		noticeNew = (ImageView) convertView.findViewById(R.id.noticeNew);
		noticeNew.setVisibility(View.GONE);
	}
	
	private ImageView noticeNew;
	public void setNewIcon(){
		noticeNew = (ImageView) convertView.findViewById(R.id.noticeNew);
		// New notices show icon_new. Otherwise, notice rows show icon_default_s when expanded or
		// icon_default when collapsed. Any other row gets a transparent image and is hidden.
		noticeNew.setImageResource(isNewIcon() ? R.drawable.icon_new : 
													isNoticeData ? expand ? R.drawable.icon_default_s : R.drawable.icon_default : android.R.color.transparent);
		noticeNew.setVisibility(isNewIcon() ? View.VISIBLE : isNoticeData ? View.VISIBLE : View.GONE);
	}
	
	public TextView getTItleLayout(){
		noticeTxt = (TextView) convertView.findViewById(R.id.noticeTitle);
		
		return noticeTxt;
	}
	
	/**
	 * Looks the view up only once and reuses it afterwards, unlike the title getter, which
	 * searches on every call.
	 */
	public TextView getNoticeDetailLayout(){
		if(noticeDetailTxt == null)
			noticeDetailTxt = (TextView) convertView.findViewById(R.id.noticeDetail);
		
		return noticeDetailTxt;
	}
}
