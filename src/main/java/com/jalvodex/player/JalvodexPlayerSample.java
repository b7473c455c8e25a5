/*
 * Activity that takes a VideoPlayer and a JalvodexPannel from its layout, starts a fixed URL once
 * the player's surface exists, plays when the player reports PREPARED and refreshes the panel on
 * playhead and seek updates. A button requests the opposite orientation, and the resulting
 * configuration change switches the player between fullScreen and videoScreen. The player is
 * released when the activity is destroyed.
 */
package com.jalvodex.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jalvodex.player.control.JalvodexPannel;
import com.jalvodex.util.PlayerLogger;

import kr.co.norlanex.elbevik.global.R;

public class JalvodexPlayerSample extends Activity implements VideoPlayer.OnPlayerEventLitener, View.OnClickListener {

    VideoPlayer mPlayer;
    JalvodexPannel mPannel;
    /**
     * Records the last orientation seen by onConfigurationChanged; onClick reads it to request the
     * other one.
     */
    boolean LANDSCAPE = false;
    ImageButton screenRotate;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // Matches the id the rotate button is looked up by in onCreate.
        case R.raw.main_2:
            if (LANDSCAPE == false) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.abc_action_bar_title_item);
        mPlayer = (VideoPlayer) findViewById(R.raw.bgm_chiro);
        mPlayer.setOnPlayerEventLitener(this);
        mPannel = (JalvodexPannel) this.findViewById(R.raw.bgm_pororo);
        mPannel.initalize(R.raw.bgm_theme, R.raw.eventpororo, R.raw.eventtayo, R.raw.main_1,
                com.google.android.gms.R.raw.gtm_analytics);
        // The panel is linked to the same player whose events later drive mPannel.update.
        mPannel.setPlayer(mPlayer);

        screenRotate = (ImageButton) findViewById(R.raw.main_2);
        screenRotate.setOnClickListener(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlayerLogger.i("#### [ onConfigurationChanged newConfig ] ####");
        // Android calls this only when the activity handles the orientation change itself;
        // otherwise the activity is recreated and LANDSCAPE starts over as false.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPlayer.fullScreen();
            LANDSCAPE = true;
        } else {
            mPlayer.videoScreen();
            LANDSCAPE = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    public void onSurfaceStateChanged(SurfaceHolder holder, VideoPlayer.STATE type, int format, int width, int height) {
        // Playback starts only once the surface exists; other surface states are ignored.
        if (type == VideoPlayer.STATE.SURFACE_CREATED) {
            String url = "http://api.wecandeo.com/video?k=YOUR_VIDEO_KEY";

            try {
                mPlayer.start(url, false);
            } catch (Exception e) {
                // A failed start is only logged, leaving the screen without video.
                PlayerLogger.e("StartError :", e);
            }
        }

    }

    @Override
    public void onPlayState(MediaPlayer mp, VideoPlayer.STATE state) {

        if (state != VideoPlayer.STATE.PLAYHEAD_UPDATED) {
            PlayerLogger.i(state.toString());
        }

        switch (state) {
        case PREPARED:
            try {
                // Playback begins as soon as preparation completes.
                mPlayer.play();
            } catch (Exception e) {
                PlayerLogger.e(state.toString(), e);
            }
            break;
        case PLAYHEAD_UPDATED:
        // Both states fall through to the same panel refresh.
        case SEEK_COMPLETED:
            mPannel.update();
            break;
        default:
            break;
        }

    }

    @Override
    public void onBufferedUpdated(MediaPlayer mp, VideoPlayer.STATE type, int state) {
        PlayerLogger.i(type.toString());

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as not handled here.
        return false;
    }

}
