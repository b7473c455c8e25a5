/*
 * Thin wrapper that binds one Context and forwards each read and write to the matching static
 * Preferences method, so callers need not pass the Context every time.
 */
package kr.co.norlanex.elbevik.share;

import android.content.Context;

import kr.co.norlanex.elbevik.data.Preferences;

public class AppInfo {

	private Context context;

	/**
	 * The Context is kept for the object's lifetime and reused by every call.
	 */
	public AppInfo(Context context) {
		this.context = context;
	}

	public boolean isUseTime() {
		return Preferences.isUseTime(context);
	}

	public long getUseTime() {
		return Preferences.getUseTime(context);
	}

	public boolean isMobileAlram() {
		return Preferences.isMobileAlram(context);
	}
	
	public String getRegistrationKey(){
		return Preferences.getRegistrationKey(context);
	}

	/**
	 * Last nid reads and writes go through Preferences.getNid and setNid.
	 */
	public int getLastNid() {
		return Preferences.getNid(context);
	}

	public int getImageVersion() {
		return Preferences.getImageVirsion(context);
	}

	public void setImageVersion(int version) {
		Preferences.setImageVersion(context, version);
	}

	/**
	 * The member-require getter and setter map to the member-page preference, and the terms pair
	 * maps to the terms-page preference.
	 */
	public boolean isMemberRequire() {
		return Preferences.isMemberPage(context);
	}
	
	public boolean isTermsRequire(){
		return Preferences.isTermsPage(context);
	};

	public void setLastNid(int nId) {
		Preferences.setNid(context, nId);
	}
	
	public void setMemberRequire(boolean show){
		Preferences.setMemberPage(context, show);
	}
	
	public void setTermsRequire(boolean show){
		Preferences.setTermsPage(context, show);
	}
}
