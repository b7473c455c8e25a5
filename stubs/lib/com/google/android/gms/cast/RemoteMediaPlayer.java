/*
 * Stand-in for com.google.android.gms.cast.RemoteMediaPlayer of the Google Cast SDK, the media
 * channel to a receiver app. Here it is the receiver's player itself, an in-memory TV: it loads a
 * media item (opening the file to read its length from the MP4 movie header, as a receiver does
 * when it opens the media), plays, pauses, seeks and stops, lets the position run on with the
 * clock while playing, ends the item when the position reaches its length, and reports each change
 * to its listeners on the main looper, as status messages from a receiver arrive.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

public class RemoteMediaPlayer {
	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	private static final int BOX_MOOV = 0x6d6f6f76;
	private static final int BOX_MVHD = 0x6d766864;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mEnd = () -> setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, getStreamDuration());
	private OnStatusUpdatedListener mStatusListener;
	private OnMetadataUpdatedListener mMetadataListener;
	private MediaStatus mStatus;
	private long mPositionTime;
	private boolean mAutoplay;
	// Counts loads and stops, so that a media file read for an older load is not applied.
	private int mLoads;

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		mStatusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		mMetadataListener = listener;
	}

	/** Null until the first media item is loaded. */
	public MediaStatus getMediaStatus() {
		return mStatus;
	}

	public MediaInfo getMediaInfo() {
		return mStatus == null ? null : mStatus.mMediaInfo;
	}

	/** 0 while the length is not known yet. */
	public long getStreamDuration() {
		MediaInfo info = getMediaInfo();
		return info == null ? 0 : info.getStreamDuration();
	}

	public long getApproximateStreamPosition() {
		if (mStatus == null) {
			return 0;
		}
		long position = mStatus.mStreamPosition;
		if (mStatus.mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
			position += SystemClock.uptimeMillis() - mPositionTime;
			long duration = getStreamDuration();
			if (duration > 0) {
				position = Math.min(position, duration);
			}
		}
		return position;
	}

	/**
	 * Buffers while the media file is opened, then plays (or pauses, without autoplay) from the
	 * given position. A file that can't be read ends as IDLE with IDLE_REASON_ERROR.
	 */
	public void load(final MediaInfo media, boolean autoplay, final long position) {
		final int load = ++mLoads;
		mAutoplay = autoplay;
		mStatus = new MediaStatus();
		mStatus.mMediaInfo = media;
		setState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE, position);

		new Thread(() -> {
			long duration;
			try {
				duration = readDuration(media.getContentId());
			} catch (IOException e) {
				duration = -1;
			}
			final long length = duration;
			mHandler.post(() -> {
				if (load != mLoads) {
					return;
				}
				if (length < 0) {
					setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR, 0);
					return;
				}
				mStatus.mMediaInfo = new MediaInfo.Builder(media.getContentId())
						.setStreamType(media.getStreamType())
						.setContentType(media.getContentType())
						.setMetadata(media.getMetadata())
						.setStreamDuration(length)
						.build();
				notifyMetadata();
				setState(mAutoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
						MediaStatus.IDLE_REASON_NONE, Math.min(position, length));
			});
		}).start();
	}

	public void play() {
		if (isState(MediaStatus.PLAYER_STATE_PAUSED)) {
			setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, mStatus.mStreamPosition);
		} else if (isState(MediaStatus.PLAYER_STATE_BUFFERING)) {
			mAutoplay = true;
		}
	}

	public void pause() {
		if (isState(MediaStatus.PLAYER_STATE_PLAYING)) {
			setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, getApproximateStreamPosition());
		} else if (isState(MediaStatus.PLAYER_STATE_BUFFERING)) {
			mAutoplay = false;
		}
	}

	/** Moves the position of a playing or paused item; the state stays as it is. */
	public void seek(long position) {
		if (isState(MediaStatus.PLAYER_STATE_PLAYING) || isState(MediaStatus.PLAYER_STATE_PAUSED)) {
			setState(mStatus.mPlayerState, MediaStatus.IDLE_REASON_NONE,
					Math.max(0, Math.min(position, getStreamDuration())));
		}
	}

	public void stop() {
		if (mStatus != null && !isState(MediaStatus.PLAYER_STATE_IDLE)) {
			mLoads++;
			setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, getApproximateStreamPosition());
		}
	}

	/** Sends the current media and status again, as a newly attached sender gets them. */
	public void requestStatus() {
		if (mStatus != null) {
			notifyMetadata();
			notifyStatus();
		}
	}

	private boolean isState(int state) {
		return mStatus != null && mStatus.mPlayerState == state;
	}

	private void setState(int state, int idleReason, long position) {
		mStatus.mPlayerState = state;
		mStatus.mIdleReason = idleReason;
		mStatus.mStreamPosition = position;
		mPositionTime = SystemClock.uptimeMillis();

		mHandler.removeCallbacks(mEnd);
		long duration = getStreamDuration();
		if (state == MediaStatus.PLAYER_STATE_PLAYING && duration > 0) {
			mHandler.postDelayed(mEnd, duration - position);
		}
		notifyStatus();
	}

	private void notifyStatus() {
		mHandler.post(() -> {
			if (mStatusListener != null) {
				mStatusListener.onStatusUpdated();
			}
		});
	}

	private void notifyMetadata() {
		mHandler.post(() -> {
			if (mMetadataListener != null) {
				mMetadataListener.onMetadataUpdated();
			}
		});
	}

	/**
	 * Length in ms from the movie header ('mvhd') of an MP4 file: walks the top-level boxes and
	 * those inside 'moov' until it is found.
	 */
	private static long readDuration(String url) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new URL(url).openStream()))) {
			while (true) {
				long size = in.readInt() & 0xffffffffL;
				int type = in.readInt();
				long body = size == 1 ? in.readLong() - 16 : size - 8;

				if (type == BOX_MVHD) {
					int version = in.readUnsignedByte();
					// flags, then the creation and modification times
					in.skipBytes(version == 1 ? 19 : 11);
					long timescale = in.readInt() & 0xffffffffL;
					long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
					if (timescale == 0) {
						throw new IOException("No timescale in the movie header of " + url);
					}
					return duration * 1000 / timescale;
				}
				if (type != BOX_MOOV) {
					while (body > 0) {
						long skipped = in.skip(body);
						if (skipped <= 0) {
							throw new EOFException("No movie header in " + url);
						}
						body -= skipped;
					}
				}
			}
		}
	}
}
