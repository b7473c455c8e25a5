/*
 * Holds the result of a login request, either built empty and filled through setters or parsed
 * from a JSON reply whose "Result" object carries access_token, refresh_token and expires_in.
 * Parsing stops at the first missing or mistyped key and only logs the JSONException, so a Token
 * may come back partly filled instead of failing. The int constants are plain codes that this
 * class never reads itself.
 */
package com.elbevik.bean;

import com.elbevik.util.PororoSdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 요청시 반환하는 객체
 */
public class Token {
	public static final int LOGIN_INFO = 0;
	public static final int BACK_KEY_PRESS = 1;
	public static final int PROFILE_KEY_PRESS = 2;
	public static final int LOADCOMPLETE = 3;
	public static final int LOADFAIL = 4;
	public static final int OUTLINK = 5;
	public static final int STORE_KEY_PRESS = 6;
	public static final int FISH_EVENT_PRESS = 16;
	public static final int COUPONBOX_KEY_PRESS = 18;
	public static final int MAIN_KEY_PRESS = 20;
	public static final int POPUP_MESSAGE = 22;
	
    /**
     * Starts at 0, the same value as LOGIN_INFO, and the JSON constructor sets it to 0 again.
     */
    private int resultCode = 0;
	private String email;
    private String accessToken;
    private int expiresIn;
    private String refreshToken;
    private String resultUrl;
    private String outLink;
	private String eventCode;
	private String reqFish;
	private String popupMsg;
    
    public Token()
    {
    	
    }
    
	/**
	 * Fields are set one after another, so a failure leaves the earlier ones filled: if the root
	 * has no "Result" object, the throw happens before setEmail and email stays null; if only
	 * expires_in is missing, email and both tokens are set and expiresIn stays 0.
	 */
	public Token(String jsonString, String email) {
		setResultCode(0);
		
		try {
			JSONObject root = new JSONObject(jsonString);
			JSONObject token = root.getJSONObject("Result");
			setEmail(email);
			setAccessToken(token.getString("access_token"));
			setRefreshToken(token.getString("refresh_token"));
			setExpiresIn(token.getInt("expires_in"));
		} catch (JSONException e) {
			// The exception is swallowed after logging, so the caller's only sign that parsing
			// failed is the fields left unset.
			PororoSdkLogger.e("TOKEN", e);
		}
	}
	
	public String getPopupMsg() {
		return popupMsg;
	}



	public void setPopupMsg(String popupMsg) {
		this.popupMsg = popupMsg;
	}



	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getReqFish() {
		return reqFish;
	}

	public void setReqFish(String reqFish) {
		this.reqFish = reqFish;
	}

	public String getEmail() {
		return email;
	}
    
	public void setEmail(String email) {
		this.email = email;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

	public String getResultUrl() {
		return resultUrl;
	}

	public String getOutLink() {
		return outLink;
	}

	public void setOutLink(String outLink) {
		this.outLink = outLink;
	}
}
