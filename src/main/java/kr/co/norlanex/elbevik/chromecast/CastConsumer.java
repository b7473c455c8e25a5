/*
 * Receives cast-library callbacks for one Norlanex screen and logs them. It forwards connection,
 * detection, metadata and failure events to an optional VideoCastConsumerListener. Shared playback
 * state lives in the CastInfo singleton: loadRemoteMedia records what is being cast, and onResume
 * and onDestroy add and remove this screen's task entry. onDisconnected reads the saved state back
 * to resume local playback, then clears the history. The cast manager is not created here; a
 * subclass supplies it through setCastManager, and most methods check hasCastManager first.
 */
package kr.co.norlanex.elbevik.chromecast;

import android.os.Build;
import android.os.Handler;
import android.support.v7.media.MediaRouter;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.chromecastlibrary.cast.callbacks.VideoCastConsumerImpl;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.CastInfo;
import kr.co.norlanex.elbevik.data.TaskInfo;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

public class CastConsumer extends VideoCastConsumerImpl implements Runnable, Network.OnNetworkListener {

    private boolean mIsHoneyCombOrAbove = Build.VERSION.SDK_INT >= 11;
    private Norlanex norlanex;
    private SysUtil util;
    private Handler mHandler;
    /**
     * Null until setCastManager is called; hasCastManager guards most uses.
     */
    private VideoCastManager mCastManager;
    private Network playOut;
    private Network playOpen;
    /**
     * Shared singleton state. checkStatus and loadRemoteMedia fetch it again if it is null.
     */
    private CastInfo castInfo;
    private boolean isApplicationConnected = false;
    /**
     * This screen's entry in the CastInfo task history. It is created on the first onResume and
     * reused after that.
     */
    private TaskInfo taskInfo;
    private MenuItem mediaRouteMenuItem;
    private VideoCastConsumerListener onVideoCastConsumerListener;

    public CastConsumer(Norlanex norlanex) {
        this.norlanex = norlanex;
        this.util = norlanex.getUtil();

        PororoSdkManager sdk = norlanex.getSdk();
        this.castInfo = CastInfo.getInstance();

        // The device id is copied into CastInfo only when the SDK manager exists. Otherwise
        // CastInfo keeps whatever id it already had.
        if (sdk != null) {
            castInfo.setDeviceId(sdk.getDeviceId());
        }

        // new Handler() binds to the Looper of the thread running the constructor, so the toast
        // runnables posted later run on that thread.
        mHandler = new Handler();
    }

    protected boolean hasCastManager() {
        return mCastManager != null;
    }

    public VideoCastManager getCastManager() {
        return mCastManager;
    }

