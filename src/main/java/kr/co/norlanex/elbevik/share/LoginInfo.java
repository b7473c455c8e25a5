/*
 * Wraps the SDK preference store for the signed-in user's email, access and refresh tokens, expiry
 * and auto-login flag, all read and written through the stored Context. initLogin() is the
 * sign-out path: it blanks those values, resets the saved profile, and stops and wipes all
 * download state.
 */
package kr.co.norlanex.elbevik.share;

import android.content.Context;

import com.elbevik.sdk.core.SDKPreferences;

import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.util.Logger;

public class LoginInfo {
	private Context context;
	
	public LoginInfo(Context context){
		this.context = context;
	}
	
	public boolean isLogin(){
		return SDKPreferences.isLogin(this.context);
	}
	
	/**
	 * Downloads are paused before the download database and the in-memory queue are cleared. The
	 * email becomes an empty string, while the keys become null and the expiry becomes 0.
	 */
	public void initLogin(){
		Logger.debug(Logger.DEBUG.DEBUG, "LoginInfo -> initLogin() start");
		
		SDKPreferences.setEmail(this.context, "");
		SDKPreferences.setAccessKey(this.context, null);
		SDKPreferences.setRefreshKey(this.context, null);
		SDKPreferences.setExpiresDate(this.context, 0);
		
		Preferences.setProfileFilePath(this.context, null);
		Preferences.setProfileId(this.context, 0);
		
		DownLoadManager download =	new DownLoadManager(context);
		download.downloadPause();
		download.dbClear();
		download.getDownLoadQue().clear();
	}
	
	public String getEmail(){
		return SDKPreferences.getEmail(this.context);
	}
	
	public void setAutoLogin(boolean bFlag){
		SDKPreferences.setAutoLogin(this.context, bFlag);
	}
	
	public boolean isAutoLogin(){
		return SDKPreferences.isAutoLogin(this.context);
	}
	
	public void setLogin(String userId, String accessKey, String refreshKey, int expiresDate){
		SDKPreferences.setEmail(this.context, userId);
		SDKPreferences.setAccessKey(this.context, accessKey);
		SDKPreferences.setRefreshKey(this.context, refreshKey);
		SDKPreferences.setExpiresDate(this.context, expiresDate);
	}
	
	/**
	 * Reads the expired flag rather than the expiry date, so the date is not copied into the
	 * returned KeyInfo; setKeyInfo, by contrast, writes the date.
	 */
	public KeyInfo getKeyInfo(){
		KeyInfo info = new KeyInfo();
		
		info.setExpired(SDKPreferences.isExPired(this.context));
		info.setRefreshToken(SDKPreferences.getRefreshKey(this.context));
		info.setAccessToken(SDKPreferences.getAccessKey(this.context));
		
		return info;
	}
	
	public void setKeyInfo(KeyInfo info){
		SDKPreferences.setAccessKey(this.context, info.getAccessToken());
		SDKPreferences.setRefreshKey(this.context, info.getRefreshToken());
		SDKPreferences.setExpiresDate(this.context, info.getExpiresDate());
	}
}
