/*
 * Plays a timed sequence of tracking requests from a JSON array in which each entry gives a
 * "ptime" delay in seconds and a "tag" URL. callLms resets the position and schedules the first
 * entry on the Handler. Each firing sends the current entry on its own LMSNet thread, advances the
 * position, clears pending callbacks and schedules the next entry, so each delay counts from the
 * previous firing. stopLms cancels the chain and drops the data.
 */
package kr.co.norlanex.elbevik.network;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.norlanex.elbevik.util.Logger;

import org.json.JSONArray;

public abstract class ADLms {
	private int count = 0;
	private int sent = 0;
	private LMSNet lmsNet;
	private JSONArray lmsData;
	private Handler handler = new Handler();
	/**
	 * The order matters: sendLms advances sent, so findLms then reads the following entry's ptime,
	 * and removeLms first drops any duplicate pending post.
	 */
	private Runnable lmsCallBack = new Runnable() {
	    @Override
	    public void run() {
	        sendLms();
	        removeLms();
	        findLms();
	    }
	};
	
	protected void setLmsData(JSONArray data) {
		if (data != null) lmsData = data;
	}
	
	public void callLms() {
		count = 0;
		sent = 0;
		findLms();
	}
	
	private void sendLms() {
		if (lmsData != null && sent < count) {
			try {
				String urlStr = lmsData.getJSONObject(sent).getString("tag");
				lmsNet = new LMSNet(urlStr);
				lmsNet.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// sent advances even when the entry failed, so a bad entry is skipped, not retried.
		sent+=1;
	}
	
	private void findLms() {
		if (lmsData != null) {
			count = lmsData.length();
			if (sent < count) {
				try {
					String pTime = lmsData.getJSONObject(sent).getString("ptime");
					// A negative or unparsable ptime posts nothing and ends the sequence at that
					// entry; for example "5" posts the callback after 5000 ms.
					int delay = Integer.parseInt(pTime);
					if (delay >= 0) {
						handler.postDelayed(lmsCallBack, delay * 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void removeLms() {
		handler.removeCallbacks(lmsCallBack);
	}
	
	public void stopLms() {
		removeLms();
		lmsData = null;
		count = 0;
		sent = 0;
	}
	
	class LMSNet extends Thread {
		private String urlStr;
		public LMSNet(String uri) {
			urlStr = uri;
		}
		
		public String getUrl() {
			return urlStr;
		}
		
		@Override
		public void run() {
			super.run();
			
			String urlStr = this.getUrl();
			if (urlStr != null) {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(urlStr);
					conn = getHttpConnection(url);
					int responseCode = conn.getResponseCode();
					Logger.debug(Logger.DEBUG.DEBUG, "ADVERT SEND : " + urlStr + " RESPONSE : " + responseCode);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) conn.disconnect();
				}
			}
		}
		
		/**
		 * Reading the status here already sends the request, so run only reads the cached code;
		 * 301 and 302 are followed by recursing on the Location header.
		 */
		private HttpURLConnection getHttpConnection(URL url) throws IOException {
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(10*1000);
			conn.setReadTimeout(10*1000);
			conn.setUseCaches(false);

			int resCode = conn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM) {
				String redirectedUrl = conn.getHeaderField("Location");
				conn.disconnect();
				URL url1 = new URL(redirectedUrl);
				conn = getHttpConnection(url1);
			}
			return conn;
		}
	}
}
