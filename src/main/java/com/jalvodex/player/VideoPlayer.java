/*
 * Wraps a platform video player in a surface view and turns its callbacks into calls on one
 * listener, tagged with STATE values. getMediaPlayer builds the player lazily and routes all of
 * its callbacks to a single inner MediaPlayerListener. start sets a source and prepares
 * asynchronously, and onPrepared then applies any pending seek and sizes the view. The surface
 * callback forwards surface lifecycle events, and a self-posting Handler reports playhead ticks
 * while progress is enabled. setScreenMode switches the view's layout size between the full
 * display and an aspect-preserving fit.
 */
package com.jalvodex.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.jalvodex.player.JalvodexMediaPlayer.OnPlayBackEventListener;
import com.jalvodex.player.control.JalvodexScreen;
import com.jalvodex.player.control.SurfaceMaker;
import com.jalvodex.util.PlayerLogger;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class VideoPlayer extends JalvodexScreen {

	private Context context;

	private OnPlayerEventLitener listener;
	
	private JalvodexMediaPlayer mPlayer;

	/**
	 * Last percent reported by onBufferingUpdate; it is reset to 0 whenever getMediaPlayer creates
	 * a new player.
	 */
	private int mCurrentBufferPercentage;

	private SurfaceHolder mHolder;

	private MediaPlayerListener mediaListener;
	
	/**
	 * This is handed to the player only when getMediaPlayer creates it, so it must be set before
	 * the first start, play or seek that builds a player.
	 */
	private JalvodexMediaPlayer.OnPlayBackEventListener playBackListener;

	/**
	 * Receives every callback; each call site checks for null, so leaving it unset only silences
	 * events.
	 */
	public interface OnPlayerEventLitener {
		public boolean onError(MediaPlayer mp, int what, int extra);
		public void onPlayState(MediaPlayer mp, STATE intState);
		public void onSurfaceStateChanged(SurfaceHolder holder, STATE state,
				int format, int width, int height);
		public void onBufferedUpdated(MediaPlayer mp, STATE intState,
				int percent);
	}
	
	/**
	 * Not every value is sent from here: START_STATE, VIDEO_START and VIDEO_SIZE_CHANGED are never
	 * passed to the listener in this class.
	 */
	public static enum STATE {
		START_STATE, ERROR_STATE, 
		SURFACE_CREATED, SURFACE_CHANGED, SURFACE_DESTROYED,
		MEDIA_BUFFER, PREPARED, RELEASED,
		PLAYHEAD_UPDATED, SEEK_COMPLETED, VIDEO_SIZE_CHANGED,
		VIDEO_START, VIDEO_PLAY, VIDEO_PAUSE, VIDEO_SEEK, VIDEO_STOP, VIDEO_COMPLETED
	}

	public VideoPlayer(Context context) {
		super(context);
		initialize(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Registers the surface callback on this view's holder, so surface events reach the listener
	 * from construction on, before any player exists.
	 */
	public void initialize(Context context) {
		mHolder = getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(new SurfaceCallBack());
		mediaListener = new MediaPlayerListener();
		this.context = context;
	}
	
	public void setOnPlayerEventLitener(  OnPlayerEventLitener listener ){
		this.listener = listener;
	}
	
	public void setPlayBackEventListener( OnPlayBackEventListener mPlayBackEventListener ){
		this.playBackListener = mPlayBackEventListener;
	}
	
	/**
	 * Returns the existing player unchanged. Only the first call, or the first after release,
	 * builds one, binds it to this view's holder and wires all listeners.
	 */
	public JalvodexMediaPlayer getMediaPlayer(){
		
		if (mPlayer == null) {

			mPlayer = new JalvodexMediaPlayer();
			mPlayer.setDisplay(mHolder);
			mPlayer.setOnCompletionListener(mediaListener);
			mPlayer.setOnVideoSizeChangedListener(mediaListener);
			mPlayer.setOnPreparedListener(mediaListener);
			mPlayer.setOnSeekCompleteListener( mediaListener );
			mPlayer.setOnBufferingUpdateListener(mediaListener);
			mCurrentBufferPercentage = 0;
			mPlayer.setOnErrorListener(mediaListener);
			mPlayer.setOnInfoListener(mediaListener);
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setWakeMode(context, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
			mPlayer.setPlayBackEventListener(playBackListener);
		}
		
		return mPlayer;
	}

	private class MediaPlayerListener  implements OnCompletionListener, 
			OnVideoSizeChangedListener, OnPreparedListener, OnSeekCompleteListener,
			OnBufferingUpdateListener, OnErrorListener, OnInfoListener {

		/**
		 * Playback does not start here; play or restart must call start on the prepared player.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			
			if (listener != null)  {
				listener.onPlayState(mPlayer, STATE.PREPARED);
			} 
			// A value of -1 or less means no seek was requested while preparing. Clearing it stops
			// the same seek from being applied again on a later prepare.
			if (pendingSeek >= 0) {
				mp.seekTo(pendingSeek);
				pendingSeek = -1;
			}
			VideoPlayer.this.videoScreen();
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int ww, int hh) {
			// A width or height of zero means the size is not yet known, so the layout is left
			// alone.
			if (ww != 0 && hh != 0) {
				videoScreen();
				// Fixes the surface buffer at the video's pixel size, while the layout size from
				// videoScreen sets how large it is shown.
				mHolder.setFixedSize(ww, hh);
			}
		}
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (listener != null) {
				listener.onPlayState(mp, STATE.SEEK_COMPLETED);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			enableProgress(false);
			if (listener != null) {
				listener.onPlayState(mp, STATE.VIDEO_COMPLETED);
			}
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
			accessView();
			if (listener != null) {
				listener.onBufferedUpdated(mp, STATE.MEDIA_BUFFER, percent);
			}
		}

		/**
		 * Returning false tells the platform player the error was not handled, so it goes on to
		 * call onCompletion, which also reports VIDEO_COMPLETED.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			PlayerLogger.d("What : " + what + " || extra : " + extra);
			if (listener != null) {
				listener.onError(mp, what, extra);
				listener.onPlayState(mp, STATE.ERROR_STATE);
			}
			return false;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
			return false;
		}
	}
	
	
	
	private class SurfaceCallBack extends SurfaceMaker implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The super call runs first, so SurfaceMaker's handling is done before the listener
			// hears of the event.
			super.surfaceCreated(holder);
			if (listener != null) {
				// Creation and destruction carry no pixel format, so 0 is passed along with the
				// view's current size.
				listener.onSurfaceStateChanged(holder, STATE.SURFACE_CREATED, 0, VideoPlayer.this.getWidth(), VideoPlayer.this.getHeight());
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.surfaceChanged(holder, format, width, height);
			if (listener != null) {
				listener.onSurfaceStateChanged(holder, STATE.SURFACE_CHANGED, format, width, height);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			super.surfaceDestroyed(holder);
			if (listener != null) {
				listener.onSurfaceStateChanged(holder, STATE.SURFACE_DESTROYED, 0, VideoPlayer.this.getWidth(), VideoPlayer.this.getHeight());
			}
		}
	}

	private boolean expand = false;
	private boolean isFileDescriptor = false;
	private boolean expandMode = false;
	private String source = "";
	/**
	 * Position in ms to seek to once preparation finishes; -1 means none.
	 */
	private int pendingSeek = -1;

	public void setExtendMode(boolean expandMode) {
		this.expandMode = expandMode;
	}

	public void seekTo(int seek) {
		if (mPlayer != null) {
			mPlayer.seekTo(seek);
		}
	}

	public void restart() {
		if (mPlayer != null) {
			mPlayer.start();
			enableProgress(true);
		}
	}

	public void reset() {
		if (mPlayer != null) {
			mPlayer.reset();
		}
	}
	
	/**
	 * @param source : 移动网络VideoPlayer 视频播放地址
	 * @param isFileDescriptor : 如果是本地文件播放传入true，网络播放传入false
	 * @throws Exception
	 */
	public void start( String source, boolean isFileDescriptor ) throws Exception {
		this.source = source.trim();
		this.isFileDescriptor = isFileDescriptor;
		// Must be read before getMediaPlayer, which would otherwise make mPlayer non-null and hide
		// whether the player is new.
		boolean reused = mPlayer != null;
		mPlayer = getMediaPlayer();
		// Stop and reset return a reused player to the Idle state. setDataSource throws
		// IllegalStateException in any other state, and so does stop on a new player, still Idle.
		if (reused) {
			mPlayer.stop();
		}
		mPlayer.reset();
		if ( isFileDescriptor ) {
			// setDataSource takes its own copy of the descriptor, so the stream can be closed in
			// finally right after it returns.
			FileInputStream fis = new FileInputStream( this.source );
			try {
				FileDescriptor fd = fis.getFD();
				mPlayer.setDataSource(fd);
			} finally {
				fis.close();
			}
		} else {
			mPlayer.setDataSource(this.source);
		}
		pendingSeek = -1;
		// Returns at once; the player becomes usable only when onPrepared runs.
		mPlayer.prepareAsync();
	}

	public void play() throws Exception {
		// With no player this only prepares the stored source. Nothing plays and no VIDEO_PLAY is
		// sent until a later play call.
		if (mPlayer == null) {
			start(source, isFileDescriptor);
		} else {
			mPlayer.start();
			enableProgress(true);
			if (listener != null) {
				listener.onPlayState(mPlayer,STATE.VIDEO_PLAY);
			}
		}
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
			enableProgress(false);
			if (listener != null) {
				listener.onPlayState(mPlayer, STATE.VIDEO_PAUSE);
			}
		}
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			enableProgress(false);
			if (listener != null) {
				listener.onPlayState(mPlayer, STATE.RELEASED);
			}
			// Dropping the reference makes the next play or seek rebuild a player through start.
			mPlayer = null;
		}
	}
	
	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			if (listener != null) {
				listener.onPlayState(mPlayer, STATE.VIDEO_STOP);
			}
		}
	}

	public void seek(int position) throws Exception {
		if (mPlayer == null) {
			// Creates and begins preparing a player when none exists; the seek is applied once it is prepared.
			start(source, isFileDescriptor);
			pendingSeek = position;
		} else {
			mPlayer.seekTo(position);
		}
		// VIDEO_SEEK is sent at once; SEEK_COMPLETED follows later from onSeekComplete.
		if (listener != null) {
			listener.onPlayState(mPlayer, STATE.VIDEO_SEEK);
		}
	}

	public void toggleScreen() {
		setScreenMode(!expand);
	}

	/**
	 * Does nothing when the mode already matches. fullScreen and videoScreen change the layout
	 * only when a player exists.
	 */
	public void setScreenMode(boolean expand) {
		if (this.expand != expand) {
			this.expand = expand;
			if (this.expand) {
				fullScreen();
			} else {
				videoScreen();
			}
		}
	}

	public boolean getScreenMode() {
		return expand;
	}

	public int getVideoWidth() {
		return mPlayer == null ? 0 : mPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mPlayer == null ? 0 : mPlayer.getVideoHeight();
	}

	public void fullScreen() {
		if (mPlayer != null) {

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int mScreenWidth = display.getWidth();
			int mScreenHeight = display.getHeight();
			getLayoutParams().width = mScreenWidth;
			getLayoutParams().height = mScreenHeight;
			requestLayout();
			expand = true;
		}
	}

	/**
	 * Fits the video to the display height, keeping its aspect ratio, and falls back to a fit
	 * inside both bounds when that would be too wide.
	 */
	public void videoScreen() {
		if (mPlayer != null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int mScreenWidth = display.getWidth();
			int mScreenHeight = display.getHeight();
			accessView();

			try {
				float mVideoWidth = mPlayer.getVideoWidth();
				float mVideoHeight = mPlayer.getVideoHeight();
				// Worked example: on an 800x480 screen a 320x240 video gives 320*480/240 =
				// 640 wide by 480 high. A 640x240 video gives 1280, which is wider than the
				// screen, so the branch below is used. A size not yet known (0) fills the screen.
				int mWidth = mVideoHeight > 0 ? (int) (mVideoWidth * mScreenHeight / mVideoHeight) : mScreenWidth;
				int mHeight = mScreenHeight;
				// Scales by the smaller of the two ratios. A 640x240 video on 800x480 gives wRate
				// 1.25 and hRate 2, so rate 1.25 and an 800x300 view.
				if (mWidth > mScreenWidth) {
					mVideoWidth = mPlayer.getVideoWidth();
					mVideoHeight = mPlayer.getVideoHeight();
					float wRate = (float) mScreenWidth / mVideoWidth;
					float hRate = (float) mScreenHeight / mVideoHeight;
					float rate = Math.min(wRate, hRate);
					mWidth = (int) (rate * mVideoWidth);
					mHeight = (int) (rate * mVideoHeight);
				}
				getLayoutParams().width = mWidth;
				getLayoutParams().height = mHeight;
				requestLayout();
				expand = false;
			} catch (Exception e) {
				enableProgress(false);
				PlayerLogger.e("[updatePreviewLayout]", e);
			}
		}
	}
	
	private boolean progressEnabled = false;

	/**
	 * Removing queued messages before sending a new one keeps at most one tick chain alive, so
	 * repeated enables do not speed up the ticks.
	 */
	private void enableProgress( boolean enabled ){
		progressEnabled = enabled;
		progressHandler.removeMessages(0);
		progressHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Built with no explicit looper, so it runs on the thread that constructed this view.
	 */
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (listener != null) {
				listener.onPlayState(mPlayer, STATE.PLAYHEAD_UPDATED);
			}
			
			if ( progressEnabled ) {
				// The handler re-posts itself every 300 ms only while progress is enabled. After a
				// disable, one message still fires once, so listeners get one last
				// PLAYHEAD_UPDATED.
				progressHandler.sendEmptyMessageDelayed(0, 300L);
			}
		}

	};

	public String getPlayUrl(){
		return source;
	}

	public boolean isPlaying(){
		return mPlayer != null && mPlayer.isPlaying();
	}
	
	public float getProgress() {
		float ret = 0;
		try {
			// This is float division, so a zero duration gives NaN or infinity instead of
			// throwing. The catch only covers exceptions from the player calls, which leave 0.
			ret = (float) getCurrentPosition() / getDuration();
		} catch (Exception e) {}
		return ret;
	}

	public int getBufferPercentage() {
		// Reports 0 when there is no player, even if a percent was stored before release.
		return mPlayer != null ? mCurrentBufferPercentage : 0;
	}

	public int getDuration() {
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}

	public String getDurationString() {
		return getTimeStamp(getDuration());
	}

	public int getCurrentPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	public String getCurrentPositionString() {
		return getTimeStamp(getCurrentPosition());
	}
	/**
	 * Minutes are not wrapped into hours. For example, 125000 ms gives 125 s, shown as 02:05, and
	 * 3725000 ms gives 62:05.
	 */
	private String getTimeStamp(int milisecond) {
		int secondTotal = milisecond / 1000;
		int minute = secondTotal / 60;
		int second = secondTotal % 60;

		return String.format("%02d:%02d", minute, second);

	}



}
