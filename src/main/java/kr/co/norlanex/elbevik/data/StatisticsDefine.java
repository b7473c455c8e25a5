/*
 * Holds fixed labels and identifiers for playback statistics, along with two mutable static
 * fields, VIDEO_PLAY_COUNT and requestToken, that are shared across the whole process.
 */
package kr.co.norlanex.elbevik.data;

public class StatisticsDefine {
	public final static String NONE = "none";
	public final static String MOVIERATE = "1";
	public final static String PLATFORMNAME = "Android PlayStore";
	public final static String PLAYER_PLATFORM_VERSION = "JalvodexPlayer";
	public final static String MEDIAPLAYER_VERSION = "JalvodexPlayer 2.3";
	public final static String NORLANEX = "Norlanex";
	public final static String ELBEVIK = "ELBEVIK";
	public final static String STREAMLYZER_CKEY = "YOUR_STREAMLYZER_CKEY";
    public final static String STREAMINGSERVERNAME = "wecandeo.com";

	public final static String STREAMING = "STREAMING";
	public final static String DOWNLOAD = "DOWNLOAD";
	/**
	 * Not final and not persisted, so it restarts at 0 in each new process.
	 */
	public static int VIDEO_PLAY_COUNT = 0;
	public final static String UNKNOWN = "Unknown";

	public static String requestToken;
}
