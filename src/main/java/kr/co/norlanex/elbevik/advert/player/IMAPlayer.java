package kr.co.norlanex.elbevik.advert.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.jalvodex.player.VideoPlayer;

import kr.co.norlanex.elbevik.util.Logger;

/**
 * The linear-ad player given to the IMA display container: the ad media plays on the app's own
 * jalvodex VideoPlayer surface. loadAd prepares it, playAd starts it once prepared; its state and
 * playhead come back through the player's events and end in release on completion or error.
 */
public class IMAPlayer extends VideoPlayer implements VideoAdPlayer, VideoPlayer.OnPlayerEventLitener {

    private boolean prepared = false;
    private boolean playRequested = false;

    public IMAPlayer(Context context) {
        super(context);
        setOnPlayerEventLitener(this);
    }

    public void loadAd(String url) {
        prepared = false;
        try {
            start(url, false);
        } catch (Exception e) {
            Logger.e("IMAPlayer loadAd", e);
        }
    }

    public void playAd() {
        playRequested = true;
        if (prepared) {
            try {
                play();
            } catch (Exception e) {
                Logger.e("IMAPlayer playAd", e);
            }
        }
    }

    public void pauseAd() {
        pause();
    }

    public void resumeAd() {
        restart();
    }

    public void stopAd() {
        playRequested = false;
        prepared = false;
        release();
    }

    @Override
    public void onPlayState(MediaPlayer mp, STATE state) {
        switch (state) {
            case PREPARED:
                prepared = true;
                if (playRequested) playAd();
                break;
            case PLAYHEAD_UPDATED:
                Logger.debug(Logger.DEBUG.DEBUG, "IMAPlayer progress : " + getCurrentPositionString() + " / " + getDurationString());
                break;
            case VIDEO_COMPLETED:
            case ERROR_STATE:
                stopAd();
                break;
            default:
                Logger.debug(Logger.DEBUG.DEBUG, "IMAPlayer state : " + state);
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug(Logger.DEBUG.DEBUG, "IMAPlayer error : " + what + " | " + extra);
        return false;
    }

    @Override
    public void onSurfaceStateChanged(SurfaceHolder holder, STATE state, int format, int width, int height) {
    }

    @Override
    public void onBufferedUpdated(MediaPlayer mp, STATE state, int percent) {
    }
}
