/*
 * Drives a screen that shows and controls a video playing on a cast receiver. onCreate reads the
 * content list and flags from the launching intent and registers a consumer listener on the cast
 * manager. It then builds the views and attaches a headless VideoCastControllerFragment under the
 * tag "task", which becomes mListener. Play/pause and seek gestures go to that listener, while
 * previous/next go straight to the cast manager. The fragment reports back through the
 * IVideoCastController methods (setPlaybackStatus, updateSeekbar, setImage, setLine1/2,
 * showLoading), which swap the loading image and the control panel so that only one of them is
 * visible at a time. While a device is connected, the volume keys change the cast device volume.
 */
package kr.co.norlanex.elbevik.chromecast.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;

import kr.co.norlanex.elbevik.chromecast.CastConsumer;
import kr.co.norlanex.elbevik.chromecast.ElbeVikCastManager;
import kr.co.norlanex.elbevik.chromecast.VideoCastManager;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.player.IVideoCastController;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.player.OnVideoCastControllerListener;
import kr.co.norlanex.elbevik.chromecastlibrary.utils.LogUtils;
import kr.co.norlanex.elbevik.chromecastlibrary.utils.Utils;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.CastInfo;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.player.PlayerLoadingView;
import kr.co.norlanex.elbevik.player.ElbeVikPlayer;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;

/**
 * Controller screen for video content played on a Chromecast device. Shows Play/Pause, Seek,
 * previous/next and exit controls and forwards volume keys to the cast device.
 */
public class ElbeVikCastPlayer extends Norlanex implements IVideoCastController, View.OnClickListener
{

    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String TAG = LogUtils.makeLogTag(ElbeVikCastPlayer.class);

    /**
     * Handed to both the base class and the navigation bar in onCreate.
     */
    private Norlanex.PAGE pageType = Norlanex.PAGE.PLAYER;


    /**
     * Taken from the "PLAY_SINGLE" intent extra.
     */
    private boolean isSingleMode = false;

    /**
     * Taken from the "PLAY_AUTO" intent extra.
     */
    private boolean isAutoPlay = false;

    private NavigationBar   navigation;
    private Intent          intent;
    /**
     * Index of pageData inside sessionData, found by id in onCreate; stays 0 when there is no list
     * or no id matches.
     */
    private int             pos = 0;

    private ImageView playerView;
    private TextView videoInfo;

    // 이전 페이지
    private ImageButton pageBack;
    // 플레이 버튼
    private ImageButton	btnPlay;
    // 다음 페이지
    private ImageButton	pageNext;
    // 종료 버튼
    private ImageButton	btnExit;

    // 재생 처음부터/순차재생 버튼
    private ImageButton playModeBtn;
    // 컨트롤 패널
    private LinearLayout mPannel;
    /**
     * Loading image, started in loadAndSetupViews and kept on screen until a playback state
     * arrives.
     */
    private PlayerLoadingView imgLoad;

    /**
     * Session the screen was opened for ("PLAY_DATA"); its IP prefix seeds ipType.
     */
    private Session          pageData;
    /**
     * Full list the session came from ("PLAY_ARRAY"); may be null.
     */
    private ArrayList<Session> sessionData;


    private TextView        uCurrent;
    private TextView        uDuration;
    private SeekBar         seekBar;

    private SysUtil             util;
    private PororoSdkManager    sdk;

    // 재생 시작 id

    private long    playId = 0;

    /**
     * Value handed to the loading view; updateUi replaces it with the media's studio metadata, or
     * "" when that metadata is absent.
     */
    private String ipType;

    private ElbeVikPlayer.PLAYMODE  playMode        = ElbeVikPlayer.PLAYMODE.NON_REPLAY;

    /**
     * A constant used while incrementing/decrementing the device volume. Since volume is a number
     * between 0 and 1, this indicates how much it should be incremented
     */
    public static final float DEFAULT_VOLUME_INCREMENT   = 0.05f;

    /**
     * The step used when the volume keys change the cast device volume
     */
    private float           mVolumeIncrement;



