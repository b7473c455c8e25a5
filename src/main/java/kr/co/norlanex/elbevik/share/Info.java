/*
 * Plain holder for one list item: its type code (one of the *_ITEM_TYPE constants), id, link, info
 * text, title, thumbnail path, loaded bitmap and the ready and requireAuth flags. No method
 * derives anything; values are set through the constructors and setters and read back unchanged.
 */
package kr.co.norlanex.elbevik.share;

import android.graphics.Bitmap;

import kr.co.norlanex.elbevik.util.Logger;

public class Info {
	public final static int FAVORITE_ITEM_TYPE	= 0;
	public final static int DOWNLOAD_ITEM_TYPE 	= 1;
	public final static int EVENT_ITEM_TYPE 	= 2;
	public final static int WEBVIEW_ITEM_TYPE 	= 3;
	public final static int SEASON_ITEM_TYPE 	= 4;
	public final static int FAMILY_ITEM_TYPE 	= 5;
	
	private int itemType;
	private int id;
	private String linkUrl;
	private String itemInfo;
	private String title;
	private String thumbNail;
	private Bitmap bitmap;
	private boolean ready = false;
	
	private boolean requireAuth;
	
	/**
	 * Marks the item as unset, with type and id both -1; all strings stay null and requireAuth
	 * stays false.
	 */
	public Info(){
		itemType 	= -1;
		id 			= -1;
		ready 		= false;
	}
	
	/**
	 * The id stays -1 until setId is called, and ready keeps its field default of false.
	 */
	public Info(int type, String title, String thumNail, boolean requireAuth){
		id 			= -1;
		itemType 	= type;
		this.title	= title;
		this.thumbNail	= thumNail;
		this.requireAuth = requireAuth;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public boolean isRequireAuth() {
		return requireAuth;
	}

	public void setRequireAuth(boolean requireAuth) {
		this.requireAuth = requireAuth;
	}
	
	public boolean isReady() {
		return ready;
	}

	/**
	 * Returns this so the flag can be set inside a chained expression, for example new
	 * Info(...).setReady(true).
	 */
	public Info setReady(boolean ready) {
		this.ready = ready;
		return this;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(String itemInfo) {
		Logger.debug(Logger.DEBUG.DEBUG, "ITEM_INFO : " + itemInfo);
		
		this.itemInfo = itemInfo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
