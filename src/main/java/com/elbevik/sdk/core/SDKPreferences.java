/*
 * Keeps login and token state in a private SharedPreferences file named by NAME, and each setter
 * commits synchronously. The email is stored Base64-encoded through Apache Commons Codec, loaded
 * by reflection, and is decoded on read. Token expiry is kept as a lifetime in seconds plus the
 * time it was saved, and isExPired compares these against the current clock.
 */
package com.elbevik.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SDKPreferences {

	public static final String NAME = "ElbeVik";

	private static String LOGIN_ID = "LOGIN_ID";
	private static String LOGIN_AUTO = "LOGIN_AUTO";

	private static String REFESH_TOKEN = "REFESH_TOKEN";
	private static String ACCESS_TOKEN = "ACCESS_TOKEN";

	private static String EXPIRES_IN = "EXPIRES_IN";
	private static String SAVED = "SAVED";

	private static String base64Ecoding(String text){
		byte[] buf = null;

        // Uses the platform default charset, as does new String(buf) in both helpers, so encoding
        // and decoding use the same charset on a device.
        byte[] binaryData = text.getBytes();

		try {
			// Looks up the codec class and its static encodeBase64(byte[]) by reflection. The
			// class object passed to invoke as receiver is ignored for a static method.
			Class Base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Class[] parameterTypes = new Class[] { byte[].class };
			Method encodeBase64 = Base64.getMethod("encodeBase64", parameterTypes);

			buf = (byte[]) encodeBase64.invoke(Base64, binaryData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(buf);
	}


    private static String base64Decoding(String text) {
        byte[] buf = null;

        byte[] binaryData = text.getBytes();

		try {
			Class Base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Class[] parameterTypes = new Class[] { byte[].class };
			Method decodeBase64 = Base64.getMethod("decodeBase64", parameterTypes);

			buf = (byte[]) decodeBase64.invoke(Base64, binaryData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(buf);
    }


	/**
	 * 자동 로그인 여부 입력
	 * 
	 * @param context
	 * @param falg
	 */
	public static void setAutoLogin(Context context, boolean falg){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(LOGIN_AUTO, falg);
		// commit writes synchronously and returns only after the value is stored, so it is
		// persisted before this method returns.
		edit.commit();
	}

	/**
	 * 자동 로그인 여부 조회
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAutoLogin(Context context){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Defaults to true, so auto login counts as on until setAutoLogin(false) is called.
		return pref.getBoolean(LOGIN_AUTO, true);
	}

	/**
	 * Email 등록
	 * 
	 * @param context
	 * @param email
	 */
	public static void setEmail(Context context, String email){
		String s = base64Ecoding(email);
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(LOGIN_ID, s);
		edit.commit();
	}

	/**
	 * Email 조회
	 * 
	 * @param context
	 * @return
	 */
	public static String getEmail(Context context){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		String email = pref.getString(LOGIN_ID, "");
		return base64Decoding(email);
	}

	/**
	 * 로그인 여부 조회
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context ){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Logged in means only that an access token string is stored; the expiry state is not
		// checked here.
		return pref != null ? pref.getString(ACCESS_TOKEN, null) != null : false;
	}

	public static void setExpiresDate(Context context, int expiresIn){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(EXPIRES_IN, expiresIn);
		// Records the save time in milliseconds alongside the lifetime so that isExPired can
		// measure elapsed time.
		edit.putLong(SAVED, System.currentTimeMillis());
		edit.commit();
	}

	public static void setAccessKey(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(ACCESS_TOKEN, key);
		edit.commit();
	}

	public static void setRefreshKey(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(REFESH_TOKEN, key);
		edit.commit();
	}

	public static boolean isExPired(Context context){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int expiresIn = pref.getInt(EXPIRES_IN, 0);
		// If nothing was saved, the default is the current time, so elapsed seconds are 0. Because
		// expiresIn also defaults to 0, this reports expired, since 0 >= -120.
		long savedDate = pref.getLong(SAVED, System.currentTimeMillis());
		// Converts elapsed milliseconds to whole seconds by integer division.
		savedDate = (System.currentTimeMillis() - savedDate)/1000;
		// Treats the token as expired 120 seconds early. With expiresIn 3600, a token saved 3,480
		// or more seconds ago counts as expired, so one saved 3,500 seconds ago returns true.
		return savedDate >= expiresIn -120;
	}

	public static String getAccessKey(Context context){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return pref.getString(ACCESS_TOKEN, null);
	}

	public static String getRefreshKey(Context context){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return pref.getString(REFESH_TOKEN, null);
	}
}