    public boolean isCastPlaying() {
        // A transient disconnect or a missing connection counts as not playing: the exception is
        // printed and false is returned.
        try {
            return mCastManager.isRemoteMoviePlaying();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasRemotePlayer() {
        return mCastManager.getRemoteMediaPlayer() != null;
    }

    public void setCastManager(VideoCastManager castManager) {
        this.mCastManager = castManager;
    }

    public MenuItem getMediaRouteMenuItem() {
        return mediaRouteMenuItem;
    }

    public void onResume() {
        if (castInfo != null && norlanex != null) {
            // The same TaskInfo object is reused across resumes. The history check below sees the
            // entry registered on an earlier resume and skips re-adding it.
            if (taskInfo == null) {
                taskInfo = new TaskInfo();
            }

            // The entry records the screen class, page type, page data and title at the time of
            // registration. Later changes to those values are not copied in while the entry is
            // still in the history.
            if (!castInfo.hasTaskHistory(taskInfo)) {
                taskInfo.setClassInfo(norlanex.getClass());
                taskInfo.setPageType(norlanex.getPageType());
                taskInfo.setPageData(norlanex.getPageData());
                taskInfo.setTitleData(norlanex.getTitleData());
                castInfo.setTaskHistory(taskInfo);
            }
        }
    }

    public void onDestroy() {
        if (castInfo != null && norlanex != null) {
            // Removes the entry registered in onResume, so this screen's task no longer appears in
            // the shared history after destroy.
            castInfo.removeTaskHistory(taskInfo);
        }
    }

    @Override
    public boolean onNetworkResult(NetDto netDto) {
        boolean result = false;

        return result;
    }

    @Override
    public void onNetworkCancel() {
    }

    private void checkStatus() {
        if (hasCastManager()) {
            if (castInfo == null) {
                castInfo = CastInfo.getInstance();
            }

            if (mCastManager != null && mCastManager.isConnected()) {
                int mediaStatus = mCastManager.getPlaybackStatus();

                switch (mediaStatus) {
                    case MediaStatus.PLAYER_STATE_IDLE:
                        switch (mCastManager.getIdleReason()) {
                            case MediaStatus.IDLE_REASON_FINISHED:
                                break;
                            case MediaStatus.IDLE_REASON_INTERRUPTED:
                                break;
                        }

                        break;
                    case MediaStatus.PLAYER_STATE_BUFFERING:
                        break;
                    case MediaStatus.PLAYER_STATE_PAUSED:
                        break;
                    case MediaStatus.PLAYER_STATE_PLAYING:
                        break;
                }
            }
        }
    }

    @Override
    public void run() {
    }

    public void loadRemoteMedia(long playId, int position, String url, Session playData, ArrayList<Session> sessionData, MediaInfo mSelectedMedia, boolean autoPlay, boolean single) {
        if (castInfo == null) {
            castInfo = CastInfo.getInstance();
        }

        // Records the cast session in CastInfo and marks this device as host. Nothing is sent to
        // the receiver in this method. onDisconnected later reads the page data, session list,
        // single mode and position back from here.
        castInfo.setHost(true);
        castInfo.setPlayId(playId);
        castInfo.setPlayUrl(url);
        castInfo.setPosition(position);
        castInfo.setPageData(playData);
        castInfo.setSessionData(sessionData);
        castInfo.setAutoPlay(autoPlay);
        castInfo.setSingleMode(single);
    }

    /**
     * Callbacks the cast events are forwarded to. Each one is invoked only when a listener has
     * been set, with its arguments passed through unchanged.
     */
    public interface VideoCastConsumerListener {
        void onApplicationConnected(ApplicationMetadata arg0, String arg1, boolean arg2);

        void onApplicationDisconnected(int arg0);

        void onCastDeviceDetected(MediaRouter.RouteInfo arg0);

        void onDisconnected();

        void onRemoteMediaPlayerMetadataUpdated(MediaInfo info);

        void onFailed(int resourceId, int statusCode);
    }

    public void setOnVideoCastConsumerListener(VideoCastConsumerListener listener) {
        this.onVideoCastConsumerListener = listener;
    }

    public void setMediaRouteMenuItem(MenuItem mediaRouteMenuItem) {
        this.mediaRouteMenuItem = mediaRouteMenuItem;
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                       boolean wasLaunched) {
        Logger.chromecast("CastConsumer -> onApplicationConnected");
        // Without a listener, connection callbacks like this one are only logged.
        if (onVideoCastConsumerListener != null) {
            onVideoCastConsumerListener.onApplicationConnected(appMetadata, sessionId, wasLaunched);
        }
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        Logger.chromecast("CastConsumer -> onApplicationDisconnected : " + errorCode);
        if (onVideoCastConsumerListener != null) {
            onVideoCastConsumerListener.onApplicationDisconnected(errorCode);
        }
    }

    @Override
    public boolean onApplicationConnectionFailed(int errorCode) {
        Logger.chromecast("CastConsumer -> onApplicationConnectionFailed : " + errorCode);

        // Only logs; the return value comes from the library's default handling.
        return super.onApplicationConnectionFailed(errorCode);
    }

    @Override
    public void onApplicationStatusChanged(String appStatus) {
        super.onApplicationStatusChanged(appStatus);
        Logger.chromecast("CastConsumer -> onApplicationStatusChanged : " + appStatus);
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        super.onRemoteMediaPlayerStatusUpdated();
        Logger.chromecast("CastConsumer -> onRemoteMediaPlayerStatusUpdated");
        // Every remote status update runs checkStatus after the library's own handling.
        checkStatus();
    }

    @Override
    public void onVolumeChanged(double value, boolean isMute) {
        super.onVolumeChanged(value, isMute);
    }

    @Override
    public void onApplicationStopFailed(int errorCode) {
        super.onApplicationStopFailed(errorCode);
        Logger.chromecast("CastConsumer -> onApplicationStopFailed : " + errorCode);
    }

    @Override
    public void onRemovedNamespace() {
        super.onRemovedNamespace();
        Logger.chromecast("CastConsumer -> onRemovedNamespace");
    }

    @Override
    public void onDataMessageSendFailed(int errorCode) {
        super.onDataMessageSendFailed(errorCode);
        Logger.chromecast("CastConsumer -> onDataMessageSendFailed : " + errorCode);
    }

    @Override
    public void onDataMessageReceived(String message) {
        super.onDataMessageReceived(message);
        Logger.chromecast("CastConsumer -> onDataMessageReceived : " + message);
    }

    @Override
    public void onDisconnected() {
        // The listener hears about the disconnect first. Background music restarts and local
        // playback resumes after that.
        Logger.chromecast("CastConsumer -> onDisconnected() start");
        if (onVideoCastConsumerListener != null) {
            onVideoCastConsumerListener.onDisconnected();
        }

        if (castInfo != null) {

            if (norlanex != null) {
                norlanex.bgmLoad();
            }

            if (norlanex != null) {
                // hasData decides whether a cast session was saved. If so, playback restarts
                // locally with the saved page data, session list, single mode and position; a
                // session recorded at position 120 resumes at 120.
                if (castInfo != null && castInfo.hasData()) {
                    Session playData = castInfo.getPageData();
                    ArrayList<Session> sessioData = castInfo.getSessionData();
                    boolean single = castInfo.isSingleMode();
                    int position = castInfo.getPosition();

                    norlanex.loadPlayMultiContent(playData, sessioData, single, position, false);

                    // The history is cleared only after its values have been read into locals and
                    // passed on.
                    castInfo.initHistory();
                }
            }
        }
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        Logger.chromecast("CastConsumer -> onRemoteMediaPlayerMetadataUpdated");
        try {
            // Background music pauses on any metadata update while connected, even if no remote
            // media is loaded yet.
            if (hasCastManager() && mCastManager.isConnected()) {
                if (norlanex != null) {
                    norlanex.bgmPause();
                }


                // The listener gets the remote MediaInfo only when media is loaded. Connection
                // exceptions are printed and the update is dropped.
                if (mCastManager.isRemoteMediaLoaded()) {
                    MediaInfo mediaInfo = mCastManager.getRemoteMediaInformation();
                    if (onVideoCastConsumerListener != null) {
                        onVideoCastConsumerListener.onRemoteMediaPlayerMetadataUpdated(
                                mediaInfo);
                    }

                }

            }
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        Logger.chromecast("CastConsumer -> onFailed");

        if (onVideoCastConsumerListener != null) {
            onVideoCastConsumerListener.onFailed(resourceId, statusCode);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.chromecast("CastConsumer -> onConnectionSuspended() was called with cause: " + cause);
        // norlanex is the toast context, so no toast is shown without it. onConnectivityRecovered
        // checks only the handler.
        if (norlanex != null && mHandler != null) {
            // Posting runs the toast on the handler's thread rather than on the thread that
            // delivered the callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(norlanex, R.string.connection_temp_lost, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onConnectivityRecovered() {
        Logger.chromecast("CastConsumer -> onConnectivityRecovered");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(norlanex, R.string.connection_recovered, Toast.LENGTH_SHORT)
                            .show();
                }
            });

        }
    }

    @Override
    public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
        Logger.chromecast("CastConsumer -> onCastDeviceDetected");
        if (onVideoCastConsumerListener != null) {
            onVideoCastConsumerListener.onCastDeviceDetected(info);
        }
    }

}
