/*
 * Stand-in for com.google.android.gms.cast.MediaInfo of the Google Cast SDK: what is sent to the
 * receiver to load (content URL, stream and content type, metadata) and, as the receiver reports
 * it back, the stream's length.
 */
package com.google.android.gms.cast;

public final class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String mContentId;
	private int mStreamType;
	private String mContentType;
	private MediaMetadata mMetadata;
	private long mStreamDuration;

	MediaInfo(String contentId) {
		mContentId = contentId;
	}

	public String getContentId() {
		return mContentId;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public String getContentType() {
		return mContentType;
	}

	public MediaMetadata getMetadata() {
		return mMetadata;
	}

	public long getStreamDuration() {
		return mStreamDuration;
	}

	public static class Builder {
		private final MediaInfo mInfo;

		public Builder(String contentId) {
			mInfo = new MediaInfo(contentId);
		}

		public Builder setStreamType(int streamType) {
			mInfo.mStreamType = streamType;
			return this;
		}

		public Builder setContentType(String contentType) {
			mInfo.mContentType = contentType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			mInfo.mMetadata = metadata;
			return this;
		}

		public Builder setStreamDuration(long duration) {
			mInfo.mStreamDuration = duration;
			return this;
		}

		public MediaInfo build() {
			return mInfo;
		}
	}
}
