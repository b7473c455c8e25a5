/*
 * Stand-in for the app's copy of the Cast Companion Library's VideoCastControllerFragment: the
 * headless, retained fragment behind the cast player screen (an IVideoCastController). It loads the
 * media of the screen's extras on the TV when asked to start, keeps the screen's state, title,
 * image and seek bar in step with the TV, and carries out the screen's play/pause and seek
 * requests.
 */
package kr.co.norlanex.elbevik.chromecast.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import kr.co.norlanex.elbevik.chromecast.ElbeVikCastManager;
import kr.co.norlanex.elbevik.chromecast.VideoCastManager;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.callbacks.VideoCastConsumerImpl;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.CastException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.player.IVideoCastController;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.player.OnVideoCastControllerListener;
import kr.co.norlanex.elbevik.chromecastlibrary.utils.LogUtils;
import kr.co.norlanex.elbevik.chromecastlibrary.utils.Utils;

public class VideoCastControllerFragment extends Fragment implements OnVideoCastControllerListener {
	private static final String TAG = LogUtils.makeLogTag(VideoCastControllerFragment.class);
	private static final String EXTRAS = "extras";
	private static final long SEEKBAR_PERIOD = 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VideoCastManager mCastManager;
	private IVideoCastController mCastController;
	private MediaInfo mSelectedMedia;
	private int mPlaybackState = MediaStatus.PLAYER_STATE_UNKNOWN;
	// True from loading media until the TV reports on it, so that an IDLE left over from the
	// previous media is not taken for the end of this one.
	private boolean mIsFresh;
	private boolean mSeeking;
	private String mImageUrl;

	private final Runnable mSeekbarUpdater = new Runnable() {
		@Override
		public void run() {
			updateSeekbar();
			mHandler.postDelayed(this, SEEKBAR_PERIOD);
		}
	};

	private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
		@Override
		public void onRemoteMediaPlayerStatusUpdated() {
			updatePlayerStatus();
		}

		@Override
		public void onRemoteMediaPlayerMetadataUpdated() {
			updateMetadata();
		}

		@Override
		public void onDisconnected() {
			mCastController.closeActivity();
		}
	};

	public static VideoCastControllerFragment newInstance(Bundle extras) {
		VideoCastControllerFragment fragment = new VideoCastControllerFragment();
		Bundle args = new Bundle();
		args.putBundle(EXTRAS, extras);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCastController = (IVideoCastController) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mCastManager = VideoCastManager.getInstance();

		Bundle extras = getArguments().getBundle(EXTRAS);
		mSelectedMedia = Utils.toMediaInfo(extras.getBundle(ElbeVikCastManager.EXTRA_MEDIA));
		if (extras.getBoolean(ElbeVikCastManager.EXTRA_SHOULD_START)) {
			try {
				loadMedia(extras.getInt(ElbeVikCastManager.EXTRA_START_POINT, 0));
			} catch (Exception e) {
				LogUtils.LOGE(TAG, "Failed to load the media on the TV", e);
				mCastController.closeActivity();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mCastManager.addVideoCastConsumer(mCastConsumer);
		updateMetadata();
		updatePlayerStatus();
		mSeekbarUpdater.run();
	}

	@Override
	public void onPause() {
		mHandler.removeCallbacks(mSeekbarUpdater);
		mCastManager.removeVideoCastConsumer(mCastConsumer);
		super.onPause();
	}

	private void loadMedia(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
		mIsFresh = true;
		mCastManager.loadMedia(mSelectedMedia, true, position);
	}

	private void updatePlayerStatus() {
		int state = mCastManager.getPlaybackStatus();
		if (state == MediaStatus.PLAYER_STATE_IDLE && mIsFresh) {
			return;
		}
		mIsFresh = false;
		if (state != mPlaybackState) {
			mPlaybackState = state;
			mCastController.setPlaybackStatus(state);
			int idleReason = mCastManager.getIdleReason();
			if (state == MediaStatus.PLAYER_STATE_IDLE
					&& (idleReason == MediaStatus.IDLE_REASON_FINISHED || idleReason == MediaStatus.IDLE_REASON_CANCELED)) {
				mCastController.onCompleteVideo();
			}
		}
		updateSeekbar();
	}

	/** Shows the media on the TV, or before it arrives there the media this screen was given. */
	private void updateMetadata() {
		try {
			MediaInfo info = mCastManager.getRemoteMediaInformation();
			if (info != null) {
				mSelectedMedia = info;
			}
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Failed to read the media on the TV", e);
		}
		if (mSelectedMedia == null) {
			return;
		}
		MediaMetadata metadata = mSelectedMedia.getMetadata();
		mCastController.setStreamType(mSelectedMedia.getStreamType());
		mCastController.setLine1(metadata.getString(MediaMetadata.KEY_TITLE));
		List<WebImage> images = metadata.getImages();
		if (!images.isEmpty()) {
			loadImage(images.get(images.size() - 1).getUrl().toString());
		}
	}

	private void loadImage(final String url) {
		if (url.equals(mImageUrl)) {
			return;
		}
		mImageUrl = url;
		// A fresh plain thread downloads and decodes each new image URL, and it is never
		// cancelled; a result that arrives after the fragment is detached, or after a newer URL
		// has replaced mImageUrl, is simply dropped by the check on the main thread. The library
		// class instead runs a FetchBitmapTask and cancels the previous one before starting
		// another.
		new Thread(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				LogUtils.LOGE(TAG, "Failed to load " + url, e);
			}
			final Bitmap image = bitmap;
			mHandler.post(() -> {
				if (isAdded() && url.equals(mImageUrl)) {
					mCastController.setImage(image);
				}
			});
		}).start();
	}

	private void updateSeekbar() {
		if (mSeeking || !mCastManager.isConnected()
				|| (mPlaybackState != MediaStatus.PLAYER_STATE_PLAYING && mPlaybackState != MediaStatus.PLAYER_STATE_PAUSED)) {
			return;
		}
		try {
			mCastController.updateSeekbar((int) mCastManager.getCurrentMediaPosition(), (int) mCastManager.getMediaDuration());
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Failed to read the position on the TV", e);
		}
	}

	/** Pauses or resumes the media on the TV; once it has ended, loads it again from the start. */
	@Override
	public void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		if (mPlaybackState == MediaStatus.PLAYER_STATE_IDLE) {
			loadMedia(0);
		} else {
			mCastManager.togglePlayback();
		}
	}

	@Override
	public void onConfigurationChanged() {
		mCastController.updateControllersStatus(mCastManager.isConnected());
		mPlaybackState = MediaStatus.PLAYER_STATE_UNKNOWN;
		updateMetadata();
		updatePlayerStatus();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mSeeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeeking = false;
		try {
			if (mPlaybackState == MediaStatus.PLAYER_STATE_PLAYING) {
				mCastManager.play(seekBar.getProgress());
			} else if (mPlaybackState == MediaStatus.PLAYER_STATE_PAUSED) {
				mCastManager.seek(seekBar.getProgress());
			}
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Failed to seek on the TV", e);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
}
