/*
 * Gates Android logcat output behind one static switch, LOG, which starts off and is changed only
 * through setLOG. Every writer except netError checks it before calling android.util.Log. Each
 * writer uses a fixed tag for its area (download, payment, playback, SDK, network, Chromecast), so
 * output can be filtered by tag. netError works differently: it reads an HTTP error body into a
 * debug line and then ends by throwing.
 */
package kr.co.norlanex.elbevik.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class Logger {

	/**
	 * Static and shared by all callers; while false, every gated writer returns without logging.
	 */
	private static boolean LOG = false;
	private static String TAG   = "ElbeVik";
	private static String DOWNLOAD = "ElbeVikDownLoad";
	private static String PAY = "ElbeVikPay";
	private static String PLAY = "ElbeVikPlay";
	private static String SDK = "ElbeVikSdk";
	private static String DEBUG_2 = "ElbeVikDebug";
	private static String JDS = "ElbeVikJds";
	private static String PLUTO = "ElbeVikPluto";
	
	public enum DEBUG {
		DEBUG, INFO, JDS, PLUTO
	};
	
	public static boolean isLOG() {
		return LOG;
	}

	public static void setLOG(boolean log) {
		Logger.LOG = log;
	}

	
	public static void system(String log) {
		if (LOG) {
			Log.d(TAG, log);
		}
	}

	public static void sdk(String log) {
		if (LOG) {
			Log.d(SDK, log);
		}
	}	
	
	public static void play(String log) {
		if (LOG) {
			Log.d(PLAY, log);
		}
	}
	
	public static void pay(String log) {	
		if(LOG){			
			Log.d(PAY, log);
		}		
	}	
	
	public static void download(String log) {	
		if(LOG){			
			Log.d(DOWNLOAD, log);
		}		
	}	
	
	
	/**
	 * DEBUG and INFO share the ElbeVikDebug tag, at debug and info level respectively; JDS writes
	 * at debug level and PLUTO at info level, each under its own tag.
	 */
	public static void debug(DEBUG type, String log) {
		if(LOG){
			switch (type) {
			case DEBUG:
				Log.d(DEBUG_2, log);
				break;
			case INFO:
				Log.i(DEBUG_2, log);
				break;
			case JDS:
				Log.d(JDS, log);
				break;
			case PLUTO:
				Log.i(PLUTO, log);
				break;
				
			default:
				break;
			
			}
			
		}
	}

	
	public static void chromecast(String msg) {
		if (LOG) 
		{
			Log.i(TAG, "CHROMECAST : [" + msg + "]");
		}
	}

	public static void chromecast(Class<?> name, String msg) {
		if (LOG) 
		{
			Log.i(TAG, "CHROMECAST : [" + msg + "]");
		}
	}

	/**
	 * Writes at error level with the throwable's stack trace attached to the entry.
	 */
	public static void chromecast(Class<?> name, String msg, Throwable e) {
		if (LOG) 
		{
			Log.e(TAG, "CHROMECAST : [" + msg + "]", e);
		}
	}
	
	public static void net(String msg) {
		if (LOG) {
			Log.i(TAG, "NETWORK : [" + msg + "]");
		}
	}
	
	// Logs the error body, then always ends with an IOException once the stream is exhausted
	public static void netError(HttpURLConnection conn) throws IOException {
		// With no error body, the connection is closed and the failure is reported at once as an
		// IOException with no message.
		InputStream errorStream = conn.getErrorStream();
		if (errorStream == null) {
			conn.disconnect();
			throw new IOException();
		}
		DataInputStream inputData = new DataInputStream(errorStream);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buff = new byte[4048];
		// On the first pass, one read and then the inner loop consume the whole body, which is
		// logged at debug level without checking LOG. On the second pass the read returns -1,
		// which closes the stream, disconnects and throws, so the loop never ends normally.
		do {
			int len = inputData.read(buff);
			if (len < 0) {
				inputData.close();
				conn.disconnect();
				throw new IOException();
			}
			os.write(buff, 0, len);

			int readCount = 0;
			while ((readCount = inputData.read(buff)) != -1) {
				os.write(buff, 0, readCount);
			}

			String result = new String(os.toByteArray(), "utf-8");

			Log.d(DEBUG_2, "NETWOR ERROR RESULT : [" + result + "]");
		} while (true);
	}
	
	public static void e(String msg, Throwable e) {
		if (isLOG()) {
			Log.e(TAG, msg, e);
		}
	}
	
	public static void e(String msg) {
		if (isLOG()) {
			Log.e(TAG, msg);
		}
	}
	
}
