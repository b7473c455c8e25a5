/*
 * Adapts a list of Notice objects to rows inflated from raw_notice. Each Notice binds itself to
 * its row through setLayout, and the row's tag is then set to that Notice. The isNotice flag fixed
 * at construction is passed to every setLayout call. allClose clears the expanded state of every
 * notice.
 */
package kr.co.norlanex.elbevik.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.Notice;

public class NoticeAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Notice> noticeData;

	private boolean isNotice=false;
	public NoticeAdapter(Context context,ArrayList<Notice> data,boolean isNotice) {
		this.context=context;
		this.noticeData=data;
		this.isNotice=isNotice;
	}
	@Override
	public int getCount() {
		return noticeData.size();
	}

	@Override
	public Object getItem(int pos) {
		if (noticeData!=null) {
			return noticeData.get(pos);
		}else{
			return null;
		}
	}

	/**
	 * Only changes model state; no notifyDataSetChanged is called here, so visible rows change
	 * only when they are next rebound.
	 */
	public void allClose(){ for(Notice mNotice:noticeData){mNotice.setExpand(false);} }

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow position rather than a particular notice.
		return position;  
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View nLayout=convertView;
		if(nLayout==null){
			nLayout = View.inflate(context, R.layout.raw_notice, null);
		}
		// The first row gets the top background. The background is set on every call, since a
		// recycled view may still carry the other one.
		if(position==0){
			nLayout.findViewById(R.id.noticeList).setBackgroundResource(R.drawable.list_notice_default_top);
		}else{
			nLayout.findViewById(R.id.noticeList).setBackgroundResource(R.drawable.list_notice_default);
		}
		Notice mNotice = noticeData.get(position);
		// "More" rows centre the title, hide the subtitle and call hiddenIcon; other rows
		// left-align the title and show the subtitle.
		if(mNotice.isMore()){
			mNotice.setLayout(nLayout,isNotice);
			mNotice.getTItleLayout().setGravity(Gravity.CENTER);
			mNotice.getSubTitleLayout().setVisibility(View.GONE);
			mNotice.hiddenIcon();
		}else{
			mNotice.setLayout(nLayout,isNotice);
			mNotice.getTItleLayout().setGravity(Gravity.LEFT);
			mNotice.getSubTitleLayout().setVisibility(View.VISIBLE);
		}
		// The tag is replaced on every bind, so the row always carries the Notice it currently
		// shows.
		nLayout.setTag(mNotice);
		return nLayout;
	}
}
