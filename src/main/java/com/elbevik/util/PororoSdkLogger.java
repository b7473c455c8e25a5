/*
 * Static wrappers around Android Log that use the fixed tag SDK and drop every message unless the
 * LOG switch is on. The switch starts from Core.DEVELOPER and can be changed at runtime through
 * setLOG.
 */
package com.elbevik.util;

import android.util.Log;

import com.elbevik.sdk.core.Core;

public class PororoSdkLogger {
	private static boolean LOG = Core.DEVELOPER;
	private static String TAG = "SDK";

	public static boolean isLOG() {
		return LOG;
	}

	public static void setLOG(boolean lOG) {
		LOG = lOG;
	}

	public static void v(String msg) {
		if (LOG)
			Log.v(TAG, msg);
	}

	public static void d(String msg) {
		if (LOG)
			Log.d(TAG, msg);
	}

	public static void w(String msg) {
		if (LOG)
			Log.w(TAG, msg);
	}

	public static void i(String msg) {
		if (LOG)
			Log.i(TAG, msg);
	}

	public static void e(String msg) {
		if (LOG)
			Log.e(TAG, msg);
	}
	public static void e(String msg,Exception e) {
		if (LOG)
			Log.e(TAG, msg,e);
	}
	

}
