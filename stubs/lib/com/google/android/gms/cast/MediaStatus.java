/*
 * Stand-in for com.google.android.gms.cast.MediaStatus of the Google Cast SDK: the state of the
 * media on the receiver. RemoteMediaPlayer (the in-memory TV) keeps it up to date.
 */
package com.google.android.gms.cast;

public final class MediaStatus {
	public static final int PLAYER_STATE_UNKNOWN = 0;
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;

	public static final int IDLE_REASON_NONE = 0;
	public static final int IDLE_REASON_FINISHED = 1;
	public static final int IDLE_REASON_CANCELED = 2;
	public static final int IDLE_REASON_INTERRUPTED = 3;
	public static final int IDLE_REASON_ERROR = 4;

	int mPlayerState = PLAYER_STATE_IDLE;
	int mIdleReason = IDLE_REASON_NONE;
	// Position (ms) when the state last changed; RemoteMediaPlayer adds the time played since.
	long mStreamPosition;
	MediaInfo mMediaInfo;

	public int getPlayerState() {
		return mPlayerState;
	}

	public int getIdleReason() {
		return mIdleReason;
	}
}
