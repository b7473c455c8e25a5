/*
 * Renders Info items as list rows using a view holder. WrapperView is stored as the row's tag and
 * looks up each child view once, then caches it. getView alternates row gravity and pushes the
 * display height into the row's VideoInfo. A ready item gets a "preparing" frame. Any other item
 * gets a list frame plus icons and thumbnail chosen by its item type.
 */
package kr.co.norlanex.elbevik.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.Info;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.VideoInfo;

public class MyRoomAdapter extends ArrayAdapter<Info>{
	private List<Info> list;
	private int resource;
	private Context context;
	@SuppressWarnings("unused")
	private View.OnClickListener listener;
	private SysUtil util;
	/**
	 * Starts at 0 until setDisplayHeight is called; each getView call passes it to the row's
	 * VideoInfo, so a change affects only rows bound afterwards.
	 */
	private int dispH=0;
	/**
	 * Holder attached to the row via setTag; each getter calls findViewById only on its first use
	 * and then returns the cached view.
	 */
	public class WrapperView
	{
		private View convertView;
		private ImageView thumbType,thumbNail;
		private TextView thumTxt;
		private VideoInfo videoInfo;
		@SuppressWarnings("unused")
		private LinearLayout videoReady;
		private Info info;
		private int position;
		public WrapperView(View v)
		{
			this.convertView=v;
		}

		public void setPos(int position) {
			this.position=position;
		}
		public int getPos(){
			return this.position;
		}

		public View getConvertView()
		{
			return this.convertView;
		}
		public void setConvertView(View v)
		{
			this.convertView=(VideoInfo)v;
		}
		public Info getInfo() {
			return info;
		}
		public void setInfo(Info info) {
			this.info = info;
		}

		public ImageView getThumbType() {
			if(this.thumbType==null)
				this.thumbType=(ImageView) convertView.findViewById(R.id.thumbType);
			return this.thumbType;
		}
		public ImageView getThumbNail() {
			if(this.thumbNail==null)
				this.thumbNail=(ImageView) convertView.findViewById(R.id.thumbNail);
			return this.thumbNail;
		}
		public TextView getThumTxt() {
			if(this.thumTxt==null)
				this.thumTxt=(TextView) convertView.findViewById(R.id.thumbText);
			return this.thumTxt;
		}
		public VideoInfo getVideoInfo() {
			if(this.videoInfo==null)
				this.videoInfo=(VideoInfo) convertView.findViewById(R.id.videoInfo);
			return this.videoInfo;
		}
	}
	public void setOnClickListener(View.OnClickListener listener)
	{
		this.listener=listener;
	}
	public void setDisplayHeight(int displayHeight)
	{
		this.dispH=displayHeight;
	}
	public MyRoomAdapter(Context context, int resource, List<Info> list) {
		super(context, resource, list);
		this.list=list;
		this.context=context;
		this.resource=resource;
		this.util=new SysUtil(context);
	}
	public View getView(int position,View v,ViewGroup parent) {
		View row=v;
		WrapperView wraper=null;
		// A freshly inflated row gets a new holder; a recycled row reuses the holder from its tag,
		// which requires that every row came from this method.
		if(row==null)
		{
			row = View.inflate(context, resource, null);
			wraper=new WrapperView(row);
			row.setTag(wraper);
		}else{
			wraper=(WrapperView)row.getTag();

		}
		// Set on every bind, because a recycled row's VideoInfo keeps whatever height it was last
		// given.
		wraper.getVideoInfo().setDisplayHeight(dispH);
		wraper.setPos(position);
		Info info = list.get(position);
		int gravitySet=0;
		String title=info.getTitle();
		String thumNail=info.getThumbNail();
		int itemType=info.getItemType();
		// Even positions lean right and odd ones left, e.g. position 4 → RIGHT, 5 → LEFT; this
		// applies only when the row root is a LinearLayout.
		if(position%2==0)gravitySet=Gravity.RIGHT;else gravitySet=Gravity.LEFT;
		if(row instanceof LinearLayout)
			((LinearLayout)row).setGravity(gravitySet);
		VideoInfo videoInfo=wraper.getVideoInfo();
		// Despite its name, thumbNail$ holds the type icon view from getThumbType, not the
		// thumbnail view.
		ImageView thumbNail$=wraper.getThumbType();
		TextView thumbTxt=wraper.getThumTxt();
		// Ready items hide the thumbnail image and the type icon and show the preparing frame; the
		// title view is not written in this branch.
		if(info.isReady()){
			videoInfo.getThumbImageView().setVisibility(View.INVISIBLE);
			videoInfo.setBackgroundResource(R.drawable.frame_myroom_preparing);
			thumbNail$.setVisibility(View.GONE);
		}else{
			wraper.getVideoInfo().setBackgroundResource(R.drawable.frame_myroom_list_frame);
		// Types 0 and 1 show the type icon with a favorite or download icon. Types 2 to 5 hide it
		// and pass the item id along with the thumbnail URL; only type 2 uses
		// setThumbEventImageView. Any other type sets only the frame.
		switch (itemType) {
		case 0:
			util.setImageResource(wraper.getThumbNail(), R.drawable.default_myroom_list_favorite);
			thumbNail$.setVisibility(View.VISIBLE);
			util.setImageResource((ImageView)wraper.getThumbType(), R.drawable.icon_favorite_myroom);

			if(thumNail!=null)
				videoInfo.setThumbImageView(thumNail);
			if(title!=null)
				thumbTxt.setText(title);
			break;
		case 1:
			util.setImageResource(wraper.getThumbNail(), R.drawable.default_myroom_list_down);
			wraper.getThumbType().setVisibility(View.VISIBLE);
			util.setImageResource((ImageView)wraper.getThumbType(), R.drawable.icon_download_myroom);
			if(thumNail!=null)
				videoInfo.setThumbImageView(thumNail);
			if(title!=null)
				thumbTxt.setText(title);
			break;
		case 2:
			util.setImageResource(wraper.getThumbNail(), R.drawable.default_myroom_list_down);
			thumbNail$.setVisibility(View.GONE);
			if(thumNail!=null)
				videoInfo.setThumbEventImageView(thumNail, info.getId());
			if(title!=null)
				thumbTxt.setText(title);
			break;
		case 3:
		case 4:
		case 5:
			util.setImageResource(wraper.getThumbNail(), R.drawable.default_myroom_list_down);
			thumbNail$.setVisibility(View.GONE);
			if(thumNail!=null)
				videoInfo.setThumbImageView(thumNail, info.getId());
			if(title!=null)
				thumbTxt.setText(title);
			break;
		default:
			break;
		}
		}
		// Stored after binding, so the holder reflects the item now shown in this recycled row.
		wraper.setInfo(info);
		return row;
	}
}
