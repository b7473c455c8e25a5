/*
 * Adapts DownLoadControl so that download events reach one DownLoadInterface target. The queue is
 * filled from the database only when it is still null. Each setDownLoad... method replaces the
 * single target and registers this manager with the matching parent listener, so start and
 * complete callbacks go only to the most recently registered view, list, layer or counter. Adding
 * an item to the stack immediately triggers an automatic start.
 */
package kr.co.norlanex.elbevik.manager;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.control.DownLoadControl;
import kr.co.norlanex.elbevik.control.DownLoadInterface;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.share.DownLoad;

public class DownLoadManager extends DownLoadControl {
	private DownLoadInterface download;
	private Content content;
	private boolean isDownLoading = false;
	private Handler handler;
	private Context context;
	
	
	public DownLoadManager(Context context) {
		this.context = context;
		init(context);
		// Loads from the database only when the inherited queue is null, so an existing queue is
		// not reloaded or duplicated.
		if(downLoadQue == null) {
			downLoadQue = new ArrayList<DownLoad>();
			loadDownLoadQueToDB();
		}
	}
	
	public void downLoadStart() {
		downloadAutoStart();
	}
	
	public ArrayList<DownLoad> getDownLoadQue() {
		return downLoadQue;
	}
	
	@Override
	public int getDownLoadQueSize() {
		return super.getDownLoadQueSize();
	}
	
	public void setDownLoadView(DownLoadInterface download) {
		this.download = download;
		// The target's content id keys the view listener, so the target must already carry
		// content.
		Content content = download.getContent();
		setDownLoadViewListener(content.getId(), this);
	}
	
	public void setDownLoadList(DownLoadInterface download) {
		this.download = download;		
		setDownLoadListListener(this);
	}
	
	public void setDownLoadLayer(DownLoadInterface download) {
		this.download = download;
		setDownLoadLayoutListener(this);
	}
	
	public void setDownLoadCount(DownLoadInterface download) {
		this.download = download;
		setDownLoadCountor(this);
	}
	
	@Override
	public void setDownLoadStack(String userId, int videoId, String videoKey, String imgPath, String title, DownLoadInterface download) {
		super.setDownLoadStack(userId, videoId, videoKey, imgPath, title, download);
		
		// Each new stack entry tries to start downloading at once.
		downloadAutoStart();
	}
	
	@Override
	public void startDownLoadContent(DownLoad downLoad) {
		if(download != null) download.startDownLoadContent(downLoad);
	}
	
	@Override
	public void completeDownLoadContent(DownLoad downLoad, int position) {
		if(download != null) download.completeDownLoadContent(downLoad, position);
	}
	
	@Override
	public Content getContent() {
		return null;
	}
	
}
