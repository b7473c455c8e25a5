/*
 * Holds the state of one video download (owner, video identity, byte counts, status code and error
 * code) and sends start and completion events to up to five listeners. The five listener slots are
 * control, view, layout, count and list, and each is filled through its setter. start() and
 * complete() pass this object to each slot that is non-null, and only log for each null one.
 * Status is a plain int chosen from the constants below and is changed only through setStaus,
 * never by the event methods.
 */
package kr.co.norlanex.elbevik.share;

import android.graphics.Bitmap;

import kr.co.norlanex.elbevik.control.DownLoadControl;
import kr.co.norlanex.elbevik.control.DownLoadInterface;
import kr.co.norlanex.elbevik.util.Logger;

/**
 * 다운로드 데이터 관리를 위한 클래스
 */
public class DownLoad {
	/**
	 * Status codes stored in staus; a new or copied download always begins at WAITING.
	 */
	public final static int WAITING 		= 0;
	public final static int DOWNLOADING 	= 1;
	public final static int ERROR 			= 2;
	public final static int COMPLET 		= 3;
	public final static int PAUSE 			= 4;
	public final static int CANCEL 			= 5;
	
	private int staus;
	private long totalSize;
	private long size;
	private String userId;
	private String videoKey;
	private int videoId;
	private String imgPath;
	
	private Bitmap bitmap;
	private String title;
	
	private int errorCode;
	
	/**
	 * Listener slots. Any of them may be null, in which case the matching event is only logged and
	 * skipped.
	 */
	private DownLoadInterface downLoadView;
	private DownLoadInterface downLoadLayout;
	private DownLoadInterface downLoadCount;
	private DownLoadControl downLoadControl;
	private DownLoadInterface downLoadList;
	
	/**
	 * Starts at WAITING with both byte counts at 0. Only the view listener is attached; the other
	 * four slots stay null until they are set.
	 */
	public DownLoad(String userId, int videoId, String videoKey,String imgPath, String title,DownLoadInterface downLoadView){
		this.staus 		= WAITING;
		this.totalSize 	= 0;
		this.size 		= 0;
		
		setUserId(userId);
		setVideoId(videoId);
		setVideoKey(videoKey);
		setImgPath(imgPath);
		setDownLoadView(downLoadView);
		setTitle(title);
	}
	
	/**
	 * Copies identity, title and byte counts, but resets status to WAITING and attaches no
	 * listeners. The copy notifies no one until listeners are set again. The title is copied as
	 * stored, so getTitle() returns the same text for the copy.
	 */
	public DownLoad(DownLoad d){
		this.staus 		= WAITING;
		this.totalSize 	= 0;
		this.size 		= 0;
		
		setUserId(d.getUserId());
		setVideoId(d.getVideoId());
		setVideoKey(d.getVideoKey());
		setImgPath(d.getImgPath());
		setSize(d.getSize());
		setTotalSize(d.getTotalSize());
		setTitle(d.title);
	}
	
	public DownLoadInterface getDownLoadView(){
		return downLoadView;
	}
	
	public void setDownLoadView(DownLoadInterface downLoad){
		this.downLoadView = downLoad;
	}
	
	public DownLoadInterface getDownLoadLayout(){
		return downLoadLayout;
	}
	
	public void setDownLoadLayout(DownLoadInterface downLoad){
		this.downLoadLayout = downLoad;
	}
	
	public DownLoadInterface getDownLoadCount(){
		return downLoadCount;
	}
	
	public void setDownLoadCount(DownLoadInterface downLoadCount){
		this.downLoadCount = downLoadCount;
	}

	public DownLoadControl getDownLoadControl() {
		return downLoadControl;
	}

	public void setDownLoadControl(DownLoadControl control) {
		this.downLoadControl = control;
	}
	
	public DownLoadInterface getDownLoadList(){
		return downLoadList;
	}
	
	public void setDownLoadList(DownLoadInterface downLoad){
		this.downLoadList = downLoad;
	}
	
	private void progressInterVal(long interval){
	}
	
	private void progressInterValMax(long totalSize){
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Returns the text after the first ']' in the stored title, or the whole title if there is
	 * none: "[HD]Trip" gives "Trip" and "A]B]C" gives "B]C". The title must be non-null when this
	 * runs.
	 */
	public String getTitle() {
		String des = "]";
		int idx = title.indexOf(des);
		
		if(idx < 0)
			return title;
		
		return title.substring(idx + des.length());
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		progressInterValMax(totalSize);
		
		this.totalSize = totalSize;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		progressInterVal(size);
		
		this.size = size;
	}

	public int getStaus() {
		return staus;
	}

	public void setStaus(int staus) {
		this.staus = staus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getVideoKey() {
		return videoKey;
	}

	public void setVideoKey(String videoKey) {
		this.videoKey = videoKey;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * Notifies control first, then view, list, layout and count; complete() uses a different
	 * order, with layout before list.
	 */
	public void start(){
		startEvent(this.downLoadControl);
		startEvent(this.downLoadView);
		startEvent(this.downLoadList);
		startEvent(this.downLoadLayout);
		startEvent(this.downLoadCount);
	}
	
	/**
	 * Forwards staus to every attached listener, starting with control. The value is not stored in
	 * this object, so getStaus() reflects it only if the caller also calls setStaus.
	 */
	public void complete(int staus){
		completeEvent(this.downLoadControl, staus);
		completeEvent(this.downLoadView, staus);
		completeEvent(this.downLoadLayout, staus);
		completeEvent(this.downLoadList, staus);
		completeEvent(this.downLoadCount, staus);
	}
	
	private void startEvent(DownLoadInterface downLoad){
		if(downLoad != null){
			Logger.download("---------[ LISTENER START EVENT ]-----------");
			
			downLoad.startDownLoadContent(this);
		}else{
			Logger.download("listener isNull");
		}
	}
	
	private void completeEvent(DownLoadInterface downLoad, int staus){
		if(downLoad != null){
			Logger.download("---------[ LISTENER COMPLETE EVENT ]-----------");
			
			downLoad.completeDownLoadContent(this, staus);
		}else{
			Logger.download("listner isNull");
		}
	}
}
