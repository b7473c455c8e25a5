/*
 * Holds one video entry read from a flat JSON object, with some keys renamed: "Id" becomes videoId
 * and "ThumbnailUri" is what getThumbNailImg returns. The list position and a decoded Bitmap are
 * not part of the JSON and are set afterwards through setPos and setBitmap. The second constructor
 * leaves every field at its default, for callers that fill the entry through the setters.
 */
package kr.co.norlanex.elbevik.share;

import android.graphics.Bitmap;

import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseList {
	private int pos;
	private int videoId;
	private String videoKey;
	private int disPlayOrder;
	private boolean hasBadge;
	private String subTitle;
	private boolean hasThumbnail;
	private int badgeCount;
	private String contentBody;
	private String title;
	private String thumbNail;
	private SysUtil util;
	private Bitmap bitmap;
	
	public PurchaseList(SysUtil util, JSONObject jsonData) throws JSONException {
		super();
		this.util = util;
		// All ten keys are required, and the first missing or non-convertible one throws
		// JSONException out of the constructor, so the caller never receives a half-filled entry.
		setDisPlayOrder(jsonData.getInt("DisplayOrder"));
		setHasBadge(jsonData.getBoolean("HasBadge"));
		setSubTitle(jsonData.getString("SubTitle"));
		setVideoKey(jsonData.getString("VideoKey"));
		setHasThumbnail(jsonData.getBoolean("HasThumbnail"));
		setVideoId(jsonData.getInt("Id"));
		setBadgeCount(jsonData.getInt("BadgeCount"));
		setContentBody(jsonData.getString("ContentBody"));
		setTitle(jsonData.getString("Title"));
		setThumbNail(jsonData.getString("ThumbnailUri"));
	}
	
	/**
	 * Only util is set here; strings stay null, numbers 0 and flags false until the setters run.
	 */
	public PurchaseList(SysUtil util){
		this.util = util;
	}
	
	/**
	 * Null until setBitmap is called, so code that draws the thumbnail must handle an image that
	 * is not loaded yet.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getVideoId() {
		return videoId;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public String getVideoKey() {
		return videoKey;
	}
	public void setVideoKey(String videoKey) {
		this.videoKey = videoKey;
	}
	
	public int getDisPlayOrder() {
		return disPlayOrder;
	}

	public void setDisPlayOrder(int disPlayOrder) {
		this.disPlayOrder = disPlayOrder;
	}

	public boolean isHasBadge() {
		return hasBadge;
	}
	public void setHasBadge(boolean hasBadge) {
		this.hasBadge = hasBadge;
	}
	
	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public boolean isHasThumbnail() {
		return hasThumbnail;
	}
	public void setHasThumbnail(boolean hasThumbnail) {
		this.hasThumbnail = hasThumbnail;
	}
	public int getBadgeCount() {
		return badgeCount;
	}
	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public String getContentBody() {
		return contentBody;
	}
	public void setContentBody(String contentBody) {
		this.contentBody = contentBody;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumbNailImg() {
		return thumbNail;
	}

	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}
	
	
	
}
