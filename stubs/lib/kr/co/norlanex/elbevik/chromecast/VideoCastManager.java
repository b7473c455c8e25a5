/*
 * Stand-in for the app's copy of the Cast Companion Library's VideoCastManager: the process-wide
 * manager of video casting. On connecting it starts (or joins) the receiver app on the in-memory TV,
 * whose player is a RemoteMediaPlayer stand-in; it loads media there, plays, pauses, seeks and
 * stops, and passes the TV's status and metadata updates on to the registered consumers and to an
 * ElbeVikCastProc, which plays the app's session list one item after the other. Consumers hear of
 * everything on the main looper.
 */
package kr.co.norlanex.elbevik.chromecast;

import android.content.Context;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import kr.co.norlanex.elbevik.chromecast.dialog.VideoMediaRouteDialogFactory;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.BaseCastManager;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.callbacks.VideoCastConsumerImpl;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.CastException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import kr.co.norlanex.elbevik.global.R;

public class VideoCastManager extends BaseCastManager {
	private static VideoCastManager sInstance;

	private final Set<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArraySet<VideoCastConsumerImpl>();
	// The receiver app's player on the TV: null while the app does not run there. Without
	// stop-on-disconnect it goes on running (and playing) after a disconnect.
	private RemoteMediaPlayer mRemoteMediaPlayer;
	private String mSessionId;
	private ElbeVikCastProc mCastProc;
	private int mState = MediaStatus.PLAYER_STATE_IDLE;
	private int mIdleReason = MediaStatus.IDLE_REASON_NONE;

	private interface ConsumerCall {
		void on(VideoCastConsumerImpl consumer);
	}

	private VideoCastManager(Context context, String applicationId) {
		super(context, applicationId);
	}

