/*
 * Stand-in for com.google.android.gms.cast.MediaMetadata of the Google Cast SDK: the media type,
 * text fields (title, subtitle, studio) and images of a cast media item.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;

	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
	public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

	private final int mMediaType;
	private final Map<String, String> mValues = new LinkedHashMap<String, String>();
	private final List<WebImage> mImages = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		mMediaType = mediaType;
	}

	public int getMediaType() {
		return mMediaType;
	}

	/**
	 * Any key is stored; the Cast SDK throws IllegalArgumentException for a predefined key of
	 * another type.
	 */
	public void putString(String key, String value) {
		mValues.put(key, value);
	}

	public String getString(String key) {
		return mValues.get(key);
	}

	public Set<String> keySet() {
		return mValues.keySet();
	}

	public void addImage(WebImage image) {
		mImages.add(image);
	}

	public List<WebImage> getImages() {
		return mImages;
	}
}
