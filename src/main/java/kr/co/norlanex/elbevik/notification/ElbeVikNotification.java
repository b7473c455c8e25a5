/*
 * Shows a push notification built from an Intent's extras, downloading a remote picture first when
 * the extras name one. notify wraps the Intent in a NotificationData with a target activity class.
 * send either posts it at once or runs this task to fetch the image, after which onPostExecute
 * posts it. Both paths use id 333, so each new notification replaces the one shown before it. An
 * AsyncTask instance can execute only once, so each image notification needs a new
 * ElbeVikNotification.
 */
package kr.co.norlanex.elbevik.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.norlanex.elbevik.ElbeVikScheme;
import kr.co.norlanex.elbevik.util.Logger;

public class ElbeVikNotification extends AsyncTask<NotificationData, NotificationData, NotificationData> {

	private Context context;
	private NotificationManagerCompat notificationManager;
    /**
     * From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor is used to
     * let image downloads run alongside other tasks.
     */
    boolean mIsHoneyCombOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	
	public ElbeVikNotification(Context context){
		this.context = context;
		notificationManager = NotificationManagerCompat.from(context);
	}
	
	public void notify(Intent intent) {
		NotificationData notificationData = new NotificationData(context);
		notificationData.setClass(ElbeVikScheme.class);
		notificationData.setIntent(intent);
		send(notificationData);
	}
	
	public void notify(Intent intent, Class<?> cls) {
		NotificationData notificationData = new NotificationData(context);
		notificationData.setClass(cls);
		notificationData.setIntent(intent);
		send(notificationData);
	}
	
	private void send(NotificationData notificationData){
		
		if ( notificationData.hasImg() ) {
			if ( mIsHoneyCombOrAbove ) {
				this.executeOnExecutor(THREAD_POOL_EXECUTOR, notificationData);
			} else {
				this.execute(notificationData);
			}
		} else {
			if ( notificationManager != null ) {
				notificationManager.notify(333, notificationData.build());
			}
		}
	}

	/**
	 * Opens the URL and follows 301 and 302 by hand, recursing on each Location header.
	 * getResponseCode sends the request, so the returned connection's response is ready to read.
	 */
	private HttpURLConnection getHttpConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		int resCode = conn.getResponseCode();
		if ( resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM ){
			String redirectedUrl = conn.getHeaderField("Location");
		    URL url1 = new URL(redirectedUrl);
		    conn.disconnect();
		    conn = getHttpConnection(url1);
		}
		return conn;
	}
	
	@Override
	protected void onPostExecute(NotificationData result) {
		super.onPostExecute(result);
		if ( notificationManager != null && result != null ) {
			notificationManager.notify(333, result.build());
		}
	}

	@Override
	protected NotificationData doInBackground(NotificationData... params) {
		// If the download or decoding fails, the bitmap stays null and the data is still returned,
		// so the notification is posted without the picture.
		NotificationData result = params[0];
		HttpURLConnection conn = null;
		try {
			// 네트웍 이미지 적용
			URL imgUrl = new URL(params[0].getImgUrl());
	        conn = getHttpConnection(imgUrl);
	        InputStream in = conn.getInputStream();
	        try {
	        	params[0].setImgBitmap(BitmapFactory.decodeStream(in));
	        } finally {
	        	in.close();
	        }
		
		} catch (MalformedURLException e) {
			Logger.e("NotificationData", e);
		} catch (IOException e) {
			Logger.e("NotificationData", e);
		} finally {
			if ( conn != null ) {
				conn.disconnect();
			}
		}
		return result;
	}
}