	/** Creates the manager on the first call; the target activity and data namespace are not used. */
	public static VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null) {
			sInstance = new VideoCastManager(context, applicationId);
		}
		return sInstance;
	}

	public static VideoCastManager getInstance() {
		return sInstance;
	}

	public void addVideoCastConsumer(VideoCastConsumerImpl listener) {
		mConsumers.add(listener);
	}

	public void removeVideoCastConsumer(VideoCastConsumerImpl listener) {
		mConsumers.remove(listener);
	}

	// Called only from events already posted to the main looper.
	private void notifyConsumers(ConsumerCall call) {
		for (VideoCastConsumerImpl consumer : mConsumers) {
			call.on(consumer);
		}
	}

	@Override
	protected MediaRouteDialogFactory getMediaRouteDialogFactory() {
		return new VideoMediaRouteDialogFactory();
	}

	@Override
	protected void onCastDeviceDetected(final MediaRouter.RouteInfo route) {
		notifyConsumers(consumer -> consumer.onCastDeviceDetected(route));
	}

	@Override
	protected void launchApplication() {
		final boolean wasLaunched = mRemoteMediaPlayer == null;
		if (wasLaunched) {
			mRemoteMediaPlayer = new RemoteMediaPlayer();
			mSessionId = UUID.randomUUID().toString();
		}
		mRemoteMediaPlayer.setOnStatusUpdatedListener(this::onRemoteMediaPlayerStatusUpdated);
		mRemoteMediaPlayer.setOnMetadataUpdatedListener(
				() -> notifyConsumers(VideoCastConsumerImpl::onRemoteMediaPlayerMetadataUpdated));
		mCastProc = new ElbeVikCastProc(this);

		final ApplicationMetadata metadata = new ApplicationMetadata(mApplicationId, mContext.getString(R.string.app_name));
		final String sessionId = mSessionId;
		notifyConsumers(consumer -> consumer.onApplicationConnected(metadata, sessionId, wasLaunched));
		mRemoteMediaPlayer.requestStatus();
	}

	/**
	 * The cast proc saves the position while the media can still be read. Stopping the receiver
	 * app ends its media; otherwise the TV plays on.
	 */
	@Override
	protected void onDisconnected(boolean stopApplication) {
		if (mCastProc != null) {
			mCastProc.onDisconnected();
			mCastProc = null;
		}
		mRemoteMediaPlayer.setOnStatusUpdatedListener(null);
		mRemoteMediaPlayer.setOnMetadataUpdatedListener(null);
		if (stopApplication) {
			mRemoteMediaPlayer.stop();
			mRemoteMediaPlayer = null;
			mSessionId = null;
		}
		mState = MediaStatus.PLAYER_STATE_IDLE;
		mIdleReason = MediaStatus.IDLE_REASON_NONE;
		mHandler.post(() -> notifyConsumers(VideoCastConsumerImpl::onDisconnected));
	}

	@Override
	protected void onVolumeChanged(final double volume, final boolean isMute) {
		notifyConsumers(consumer -> consumer.onVolumeChanged(volume, isMute));
	}

	/**
	 * Consumers hear of the new status first; then the cast proc, which may move on to the next
	 * session when the media finished or was stopped.
	 */
	private void onRemoteMediaPlayerStatusUpdated() {
		MediaStatus status = mRemoteMediaPlayer.getMediaStatus();
		if (status == null) {
			return;
		}
		mState = status.getPlayerState();
		mIdleReason = status.getIdleReason();
		notifyConsumers(VideoCastConsumerImpl::onRemoteMediaPlayerStatusUpdated);
		if (mState == MediaStatus.PLAYER_STATE_IDLE && mIdleReason == MediaStatus.IDLE_REASON_ERROR) {
			notifyConsumers(consumer -> consumer.onFailed(R.string.strPlayError, MediaStatus.IDLE_REASON_ERROR));
		}
		if (mCastProc != null) {
			mCastProc.onRemoteMediaPlayerStatusUpdated(mState, mIdleReason);
		}
	}

	public void onFailed(final int resourceId, final int statusCode) {
		mHandler.post(() -> notifyConsumers(consumer -> consumer.onFailed(resourceId, statusCode)));
	}

	public void onRemoteCastProcMetadataUpdated() {
		if (mCastProc != null) {
			mCastProc.onRemoteMediaPlayerMetadataUpdated();
		}
	}

	public void nextPlay() {
		if (mCastProc != null) {
			mCastProc.loadNext();
		}
	}

	public void prevPlay() {
		if (mCastProc != null) {
			mCastProc.loadBack();
		}
	}

	/** Null when not connected. */
	public RemoteMediaPlayer getRemoteMediaPlayer() {
		return isConnected() ? mRemoteMediaPlayer : null;
	}

	/** The last MediaStatus.PLAYER_STATE_* the receiver reported. */
	public int getPlaybackStatus() {
		return mState;
	}

	public int getIdleReason() {
		return mIdleReason;
	}

	public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mState == MediaStatus.PLAYER_STATE_PLAYING || mState == MediaStatus.PLAYER_STATE_BUFFERING;
	}

	public boolean isRemoteMoviePaused() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mState == MediaStatus.PLAYER_STATE_PAUSED;
	}

	public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
		return isRemoteMoviePaused() || isRemoteMoviePlaying();
	}

	public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mRemoteMediaPlayer.getMediaInfo();
	}

	public String getRemoteMovieUrl() throws TransientNetworkDisconnectionException, NoConnectionException {
		MediaInfo info = getRemoteMediaInformation();
		return info == null ? null : info.getContentId();
	}

	public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mRemoteMediaPlayer.getStreamDuration();
	}

	public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mRemoteMediaPlayer.getApproximateStreamPosition();
	}

	public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		mRemoteMediaPlayer.load(media, autoPlay, position);
	}

	public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		mRemoteMediaPlayer.play();
	}

	/** Seeks to the position and plays from there. */
	public void play(int position) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		seek(position);
		mRemoteMediaPlayer.play();
	}

	public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		mRemoteMediaPlayer.pause();
	}

	public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		mRemoteMediaPlayer.seek(position);
	}

	public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		mRemoteMediaPlayer.stop();
	}

	public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		if (isRemoteMoviePlaying()) {
			pause();
		} else {
			play();
		}
	}
}
