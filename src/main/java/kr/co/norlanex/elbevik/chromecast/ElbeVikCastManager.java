/*
 * Binds a Norlanex screen to the application-wide cast manager. The constructor checks Google Play
 * services, fetches the manager and tries to reconnect an earlier session. onResume and onPause
 * register and unregister this consumer while raising and lowering the manager's UI counter. The
 * other methods wrap the manager with guards and return IDLE, null or false when there is none.
 * Casting a video first records it through the superclass, then opens ElbeVikCastPlayer with the
 * media and page data as intent extras.
 */
package kr.co.norlanex.elbevik.chromecast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.ElbeVikApplication;
import kr.co.norlanex.elbevik.chromecast.player.ElbeVikCastPlayer;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.CastException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.utils.Utils;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;

public class ElbeVikCastManager extends CastConsumer {

    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_CUSTOM_DATA = "customData";
    public static final String EXTRA_SHOULD_START = "shouldStart";
    public static final String EXTRA_START_POINT = "startPoint";
    public static final String EXTRA_HAS_AUTH = "hasAuth";
    /**
     * Step passed to incrementVolume on each volume key press, positive for up and negative for
     * down.
     */
    public static final double VOLUME_INCREMENT = 0.05;
    public static final int FEATURE_NOTIFICATION = 4;
    /**
     * Kept here as well because the superclass field is private; both refer to the same screen.
     */
    private Norlanex norlanex;

    public ElbeVikCastManager(Norlanex norlanex) {
        super(norlanex);
        this.norlanex = norlanex;

        VideoCastManager.checkGooglePlayServices(norlanex);

        setCastManager(ElbeVikApplication.getCastManager(norlanex));

        if (hasCastManager()) {
            // Tries to resume an earlier cast session as soon as the screen is created, only when
            // the application supplied a manager.
            getCastManager().reconnectSessionIfPossible(norlanex, false);
        }
    }

    private void changeVolume(double volume) {

        if (!hasCastManager()) {
            return;
        }
        try {
            getCastManager().incrementVolume(volume);
        } catch (Exception e) {
            Logger.e("onVolumeChange() Failed to change volume", e);
            CastUtil.handleException(norlanex, e);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;

        // Keys are never consumed without a connected cast session.
        if (!hasCastManager() || !getCastManager().isConnected()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                changeVolume(VOLUME_INCREMENT);
                isHandled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                changeVolume(-VOLUME_INCREMENT);
                isHandled = true;
                break;
            default:
                break;
        }

        // For a handled volume key, the remote volume changes in every state. The method returns
        // true only when the remote player is not playing; while PLAYING it returns false, so the
        // event is not reported as consumed.
        if (isHandled) {
            return getCastManager().getPlaybackStatus()
                    != MediaStatus.PLAYER_STATE_PLAYING;
        }

        return false;
    }

    public void onPause() {
        if (hasCastManager()) {
            getCastManager().removeVideoCastConsumer(this);
            getCastManager()
                    .decrementUiCounter();
        }
    }

    public void onResume() {
        super.onResume();

        // Fetched again on every resume, then this consumer is added and the UI counter raised.
        // onPause must pair with this, since it undoes both.
        setCastManager(ElbeVikApplication.getCastManager(norlanex));

        if (hasCastManager()) {
            getCastManager().addVideoCastConsumer(this);
            getCastManager()
                    .incrementUiCounter();
        }
    }

    public void onCreateOptionsMenu(Menu menu) {
        if (hasCastManager()) {
            // The returned menu item is stored in the superclass for getMediaRouteMenuItem.
            MenuItem mediaRouteMenuItem = getCastManager()
                    .addMediaRouterButton(menu, R.id.media_route_menu_item);
            setMediaRouteMenuItem(mediaRouteMenuItem);
        }
    }

    public void onDestroy() {
        // The superclass removes the task history entry before the manager's context is cleared.
        super.onDestroy();
        if (hasCastManager()) {
            getCastManager().clearContext(norlanex);
        }
    }

    public boolean isConnected() {
        return hasCastManager() ? getCastManager().isConnected() : false;
    }

    @Override
    public void loadRemoteMedia(long playId, int position, String url, Session playData, ArrayList<Session> sessionData, MediaInfo mSelectedMedia, boolean autoPlay, boolean single) {
        // The superclass stores the session in CastInfo first. The activity starts only when a
        // manager exists, so without one the state is recorded but nothing opens.
        super.loadRemoteMedia(playId, position, url, playData, sessionData, mSelectedMedia, autoPlay, single);

        if (hasCastManager()) {
            Intent intent = new Intent(norlanex, ElbeVikCastPlayer.class);
            // EXTRA_MEDIA carries the selected media as converted by Utils.fromMediaInfo. The
            // PAGE_TYPE and PLAY_* extras carry the same page data the superclass saved.
            intent.putExtra(EXTRA_MEDIA, Utils
                    .fromMediaInfo(mSelectedMedia));
            intent.putExtra(EXTRA_START_POINT, position);
            intent.putExtra(EXTRA_SHOULD_START, autoPlay);

            intent.putExtra("PAGE_TYPE", Norlanex.PAGE.PLAYER);
            intent.putExtra("PLAY_SINGLE", single);
            intent.putExtra("PLAY_DATA", playData);
            intent.putExtra("PLAY_ARRAY", sessionData);
            intent.putExtra("PLAY_AUTO", autoPlay);

            norlanex.startActivity(intent);
        }
    }

    public int getPlaybackStatus() {
        return hasCastManager() ? getCastManager().getPlaybackStatus() : MediaStatus.PLAYER_STATE_IDLE;
    }

    public void incrementVolume(double volume) {
        if (hasCastManager()) {
            try {
                getCastManager().incrementVolume(volume);
            } catch (CastException e) {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
    }

    public String getDeviceName() {
        return hasCastManager() ? getCastManager().getDeviceName() : null;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        // Returns null without a manager; connection exceptions from the manager reach the caller.
        return hasCastManager() ? getCastManager().getRemoteMediaInformation() : null;
    }
    
    public void loadNext(){
        if (hasCastManager()) {
            getCastManager().nextPlay();
        }
    }

    public void loadBack(){
        if (hasCastManager()) {
            getCastManager().prevPlay();
        }
    }

    public void disconnect() {
        if (hasCastManager()) {
            getCastManager().disconnect();
        }
    }
}