    /**
     * Fetched again in onResume so the screen always talks to the manager the base class currently
     * returns.
     */
    private ElbeVikCastManager mCastManager;
    /**
     * Receives play/pause and seek events; normally the "task" fragment.
     */
    private OnVideoCastControllerListener mListener;
    /**
     * Stream type reported by the controller through setStreamType.
     */
    private int mStreamType;
    /**
     * Headless fragment found or added under the tag "task".
     */
    private VideoCastControllerFragment mediaAuthFragment;

    /**
     * Only onFailed and the metadata update react; the connection events are accepted and ignored.
     */
    private CastConsumer.VideoCastConsumerListener onVideoCastConsumerListener = new CastConsumer.VideoCastConsumerListener()
    {

        @Override
        public void onDisconnected()
        {
        }

        @Override
        public void onApplicationDisconnected(int errorCode)
        {
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata,
                                           String sessionId,
                                           boolean wasLaunched)
        {
        }

        @Override
        public void onCastDeviceDetected(final MediaRouter.RouteInfo info)
        {
        }

        // Any failure, whatever the resource id or status code, clears the progress indicator and
        // closes the screen.
        @Override
        public void onFailed(int resourceId, int statusCode)
        {
            hiddenProgress();

            closeActivity();
        }

        // Passes the update on to the underlying VideoCastManager, with a null check on both the
        // wrapper and the manager it returns.
        @Override
        public void onRemoteMediaPlayerMetadataUpdated(MediaInfo info)
        {

            if(mCastManager != null)
            {
                VideoCastManager vcm = mCastManager.getCastManager();

                if(vcm != null)
                {
                    vcm.onRemoteCastProcMetadataUpdated();
                }
            }

        }
    };



