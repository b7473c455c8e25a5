/*
 * Stand-in for the Cast Companion Library's LogUtils (the app's copy of the library): log tags
 * and logging for the cast classes.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.utils;

import android.util.Log;

public class LogUtils {
	private static final int MAX_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = "cast_" + cls.getSimpleName();
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}

	public static void LOGD(String tag, String message) {
		Log.d(tag, message);
	}

	public static void LOGE(String tag, String message, Throwable cause) {
		Log.e(tag, message, cause);
	}
}
