/*
 * Models one catalog item built from server JSON. It is filled either from a list entry
 * (setContentData, with keys such as "ItemType" and "Title") or from a locally stored record
 * (lowercase keys such as "file", "subtitle" and "videokey"). Several setters also copy their
 * value into inherited session fields through Controler: title into videoTitle, subtitle into
 * videoSubTitle, URL into videoKey. A JSONArray that is not exactly one element yields a parent
 * carrying the first element's data plus a contentList of children, and isAnimation() reports that
 * case. Pricing from the optional "ChargeType" object feeds isStreamingFree and isDownloadFree,
 * and two methods serialize the item into popup JSON.
 */
package kr.co.norlanex.elbevik.share;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content extends Controler implements Comparable<Content> {

	private String thumbnailUri;
	private String title;
	private String subTitle;
	private String videoUrl;
	private String targetUrl;
	private String transactionId;
	private int res;
	private boolean isLocal = false;
	private boolean emphasis;
	private boolean hasThumbnail;
	private boolean externalVideo;
	private int sessionType;
	private String file;
	private ArrayList<Content> contentList;

	public Content() {
	}

	public Content(int res) {
		this.res = res;
	}

	/**
	 * Example: with three elements, this object takes element 0's fields and contentList holds
	 * three children, element 0 included, each using usingTicket as its user type. With exactly
	 * one element there is no list, and usingTicket is not applied to this object. An empty array
	 * takes the list branch, leaving an empty contentList with isAnimation() true.
	 */
	public Content(JSONArray jsons, int usingTicket) {
		Logger.debug(Logger.DEBUG.INFO,"Content ->  Content(JSONArray jsons, int usingTicket) start");
		if (jsons.length() == 1) {
			try {
				this.setContentData(jsons.getJSONObject(0));
			} catch (JSONException e) {
				Logger.e("InnerItem", e);
			}
		} else {
			contentList = new ArrayList<Content>();
			for (int j = 0; j < jsons.length(); j++) {
				try {
					if (j == 0) {
						this.setContentData(jsons.getJSONObject(0));
					}
					JSONObject item = jsons.getJSONObject(j);
					// Each child goes through the JSONObject constructor. An element that fails to
					// read is logged and skipped, so the list can be shorter than the array.
					contentList.add(new Content(item, usingTicket));
				} catch (JSONException e) {
					Logger.e("InnerItem", e);
				}
			}
		}
	}

	public Content(JSONObject json, int usingTicket) {
		this.setUserType(usingTicket);
		this.setContentData(json);
	}

	public Content(JSONObject json, boolean isLocal) {
		Logger.debug(Logger.DEBUG.DEBUG,"Content -> Content(JSONObject json, boolean isLocal) start");
		this.isLocal = isLocal;
		try {
			// The id is the part of "file" before the first underscore; for example "125_ep3.mp4"
			// gives 125.
			this.setId(Integer.parseInt(json.getString("file").split("_")[0]));
		} catch (JSONException e) {
			Logger.e("file", e);
		}
		try {
			this.setTitle(json.getString("title"));
		} catch (JSONException e) {
			Logger.e("title", e);
		}
		try {
			String subTitle = json.getString("subtitle");
			this.setSubTitle(subTitle);
			// The IP prefix is the second "|"-separated segment of the subtitle; for example
			// "Season 2|T" gives "T".
			String oType = subTitle.split("\\|")[1];
			this.setIPPrefix(oType);
		} catch (JSONException e) {
			Logger.e("subtitle", e);
		}
		try {
			this.setUserId(json.getString("userid"));
		} catch (JSONException e) {
			Logger.e("user_id", e);
		}
		try {
			// "videokey" fills both the video URL and the thumbnail URI.
			this.setVideoUrl(json.getString("videokey"));
		} catch (JSONException e) {
			Logger.e("videokey", e);
		}
		try {
			this.setThumbnailUri(json.getString("videokey"));
		} catch (JSONException e) {
			Logger.e("videokey", e);
		}
		try {
			setHasInteractiveContent(json.getBoolean("HasInteractiveContent"));;
		} catch (JSONException e) {
			Logger.e("HasInteractiveContent", e);
		}
		// A missing InteractiveContentKey is ignored without logging.
		try {
			this.setInteractiveContentKey(json.getString("InteractiveContentKey"));;
		} catch (JSONException e) {
		}
		// Local items always count as having a thumbnail and get item type 2, the only type whose
		// charge info the free checks consult.
		this.setHasThumbnail(true);
		this.setItemType(2);
	}

	@Override
	public int compareTo(Content another) {
		// Orders by subtitle, comparing this object's stored value against the other's
		// getSubTitle(). That call also rewrites the other object's stored subtitle through
		// subTitleParser. This object's subtitle must be non-null.
		return this.subTitle.compareTo(another.getSubTitle());
	}

	/**
	 * True only for objects built from a JSONArray whose length is not exactly one.
	 */
	public boolean isAnimation() {
		return contentList != null;
	}

	public ArrayList<Content> getContentList() {
		return contentList;
	}

	/**
	 * Each key is read in its own try block, so a missing or mistyped key only leaves that field
	 * at its prior value. ChargeType, TargetUri and IsSupportTVcast are treated as optional and
	 * their absence is not logged.
	 */
	private void setContentData(JSONObject json) {
		Logger.debug(Logger.DEBUG.DEBUG,"Content -> setContentData() start");
		try {
			this.setItemType(json.getInt("ItemType"));
		} catch (JSONException e) {
			Logger.e("ItemType", e);
		}
		try {
			this.setId(json.getInt("Id"));
		} catch (JSONException e) {
			Logger.e("Id", e);
		}
		try {
			String IPPrefix = json.getString("IPPrefix");
			this.setIPPrefix(IPPrefix);
		} catch (JSONException e) {
			Logger.e("IPPrefix", e);
		}
		try {
			this.setHasThumbnail(json.getBoolean("HasThumbnail"));
		} catch (JSONException e) {
			Logger.e("HasThumbnail", e);
		}
		try {
			this.setEmphasis(json.getBoolean("IsEmphasis"));
		} catch (JSONException e) {
			Logger.e("IsEmphasis", e);
		}
		try {
			this.setThumbnailUri(json.getString("ThumbnailUri"));
		} catch (JSONException e) {
			Logger.e("ThumbnailUri", e);
		}
		try {
			this.setTitle(json.getString("Title"));
		} catch (JSONException e) {
			Logger.e("Title", e);
		}
		try {
			this.setSubTitle(json.getString("SubTitle"));
		} catch (JSONException e) {
			Logger.e("SubTitle", e);
		}
		try {
			this.setVideoUrl(json.getString("VideoUri"));
		} catch (JSONException e) {
			Logger.e("VideoUri", e);
		}
		try {
			this.setChargeType(json.getJSONObject("ChargeType"));
		} catch (JSONException e) {
		}
		try {
			this.setTargetUrl(json.getString("TargetUri"));
		} catch (JSONException e) {
		}
		try {
			setIsPlayAd(json.getBoolean("IsPlayAd"));;
		} catch (JSONException e) {
			Logger.e("IsPlayAd", e);
		}
		try {
			setIsSupportTVcast(json.getBoolean("IsSupportTVcast"));;
		} catch (JSONException e) {
		}
		try {
			setHasInteractiveContent(json.getBoolean("HasInteractiveContent"));;
		} catch (JSONException e) {
			Logger.e("HasInteractiveContent", e);
		}
		try {
			this.setInteractiveContentKey(json.getString("InteractiveContentKey"));;
		} catch (JSONException e) {
			Logger.e("InteractiveContentKey", e);
		}
		try {
			setExternalVideo(json.getBoolean("IsExternalVideo"));
		} catch (JSONException e) {
			Logger.e("IsExternalVideo", e);
		}
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/**
	 * Writes the inherited userType field directly and logs the runtime class name alongside the
	 * value.
	 */
	public void setUserType(int userType) {
		Logger.debug(Logger.DEBUG.DEBUG,"USER TYPE SET:"
				+ userType + "|" + this.getClass().getName());
		this.userType = userType;
	}

	/**
	 * Same effect as setSessionType, but returns this for chaining.
	 */
	public Content setSectionType(int sessionType) {
		this.sessionType = sessionType;
		return this;
	}

	public void setIPPrefix(String iPPrefix) {
		IPPrefix =  iPPrefix;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public boolean isEmphasis() {
		return emphasis;
	}

	public void setEmphasis(boolean emphasis) {
		this.emphasis = emphasis;
	}

	/**
	 * @param res
	 *            the resource to set
	 */
	public void setResource(int res) {
		this.res = res;
	}

	/**
	 * @return the resource
	 */
	public int getResource() {
		return res;
	}

	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public boolean isHasThumbnail() {
		return hasThumbnail;
	}

	public void setHasThumbnail(boolean hasThumbnail) {
		this.hasThumbnail = hasThumbnail;
	}

	/**
	 * A null URI is returned as an empty string, so callers need no null check.
	 */
	public String getThumbnailUri() {
		return thumbnailUri == null ? "" : thumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.setVideoTitle(title);
		this.title = title;
	}

	public String getSubTitle() {
		// Each read runs subTitleParser on the stored value and stores the result back, so after
		// the first call the raw subtitle is replaced.
		this.subTitle = subTitleParser(subTitle);
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.setVideoSubTitle(subTitle);
		this.subTitle = subTitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.setVideoKey(videoUrl);
		this.videoUrl = videoUrl;
	}

	/**
	 * Builds a new PayInfo from four int keys; a missing key throws JSONException to the caller. A
	 * null argument leaves the current charge info unchanged.
	 */
	public void setChargeType(JSONObject chargeType) throws JSONException {
		if(chargeType!=null){
		this.chargeType = new PayInfo();
		this.chargeType
				.setStreamingChargeType(chargeType.getInt("StreamingChargeType"));
		this.chargeType.setStreamingPrice(chargeType.getInt("StreamingPrice"));
		this.chargeType.setDownloadChargeType(chargeType
				.getInt("DownloadChargeType"));
		this.chargeType.setDownloadPrice(chargeType.getInt("DownloadPrice"));
		this.setChargeType(this.chargeType);
		}
	}

	public void setChargeType(PayInfo chargeType) {
		this.chargeType = chargeType;
	}

	/**
	 * Only item type 2 consults PayInfo, where streaming charge type 1 means free. Other item
	 * types, or a missing PayInfo, count as free. Example: type 2 with StreamingChargeType 1 gives
	 * true, and with 2 gives false.
	 */
	public boolean isStreamingFree() {
		if (this.getItemType() == 2) {
			PayInfo info = this.getChargeType();
			if (info != null) {
				int play = info.getStreamingChargeType();
				return (1 == play) ? true : false;
			} else
				return true;
		} else
			return true;
	}

	/**
	 * Same rule as isStreamingFree, except a download charge type of 16 is the free value.
	 */
	public boolean isDownloadFree() {
		if (this.getItemType() == 2) {
			PayInfo info = this.getChargeType();
			if (info != null) {
				int play = info.getDownloadChargeType();
				return (16 == play) ? true : false;
			} else
				return true;
		} else
			return true;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public PayInfo getChargeType() {
		return chargeType;
	}

	/**
	 * Reuses item fields as coupon fields: the video URL becomes the coupon image and the video
	 * subtitle becomes the coupon code. That subtitle is the value mirrored by setSubTitle, not
	 * passed through subTitleParser.
	 */
	public String getEventPopupJson() throws JSONException {
		JSONObject popup = new JSONObject();
		popup.put("Id", this.getId());
		popup.put("Title", this.getTitle());
		popup.put("CouponImage", this.getVideoUrl());
		popup.put("CouponCode", this.getVideoSubTitle());
		popup.put("TargetUrl", this.getTargetUrl());
		return popup.toString();
	}

	/**
	 * PurchaseBtn is always false, and the video URL serves as the image URL.
	 */
	public String getImagePopupJson() throws JSONException {
		JSONObject popup = new JSONObject();
		popup.put("PurchaseBtn", false);
		popup.put("Id", this.getId());
		popup.put("Title", this.getTitle());
		popup.put("ImageUrl", this.getVideoUrl());
		popup.put("TargetUrl", this.getTargetUrl());
		return popup.toString();
	}

	@Override
	public boolean isExternalVideo() {
		return externalVideo;
	}

	public void setExternalVideo(boolean externalVideo) {
		this.externalVideo = externalVideo;
	}
}
