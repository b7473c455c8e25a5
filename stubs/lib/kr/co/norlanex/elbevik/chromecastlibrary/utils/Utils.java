/*
 * Stand-in for the Cast Companion Library's Utils (the app's copy of the library): time text for
 * the seek bar, a MediaInfo packed into a Bundle for an Intent and unpacked again, a float
 * preference, and the error dialog of the cast screens.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Locale;

public class Utils {
	private static final String KEY_CONTENT_ID = "content-id";
	private static final String KEY_STREAM_TYPE = "stream-type";
	private static final String KEY_CONTENT_TYPE = "content-type";
	private static final String KEY_MEDIA_TYPE = "media-type";
	private static final String KEY_METADATA = "metadata";
	private static final String KEY_IMAGES = "images";

	/** "h:mm:ss", or "mm:ss" under an hour. */
	public static String formatMillis(int millis) {
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static Bundle fromMediaInfo(MediaInfo info) {
		if (info == null) {
			return null;
		}
		MediaMetadata metadata = info.getMetadata();
		Bundle texts = new Bundle();
		for (String key : metadata.keySet()) {
			texts.putString(key, metadata.getString(key));
		}
		ArrayList<String> images = new ArrayList<String>();
		for (WebImage image : metadata.getImages()) {
			images.add(image.getUrl().toString());
		}

		Bundle wrapper = new Bundle();
		wrapper.putString(KEY_CONTENT_ID, info.getContentId());
		wrapper.putInt(KEY_STREAM_TYPE, info.getStreamType());
		wrapper.putString(KEY_CONTENT_TYPE, info.getContentType());
		wrapper.putInt(KEY_MEDIA_TYPE, metadata.getMediaType());
		wrapper.putBundle(KEY_METADATA, texts);
		wrapper.putStringArrayList(KEY_IMAGES, images);
		return wrapper;
	}

	public static MediaInfo toMediaInfo(Bundle wrapper) {
		if (wrapper == null) {
			return null;
		}
		MediaMetadata metadata = new MediaMetadata(wrapper.getInt(KEY_MEDIA_TYPE));
		Bundle texts = wrapper.getBundle(KEY_METADATA);
		for (String key : texts.keySet()) {
			metadata.putString(key, texts.getString(key));
		}
		for (String url : wrapper.getStringArrayList(KEY_IMAGES)) {
			metadata.addImage(new WebImage(Uri.parse(url)));
		}
		return new MediaInfo.Builder(wrapper.getString(KEY_CONTENT_ID))
				.setStreamType(wrapper.getInt(KEY_STREAM_TYPE))
				.setContentType(wrapper.getString(KEY_CONTENT_TYPE))
				.setMetadata(metadata)
				.build();
	}

	/** Float.MIN_VALUE when the default shared preferences hold no value for the key. */
	public static float getFloatFromPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, Float.MIN_VALUE);
	}

	public static void showErrorDialog(Context context, int resourceId) {
		new AlertDialog.Builder(context)
				.setMessage(resourceId)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}
}
