package kr.co.norlanex.elbevik.data;

import android.os.Build;

/**
 * Process-wide values shared by the screens. None is final: each is assigned at run time
 * (Norlanex.onCreate sets ANDROID_VERSION, Norlanex.setDisplay may lower IMG_QUALITY, the intro
 * and main APIs fill the rest).
 */
public class Define {
	public static int ANDROID_VERSION = Build.VERSION.SDK_INT;
	/** Max image edge for decoding; lowered to 320 on screens whose longest side is smaller. */
	public static int IMG_QUALITY = 1280;
	/** Unread notice count from the main API (UnreadNoticeCount). */
	public static int NOTICECOUNT = 0;
	/** Latest app version from the intro API. */
	public static float UPDATEVERSION = 0f;

	/** Set once the start BGM and login toast have been shown in this process. */
	public static boolean appStated = false;
	/** Show the mobile-data notice before the next play. */
	public static boolean isNotice = true;

	public static boolean kakaoLink = false;
	public static String kakaoImg = null;
	public static String kakaoMsg = null;
	/** Link URL returned by the KAKAOLINK API. */
	public static String KAKAOEXURL = null;
}