    @Override
    public void displayLoad()
    {
        // 사용하지 않음
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /**
         * Load the layout
         */
        setContentView(R.layout.layout_chrome_cast_player);

        /**
         * Pick up any data from the incoming intent and present it as expected
         */
        intent  = getIntent();

        // The page type is set before the navigation bar is configured with the same value.
        setPageType(pageType);
        util    = getUtil();

        sdk = getSdk();


        navigation = getNavigationBar();
        navigation.setPageType(this, pageType);
        navigation.setToolBar();



        // Intent extras are read before loadAndSetupViews runs, because the loading view needs
        // ipType.
        isSingleMode      = intent.getBooleanExtra("PLAY_SINGLE", false);
        pageData            = intent.getParcelableExtra("PLAY_DATA");
        sessionData         = intent.getParcelableArrayListExtra("PLAY_ARRAY");
        isAutoPlay          = intent.getBooleanExtra("PLAY_AUTO", false);
        playId              = intent.getLongExtra("PLAY_ID", 0);


        // Example: list ids 10, 20, 30 and pageData id 20 give pos 1; the loop reads pageData, so
        // a list always arrives with a session.
        if(sessionData != null)
        {
            int i = 0;

            for(Session s : sessionData)
            {
                if(s.getId() == pageData.getId())
                {
                    pos = i;
                    break;
                }
                i++;
            }
        }


        if(pageData != null)
        {
            ipType = pageData.getIPPrefix();
        }

        // The stored step is read from the "volume-increment" preference.
        mVolumeIncrement = Utils.getFloatFromPreference(
                this,
                "volume-increment");

        // Float.MIN_VALUE is treated as "nothing stored", so the default step of 0.05 applies,
        // meaning 20 presses span the full 0 to 1 range.
        if (mVolumeIncrement == Float.MIN_VALUE)
        {
            mVolumeIncrement = DEFAULT_VOLUME_INCREMENT;
        }

        mCastManager = getCastManager();
        // Registered before the fragment exists so that early failures already close the screen.
        mCastManager.setOnVideoCastConsumerListener(onVideoCastConsumerListener);

        Bundle extras = getIntent().getExtras();

        // Without extras the screen finishes and neither the views nor the fragment are set up.
        if (extras == null)
        {
            finish();
        }
        else
        {
            loadAndSetupViews();
            FragmentManager fm = getSupportFragmentManager();
            // After the activity is recreated the FragmentManager restores the fragment under
            // "task", so it is reused rather than added a second time.
            mediaAuthFragment = (VideoCastControllerFragment) fm.findFragmentByTag("task");

            // If the controller fragment is null, then create one.
            if (mediaAuthFragment == null)
            {
                mediaAuthFragment = VideoCastControllerFragment.newInstance(extras);
                fm.beginTransaction().add(mediaAuthFragment, "task").commit();
                mListener = mediaAuthFragment;
                // Routes the new fragment through the same setter the interface exposes, which
                // ignores nulls.
                setOnVideoCastControllerChangedListener(mListener);

            }
            else
            {
                mListener = mediaAuthFragment;
                // A reused fragment is told about the configuration change so it can resync with
                // the new activity.
                mListener.onConfigurationChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean res = super.onCreateOptionsMenu(menu);

        // The exit and play-mode buttons live in the action view of the settings item, which
        // exists only when a toolbar is present.
        if (navigation.getToolBar() != null)
        {
            MenuItem item = menu.findItem(R.id.action_settings);
            View view = MenuItemCompat.getActionView(item);

            btnExit = (ImageButton) view.findViewById(R.id.btnExit);

            if( btnExit != null)
            {
                btnExit.setOnClickListener(this);
            }


            playModeBtn = (ImageButton) view.findViewById(R.id.playModeBtn);

            if( playModeBtn != null)
            {
                // Play-mode switching is hidden on this screen.
                playModeBtn.setVisibility(View.GONE);
            }

        }
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The home item finishes the screen; every item, home or not, is reported as handled.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return true;
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean handled = false;


        // While disconnected, all keys, volume included, take the base class path.
        if (mCastManager.isConnected() )
        {

            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                {
                    onVolumeChange(mVolumeIncrement);

                    handled = true;

                    // When the remote player is playing, the base class also sees the key and its
                    // result is returned; otherwise the key is marked handled and goes no further.
                    if(mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING)
                    {
                        handled = super.onKeyDown(keyCode, event);
                    }
                    break;
                }

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                {
                    onVolumeChange(-mVolumeIncrement);

                    handled = true;

                    if(mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING)
                    {
                        handled = super.onKeyDown(keyCode, event);
                    }

                    break;
                }
                default:
                    handled = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Adds a signed delta to the device volume, for example +0.05 for volume up and -0.05 for
     * volume down; any exception is logged and shown as a volume error dialog.
     */
    private void onVolumeChange(final double volumeIncrement)
    {
        if (mCastManager != null)
        {
            try
            {
                mCastManager.incrementVolume(volumeIncrement);
            }
            catch (Exception e)
            {
                LogUtils.LOGE(TAG, "onVolumeChange() Failed to change volume", e);
                Utils.showErrorDialog(this, R.string.failed_setting_volume);
            }
        }
    }


    @Override
    protected void onResume()
    {
        LogUtils.LOGD(TAG, "onResume() was called");
        // Refreshed before super.onResume so the base class sees the current manager.
        mCastManager = getCastManager();

        super.onResume();


        // The same "hold" animation for enter and exit keeps the screen from sliding when it
        // appears.
        overridePendingTransition(R.anim.page_hold, R.anim.page_hold);

    }

    @Override
    public void finish()
    {
        super.finish();

        overridePendingTransition(R.anim.page_hold, R.anim.page_hold);
        // 나올때 애니메이션 제거용

    }


    /**
     * Handles the previous, Play/Pause, next and exit buttons
     */
    @Override
    public void onClick(View v)
    {
        // Previous/next show the base progress indicator first; hiddenProgress clears it on the
        // next setPlaybackStatus or onFailed.
        if (v != null)
        {
            switch (v.getId())
            {

                case R.id.pageBack :
                {
                    if(mCastManager != null)
                    {
                        showProgress();
                        mCastManager.loadBack();
                    }

                    break;
                }

                // Play/pause is delegated to the controller fragment, and each class of failure
                // gets its own error dialog: transient disconnection, no connection, or anything
                // else.
                case R.id.play :
                {
                    try
                    {
                        mListener.onPlayPauseClicked(v);
                    }
                    catch (TransientNetworkDisconnectionException e)
                    {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to temporary network issue", e);
                        Utils.showErrorDialog(this, R.string.failed_no_connection_trans);
                    }
                    catch (NoConnectionException e)
                    {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to network issues", e);
                        Utils.showErrorDialog(this, R.string.failed_no_connection);
                    }
                    catch (Exception e)
                    {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to other issues", e);
                        Utils.showErrorDialog(this, R.string.failed_perform_action);
                    }

                    break;
                }

                case R.id.pageNext :
                {

                    if(mCastManager != null)
                    {
                        showProgress();
                        mCastManager.loadNext();
                    }

                    break;
                }

                case R.id.btnExit :
                {
                    // Exit goes through closeActivity, the same path used by failures and
                    // completion.
                    closeActivity();

                    break;
                }
            }
        }
    }




    /**
     * Loads the views and sets up the listeners
     */
    private void loadAndSetupViews()
    {

        // Requires the layout set in onCreate; the views below are assumed present.
        uDuration         = (TextView) findViewById(R.id.duration);
        uCurrent       = (TextView) findViewById(R.id.current);
        mPannel  = (LinearLayout) findViewById(R.id.panel);
        playerView          = (ImageView)findViewById(R.id.player);

        seekBar     = (SeekBar) findViewById(R.id.timeline);
        seekBar.setOnSeekBarChangeListener(seekListener);

        imgLoad      = (PlayerLoadingView) findViewById(R.id.loading);
        // The loading view is given the seek bar and starts its animation immediately.
        imgLoad.setOnPlayerSeekBar(seekBar);
        imgLoad.setIpType(ipType)
                .loading();




        videoInfo   = (TextView) findViewById(R.id.videoInfo);


        pageBack            = (ImageButton) findViewById(R.id.pageBack);
        btnPlay        = (ImageButton) findViewById(R.id.play);
        pageNext            = (ImageButton) findViewById(R.id.pageNext);

        btnPlay.setOnClickListener(this);
        pageBack.setOnClickListener(this);
        pageNext.setOnClickListener(this);




        // The panel stays hidden until the first idle, playing or paused state calls
        // loadingHidden.
        pannelHidden();
    }

    /**
     * Previous/next are hidden when CastInfo holds no session data.
     */
    private void hiddenBtn()
    {
        if(pageBack != null)
        {
            pageBack.setVisibility(View.GONE);
        }

        if(pageNext != null)
        {
            pageNext.setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of hiddenBtn, called by setPlaybackStatus when CastInfo has data.
     */
    private void showBtn()
    {
        if(pageBack != null)
        {
            pageBack.setVisibility(View.VISIBLE);
        }

        if(pageNext != null)
        {
            pageNext.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Back never finishes the screen, so leaving goes through the exit button, the home item or
     * closeActivity.
     */
    @Override
    public void onBackPressed()
    {
        // 뒤로가기 대신 내비게이션 바만 보이게 한다.

        if(!navigation.isShowing())
        {
            navigation.show();
        }
    }


    // 로딩 화면 이미지 감추기
    private void loadingHidden()
    {
        // The loading image is stopped and hidden before pannelShow, because pannelShow decides
        // the panel's visibility from imgLoad.isShown().
        progressHidden();

        Logger.debug(Logger.DEBUG.DEBUG, "loadingHidden");

        imgLoad.setIpType(ipType)
                .stop();

        imgLoad.setVisibility(View.GONE);


        pannelShow();
    }
    private void pannelShow()
    {
        if(navigation != null)
        {
            navigation.show();
        }

        // Keeps the panel and the loading image exclusive: the panel appears only once the loading
        // image is off screen.
        if(!imgLoad.isShown())
        {
            mPannel.setVisibility(View.VISIBLE);
        }
        else
        {
            mPannel.setVisibility(View.GONE);
        }
    }


    // 프로그레스바 보이기
    private void progressVisible()
    {
        // 프로그레스 바
        if (sdk != null)
        {
            // Progress shown through the SDK manager, separate from the base class showProgress
            // used by previous/next.
            sdk.showProgress();
        }
    }

    // 프로그래스바 감추기
    private void progressHidden()
    {
        // 프로그레스 바
        if (sdk != null)
        {
            sdk.closeProgress();
        }
    }

    // 로딩 화면 이미지 보이기
    private void loadingVisible()
    {
        // The guard prevents restarting the loading animation when it is already shown.
        if (!imgLoad.isShown())
        {
            Logger.debug(Logger.DEBUG.DEBUG, "loadingVisible");

            if(navigation != null)
            {
                navigation.hide();
            }

            imgLoad.setIpType(ipType)
                    .loading();

            imgLoad.setVisibility(View.VISIBLE);

            pannelHidden();
        }
    }

    // 컨트롤러 숨기기
    private void pannelHidden()
    {
        mPannel.setVisibility(View.GONE);
    }


    /**
     * Entry point the controller fragment uses to switch between the loading image and the
     * controls.
     */
    @Override
    public void showLoading(boolean visible)
    {
        if(visible)
        {
            loadingVisible();
        }
        else
        {
            loadingHidden();
        }
    }

    private void updateUi()
    {
        // The default status line names the device being cast to.
        updateUi(getString(R.string.casting_to_device, mCastManager.getDeviceName()));
    }

    /**
     * Builds the title from the remote media metadata, falling back to the "wait" string when
     * there is no title. If fetching the media or its metadata throws, the title stays "" and
     * ipType keeps its earlier value.
     */
    private void updateUi(String status)
    {
        MediaInfo mSelectedMedia = null;
        String    keyTitle = "";
        MediaMetadata mm = null;

            try
            {

                mSelectedMedia = mCastManager.getRemoteMediaInformation();
                mm = mSelectedMedia.getMetadata();


                String strWait = getString(R.string.wait);

                if (mm.getString(MediaMetadata.KEY_TITLE) != null)
                {
                    keyTitle = mm.getString(MediaMetadata.KEY_TITLE);
                }
                else
                {
                    keyTitle = strWait;
                }

                ipType = "";
                if (mm.getString(MediaMetadata.KEY_STUDIO) != null)
                {
                    ipType = mm.getString(MediaMetadata.KEY_STUDIO);
                }


            } catch (Exception e)
            {}


            // With a null status the device name is used; the format receives status, an empty
            // string and the title, in that order.
            String strTitle = getStringFormat(R.string.strVideoTitle, status == null ? mCastManager.getDeviceName() : status, "", keyTitle);

            if(videoInfo != null)
            {
                videoInfo.setText(getUtil().getHtmlString(strTitle), TextView.BufferType.SPANNABLE);
            }

    }

    private String getStringFormat(int res, Object... value)
    {
        // Formats the resource string with the given arguments through String.format.
        return String.format(getResource().getString(res), value);
    }


    @Override
    public void adjustControllersForLiveStream(boolean isLive)
    {

    }

    @Override
    public void setPlaybackStatus(int state)
    {
        Logger.debug(Logger.DEBUG.DEBUG, "elbeVikCastPlayr -> setPlaybackStatus() start");
        LogUtils.LOGD(TAG, "setPlaybackStatus(): state = " + state);


        // Progress is cleared for every state, including ones the switch ignores.
        hiddenProgress();

        // 미디어 세션 정보가 있는지 여부 체크 한다.
        CastInfo castInfo = CastInfo.getInstance();

        // Previous/next visibility is refreshed on each status report.
        if(castInfo != null)
        {
            if(castInfo.hasData())
            {
                showBtn();
            }
            else
            {
                hiddenBtn();
            }
        }

        switch (state)
        {
            case MediaStatus.PLAYER_STATE_IDLE:

                // Idle and playing both end loading and show the pause icon; only paused shows the
                // play icon.
                loadingHidden();

                updateUi();

                util.setImageResource(btnPlay, R.drawable.player_pause);

                break;

            case MediaStatus.PLAYER_STATE_PLAYING:
                // 재생이 시작하면 로딩 화면 감추고 컨트롤바가 나오도록

                loadingHidden();

                updateUi();

                util.setImageResource(btnPlay, R.drawable.player_pause);

                break;

            case MediaStatus.PLAYER_STATE_PAUSED:

                // 일시 정지되면 컨트롤러 출력
                loadingHidden();

                updateUi();

                util.setImageResource(btnPlay, R.drawable.player_play);

                break;

            case MediaStatus.PLAYER_STATE_BUFFERING:


                // Buffering shows only the SDK progress and leaves the loading image and panel as
                // they are.
                progressVisible();

                break;

            default:

                break;
        }
    }



    @Override
    public void updateSeekbar(int position, int duration)
    {

        // Position and duration are in milliseconds and are shown through Utils.formatMillis.
        seekBar.setProgress(position);
        seekBar.setMax(duration);
        uCurrent.setText(Utils.formatMillis(position));
        uDuration.setText(Utils.formatMillis(duration));
    }

    @Override
    public void setImage(Bitmap bitmap)
    {
        // A null bitmap leaves the current image unchanged.
        if (bitmap != null)
        {
            if(playerView instanceof ImageView)
            {
                playerView.setImageBitmap(bitmap);
            }
            else
            {
                if(Define.ANDROID_VERSION < Build.VERSION_CODES.JELLY_BEAN)
                {
                    playerView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
                else
                {
                    playerView.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            }
        }
    }

    /**
     * The text is only logged; the UI is rebuilt with the default device-name status.
     */
    @Override
    public void setLine1(String text)
    {
        Logger.debug(Logger.DEBUG.DEBUG, "LINE 1 : [" + text + "]");
        updateUi();
    }

    /**
     * The text becomes the status part of the title.
     */
    @Override
    public void setLine2(String text)
    {
        Logger.debug(Logger.DEBUG.DEBUG, "LINE 2 : [" + text + "]");
        updateUi(text);
    }

    @Override
    public void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener)
    {
        // A null listener is ignored and the current one kept.
        if (listener != null)
        {
            mListener = listener;
        }
    }

    /**
     * Stores the value only; nothing else in this class changes.
     */
    @Override
    public void setStreamType(int streamType)
    {
        mStreamType = streamType;
    }

    @Override
    public void updateControllersStatus(boolean enabled)
    {
    }

    @Override
    public void onCompleteVideo()
    {
        Logger.debug(Logger.DEBUG.DEBUG, "elbeVikCastPlayr -> onCompleteVideo() start");

        // Closes when there is no session data or no next session; otherwise the screen stays
        // open.
        CastInfo castInfo = CastInfo.getInstance();

        // 다음 세션이 없으면 종료
        if(!castInfo.hasData() || !castInfo.hasNextSession())
        {
            closeActivity();
        }
    }

    @Override
    public void closeActivity()
    {
        finish();
    }

    /**
     * Forwards seek gestures to mListener. A failure on starting or stopping a seek closes the
     * screen, while a failure on a progress change is only logged.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            try
            {
                if (mListener != null)
                {
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
            catch (Exception e)
            {
                LogUtils.LOGE(TAG, "Failed to complete seek", e);
                closeActivity();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            try
            {
                if (mListener != null)
                {
                    mListener.onStartTrackingTouch(seekBar);
                }
            }
            catch (Exception e)
            {
                LogUtils.LOGE(TAG, "Failed to start seek", e);
                closeActivity();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Runs for every change, including the ones updateSeekbar makes, so the elapsed label
            // always matches the bar.
            uCurrent.setText(Utils.formatMillis(progress));


            try
            {
                if (mListener != null)
                {
                    mListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }
            catch (Exception e)
            {
                LogUtils.LOGE(TAG, "Failed to set teh progress result", e);
            }
        }
    };

}
