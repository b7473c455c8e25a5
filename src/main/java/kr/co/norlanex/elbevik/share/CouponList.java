/*
 * Holds one coupon parsed from a server JSON object, plus display state (bitmap and list position)
 * that callers set afterwards. The JSON constructor reads every key with a getter that throws when
 * the key is absent or mistyped. One missing field therefore aborts the whole object, and the
 * JSONException reaches the caller. The couponType passed in replaces the default.
 */
package kr.co.norlanex.elbevik.share;

import android.graphics.Bitmap;

import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponList {

	private int couponType = 3; // default value

	private String imageUrl;
	private String issuer;
	private String targertLink;
	private String expiredAt;
	private String code;
	private String description;
	private boolean iUsed;
	private int RemainDays;
	/**
	 * The bitmap and pos fields are never read from JSON; they are filled later through their
	 * setters.
	 */
	private Bitmap bitmap;
	private int pos;
	private String title;
	private SysUtil util;

	/**
	 * Leaves every field unset except couponType at its default, for callers that fill the coupon
	 * through setters.
	 */
	public CouponList(SysUtil util) {
		this.util = util;
	}

	/**
	 * Required keys: ImageUrl, Title, Issuer, TargetLink, ExpiredAt, Code and Description as
	 * strings, IsUsed as a boolean, and RemainDays as an int.
	 */
	public CouponList(SysUtil util, JSONObject json, int couponType) throws JSONException {
		Logger.debug(Logger.DEBUG.DEBUG,"COUPONLIST -> start ");
		this.util = util;
		this.setCouponType(couponType);
		this.setImageUrl(json.getString("ImageUrl"));
		this.setTitle(json.getString("Title"));
		this.setIssuer(json.getString("Issuer"));
		this.setTargertLink(json.getString("TargetLink"));
		// The expiry is kept as the raw string from the JSON, with no date parsing.
		this.setExpiredAt(json.getString("ExpiredAt"));
		this.setCode(json.getString("Code"));
		this.setDescription(json.getString("Description"));
		this.setiUsed(json.getBoolean("IsUsed"));
		this.setRemainDays(json.getInt("RemainDays"));
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getTargertLink() {
		return targertLink;
	}

	public void setTargertLink(String targertLink) {
		this.targertLink = targertLink;
	}

	public String getExpiredAt() {
		return expiredAt;
	}

	public void setExpiredAt(String expiredAt) {
		this.expiredAt = expiredAt;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isiUsed() {
		return iUsed;
	}

	public void setiUsed(boolean iUsed) {
		this.iUsed = iUsed;
	}

	public int getRemainDays() {
		return RemainDays;
	}

	public void setRemainDays(int remainDays) {
		RemainDays = remainDays;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
