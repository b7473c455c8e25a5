/*
 * Static wrapper over android.util.Log in which a shared LOG flag, off by default, silences every
 * call except e(String, Exception); screenLog does nothing.
 */
package com.jalvodex.util;

import android.content.Context;
import android.util.Log;

public class PlayerLogger
{
	/**
	 * Shared by all callers, so setLOG(true) turns output on for the whole process.
	 */
	private static boolean LOG = false;
	private static String TAG = "JalvodexPlayer";
	private static String TAGPLAYER = "JalvodexPlayer";

	public static boolean isLOG()
	{
		return LOG;
	}

	public static void playerLog(String dStr)
	{
		if (LOG) {
			Log.d(TAGPLAYER, dStr);
		}
	}

	public static void screenLog(String msg)
	{
	}

	public static void setLOG(boolean lOG)
	{
		LOG = lOG;
	}

	public static void class_info(Context obj)
	{
		if (LOG) {
			// Goes through d, which checks LOG again and logs under TAG.
			d("[ " + obj.getClass().getName() + " ]");
		}
	}
	
	public static void class_info(Class obj)
	{
		if (LOG) {
			Log.d(TAG, "[ " + obj.getName() + " ]");
		}
	}

	public static void v(String msg) {
		if (LOG) {
			Log.v(TAG, msg);
		}
	}
	
	public static void d(String msg) {
		if (LOG) {
			Log.d(TAG, msg);
		}
	}
	
	public static void w(String msg) {
		if (LOG) {
			Log.w(TAG, msg);
		}
	}
	
	public static void i(String msg) {
		if (LOG) {
			Log.i(TAG, msg);
		}
	}
	
	public static void e(String msg) {
		if (LOG) {
			Log.e(TAG, msg);
		}
	}
	
	public static void e(String msg, Exception e) {
		// Not gated by LOG, so exceptions are always written.
		Log.e(TAG, msg, e);
	}
	
	public static void video(String msg) {
		if (LOG) {
			Log.i(TAG, msg);
		}
	}

	public static void c2dm(String msg) {
		if (LOG) {
			Log.i(TAG, msg);
		}
	}
}
