/*
 * Plays one episode full screen and, from its list, the next or previous one, then finishes with a
 * result code. The path runs from displayLoad on resume to loadPlay, which closes the previous
 * statistics id and asks either the SDK or the STATISTICS API for a media location; both answers
 * reach startPlay, and the player's surface and state callbacks (CONTROL_PLAYER) drive the start,
 * the seek, the preview limit and the end-of-episode choice. Pause and resume share reqPos and
 * playUrl: onPause saves the position and releases the media, and the recreated surface restarts
 * from it. Every exit goes through resultCode, which sets the result and finishes.
 */
package kr.co.norlanex.elbevik.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask.OnCoreListener;
import com.jalvodex.player.VideoPlayer;
import com.jalvodex.player.VideoPlayer.OnPlayerEventLitener;
import com.jalvodex.player.VideoPlayer.STATE;
import com.jalvodex.player.control.JalvodexPannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.norlanex.elbevik.advert.player.AdvertOverlay;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.network.JalvodexAD;
import kr.co.norlanex.elbevik.network.JalvodexAD.OnJalvodexAdListener;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.network.Network;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;
import kr.co.norlanex.elbevik.view.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online player. A streamed episode gets its media URL, PlayerId and IsPreview from STATISTICS; a
 * downloaded one gets a local path from the SDK (POROROTVPLAY). While a cast device is connected
 * the episode is handed to the cast player instead. Results for Norlanex.onActivityResult: 200
 * failure (MSG), 300 preview ended, 400 a ticket is needed.
 */
public class ElbeVikPlayer extends Norlanex implements OnSeekBarChangeListener, OnJalvodexAdListener {

	/** 재생 완료 후 동작 (Preferences stores 0/1/2) **/
	public static enum PLAYMODE { NON_REPLAY, CONTENT_REPLAY, CONTENTS_REPLAY }

	/**
	 * 100 is set by the exit button, after a finished episode with no replay, and when a cast
	 * device takes the episode.
	 */
	public final static int RESULT_CODE_SUCCESS = 100;
	public final static int RESULT_CODE_FAIL    = 200;
	public final static int RESULT_CODE_PREVIEW = 300;
	public final static int RESULT_CODE_TICKET  = 400;

	/** 미리보기 시간: the 1-minute preview **/
	private final static int PREVIEW_TIME = 60 * 1000;

	/** 광고 정보 요청 (query: JalvodexAD.getDescriptionUrl) **/
	private final static String AD_URL = NetDto.HOST + "/api/Advert?%s";

	private VideoPlayer mPlayer;
	private JalvodexPannel mPannel;
	private SeekBar seekBar;
	private TextView duration;
	private TextView current;
	private TextView videoInfo;
	private LinearLayout screen;
	private ImageButton controlLock;
	private ImageButton btnPlay;
	private ImageButton playModeBtn;
	private PlayerLoadingView imgLoad;
	private AdvertOverlay adOverlay;
	private NavigationBar navigation;
	private SysUtil util;

	private Session pageData;
	private ArrayList<Session> sessionData;
	private PLAYMODE playMode;
	/**
	 * Media location of the current episode; null until one arrives, which tells displayLoad to
	 * request it and the surface callback not to start.
	 */
	private String playUrl;
	/**
	 * Statistics id opened by STATISTICS; 0 means none is open, which sendStatisticsOut relies on
	 * to send STATISTICS_OUT at most once per id.
	 */
	private long playerId = 0;
	/**
	 * Index of pageData in sessionData, found by id in onCreate (0 when absent) and moved by
	 * loadMove.
	 */
	private int pos = 0;
	/**
	 * Position in ms to seek to once the media is prepared; taken from the intent, saved by
	 * onPause, and reset to 0 after the seek or on a list move.
	 */
	private int reqPos = 0;
	private boolean isSingleMode;
	private boolean isDownload;
	private boolean isPreview;
	private boolean isLock = false;
	/**
	 * True while the user drags the seek bar, so playhead updates do not move the thumb under the
	 * finger.
	 */
	private boolean isSeekChange = false;

	/**
	 * Posted on screen by setHiddenTimer and removed in onDestroy, so it cannot run after the
	 * activity is gone.
	 */
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			pannelHidden();
		}
	};

	/**
	 * STATISTICS: Success=false is a refusal (200 with Errors); IsPreview for an episode the list
	 * offers in full means the ticket is gone (400); a connected cast device takes a full episode.
	 */
	private Network.OnNetworkListener onLoadPlayListener = new Network.OnNetworkListener() {
		@Override
		public boolean onNetworkResult(NetDto dto) {
			// A late answer after finish is dropped, so it sets no second result.
			if (isFinishing()) {
				return false;
			}
			try {
				JSONObject json = new JSONObject(dto.getResultMsg());
				if (!json.getBoolean("Success")) {
					resultCode(RESULT_CODE_FAIL, json.isNull("Errors") ? null : json.getString("Errors"));
					return false;
				}
				json = json.getJSONObject("Result");
				playerId = json.getLong("PlayerId");
				// Kept so the next STATISTICS request in loadPlay sends it as the last id.
				util.setLastStatisticsId(playerId);
				isPreview = json.getBoolean("IsPreview");
				String url = json.getString("PlayUrl");

				if (isPreview && !pageData.isPreview()) {
					resultCode(RESULT_CODE_TICKET);
				} else if (!isPreview && getCastManager().isConnected()) {
					// The cast player gets the resume point, the whole list and the single-mode
					// flag; this activity then finishes with 100.
					getCastManager().loadRemoteMedia(playerId, reqPos, url, pageData, sessionData, pageData.getMediaInfo(pageData.getIPPrefix(), url), true, isSingleMode);
					// The cast side closes this statistics id from now on.
					playerId = 0;
					resultCode(RESULT_CODE_SUCCESS);
				} else {
					startPlay(url, false);
				}
			} catch (JSONException e) {
				Logger.e("STATISTICS", e);
				resultCode(RESULT_CODE_FAIL, getString(R.string.strNetworkError));
			}
			return false;
		}

		@Override
		public void onNetworkCancel() {
		}
	};

	/**
	 * POROROTVPLAY: errorcode 0 gives the local play path; any other code fails with the SDK's
	 * message.
	 */
	private OnCoreListener onCoreListener = new OnCoreListener() {
		@Override
		public void onSdkResult(ResponseCore core) {
			// Answers of other SDK APIs reaching this listener are ignored.
			if (isFinishing() || core.getApiType() != Core.SDKAPI.POROROTVPLAY) {
				return;
			}
			try {
				// A null body takes the same path as bad JSON: a failure with the play-service
				// message.
				if (core.getResult() == null) throw new JSONException("json is Null");
				JSONObject json = new JSONObject(core.getResult());
				if (json.getInt("errorcode") == 0) {
					startPlay(json.getString("playpath"), true);
				} else {
					String msg = json.getString("result");
					// The SDK can send the text "null" as its result, which is replaced by the
					// local play-service message.
					resultCode(RESULT_CODE_FAIL, "null".equals(msg) ? getString(R.string.strPlayServiceError) : msg);
				}
			} catch (JSONException e) {
				Logger.e("POROROTVPLAY", e);
				resultCode(RESULT_CODE_FAIL, getString(R.string.strPlayServiceError));
			}
		}
	};

	private OnPlayerEventLitener CONTROL_PLAYER = new OnPlayerEventLitener() {

		@Override
		public void onSurfaceStateChanged(SurfaceHolder holder, STATE type, int format, int width, int height) {
			// A surface made again after a pause restarts the episode at reqPos.
			if (type == STATE.SURFACE_CREATED && playUrl != null && !mPlayer.isPlaying()) {
				contentPlay();
			} else if (type == STATE.SURFACE_DESTROYED) {
				// Releasing here means the next surface creation starts the media afresh through
				// contentPlay.
				mediaRelease();
			}
		}

		@Override
		public void onPlayState(MediaPlayer mp, STATE status) {
			switch (status) {
				case PREPARED:
					loadingHidden();
					util.setImageResource(btnPlay, R.drawable.player_pause);
					// Seeking before play resumes at the saved point; clearing reqPos keeps a
					// later prepare from jumping back there.
					if (reqPos > 0) {
						mPlayer.seekTo(reqPos);
						reqPos = 0;
					}
					// The seek bar's max is the duration in ms, so its progress maps straight to
					// seekTo positions.
					seekBar.setMax(mPlayer.getDuration());
					try {
						mPlayer.play();
					} catch (Exception e) {
						Logger.e("Player Error", e);
						resultCode(RESULT_CODE_FAIL, null);
					}
					break;
				case VIDEO_PLAY:
					mPlayer.videoScreen();
					break;
				case SEEK_COMPLETED:
				case PLAYHEAD_UPDATED:
					updateUi();
					// Checked on each playhead update: with PREVIEW_TIME at 60 000 ms, a preview
					// at 60 000 ms or later ends with 300.
					if (isPreview && mPlayer.getCurrentPosition() >= PREVIEW_TIME) {
						resultCode(RESULT_CODE_PREVIEW);
					}
					break;
				case VIDEO_COMPLETED:
					// Released before the next step, since loadPlay or finishing follows.
					mPlayer.release();
					if (isPreview) {
						resultCode(RESULT_CODE_PREVIEW);
					} else {
						onComplete();
					}
					break;
				case ERROR_STATE:
					resultCode(RESULT_CODE_FAIL, null);
					break;
			}
		}

		@Override
		public void onBufferedUpdated(MediaPlayer mp, STATE status, int percent) {
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		pageData = intent.getParcelableExtra(PLAY_DATA);
		sessionData = intent.getParcelableArrayListExtra(PLAY_ARRAY);
		reqPos = intent.getIntExtra(PLAY_POSTION, 0);
		isSingleMode = intent.getBooleanExtra(PLAY_SINGLE, false);
		playMode = Preferences.getPlayMode(this);

		// Without an episode the activity fails before any view is set; mPlayer is still null, so
		// resultCode only sets the result and finishes.
		if (pageData == null) {
			resultCode(RESULT_CODE_FAIL, null);
			return;
		}
		if (sessionData != null) {
			for (int i = 0; i < sessionData.size(); i++) {
				// Matched by id because the Sessions arrive parcelled; with no match pos stays 0.
				if (sessionData.get(i).getId() == pageData.getId()) {
					pos = i;
					break;
				}
			}
		}

		util = getUtil();
		setContentView(R.layout.layout_player_sdk);
		navigation = getNavigationBar();
		navigation.setToolBar();

		screen = (LinearLayout) findViewById(R.id.screen);
		controlLock = (ImageButton) findViewById(R.id.controlLock);
		mPlayer = (VideoPlayer) findViewById(R.id.player);
		mPlayer.setOnPlayerEventLitener(CONTROL_PLAYER);
		mPlayer.setExtendMode(false);
		mPannel = (JalvodexPannel) findViewById(R.id.panel);
		mPannel.setPlayer(mPlayer);
		seekBar = (SeekBar) findViewById(R.id.timeline);
		seekBar.setOnSeekBarChangeListener(this);
		imgLoad = (PlayerLoadingView) findViewById(R.id.loading);
		imgLoad.setOnPlayerSeekBar(seekBar);
		duration = (TextView) findViewById(R.id.duration);
		current = (TextView) findViewById(R.id.current);
		videoInfo = (TextView) findViewById(R.id.videoInfo);
		btnPlay = (ImageButton) findViewById(R.id.play);

		imgLoad.setIpType(pageData.getIPPrefix()).loading();

		// All these views go to the activity's onClick.
		for (View v : new View[] { screen, mPlayer, mPannel, controlLock, btnPlay, findViewById(R.id.pageBack), findViewById(R.id.pageNext) }) {
			v.setOnClickListener(this);
		}
		// The controls start hidden; the first tap shows them.
		pannelHidden();
	}

	/**
	 * Runs on every resume: the first one requests the episode; after a pause the hidden player
	 * is shown again and its new surface restarts playback.
	 */
	@Override
	public void displayLoad() {
		if (isFinishing()) {
			return;
		}
		// Visibility marks a pause: onPause sets GONE, and showing the player again recreates the
		// surface that restarts playback.
		if (mPlayer.getVisibility() == View.GONE) {
			mPlayer.setVisibility(View.VISIBLE);
		} else if (playUrl == null) {
			loadPlay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer != null) {
			// The position is kept if the media is playing, or if it has a location and is not
			// loading, which covers a user pause; a pause during loading keeps the earlier reqPos.
			if (mPlayer.isPlaying() || (playUrl != null && imgLoad.getVisibility() != View.VISIBLE)) {
				reqPos = mPlayer.getCurrentPosition();
			}
			mediaRelease();
			mPlayer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// screen is null when onCreate returned early without an episode.
		if (screen != null) {
			screen.removeCallbacks(hideTask);
		}
		closeOverlay();
		// Closes any statistics id still open; after a cast hand-off it is already 0.
		sendStatisticsOut();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only toggles the controls; the exit button leaves.
		onClick(screen);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_settings);
		// The exit and play-mode buttons live in the settings item's action view; playModeBtn
		// exists only after this has run.
		if (item != null) {
			View view = MenuItemCompat.getActionView(item);
			view.findViewById(R.id.btnExit).setOnClickListener(this);
			playModeBtn = (ImageButton) view.findViewById(R.id.playModeBtn);
			playModeBtn.setOnClickListener(this);
			setPlayModeResource();
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.screen:
			case R.id.player:
				// A visible title bar or a visible lock button counts as shown, so in lock mode a
				// tap hides the lone lock button.
				if (navigation.isShowing() || controlLock.isShown()) {
					pannelHidden();
				} else {
					pannelShow();
				}
				// Returns before setHiddenTimer: pannelShow sets its own timer, and hidden
				// controls need none.
				return;
			case R.id.btnExit:
				resultCode(RESULT_CODE_SUCCESS);
				return;
			case R.id.controlLock:
				isLock = !isLock;
				controlLock.setImageResource(isLock ? R.drawable.player_icon_lock_s : R.drawable.player_icon_lock);
				// Hiding first clears the title bar and panel; pannelShow then shows only the lock
				// button when locked, or everything when unlocked.
				if (isLock) {
					pannelHidden();
				}
				pannelShow();
				break;
			case R.id.pageBack:
				loadMove(-1);
				break;
			case R.id.pageNext:
				loadMove(1);
				break;
			case R.id.play:
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					util.setImageResource(btnPlay, R.drawable.player_play);
				} else {
					mPlayer.restart();
					util.setImageResource(btnPlay, R.drawable.player_pause);
				}
				break;
			case R.id.playModeBtn:
				// NON_REPLAY -> CONTENT_REPLAY -> CONTENTS_REPLAY -> NON_REPLAY
				playMode = PLAYMODE.values()[(playMode.ordinal() + 1) % PLAYMODE.values().length];
				// Stored at once; example: CONTENTS_REPLAY has ordinal 2, and (2 + 1) % 3 = 0
				// wraps to NON_REPLAY.
				Preferences.setPlayMode(this, playMode);
				setPlayModeResource();
				break;
		}
		// Every other button restarts the 5 s hide countdown.
		setHiddenTimer();
	}

	/**
	 * Closes the previous statistics id, then asks the SDK (downloaded episode) or STATISTICS
	 * (streaming) for the current episode.
	 */
	private void loadPlay() {
		sendStatisticsOut();
		closeOverlay();
		mediaRelease();
		// Clearing playUrl keeps a surface creation during the request from replaying the previous
		// episode.
		playUrl = null;
		isPreview = false;
		// Decided per episode id by the SDK; a downloaded episode's title shows the download label
		// instead of the app name.
		isDownload = getSdk().isDownLoadedData(pageData.getId());
		loadingVisible();

		String status = getString(isDownload ? R.string.strDownLoading : R.string.app_name);
		String title = String.format(getString(R.string.strVideoTitle), status, pageData.getVideoSubTitle(), pageData.getVideoTitle());
		videoInfo.setText(util.getHtmlString(title), BufferType.SPANNABLE);

		if (isDownload) {
			// The SDK's earlier play file is removed before a new path is requested.
			getSdk().elbeVikRemovePlayFile();
			getSdk().elbeVikGetPlayPath(Integer.toString(pageData.getId()), pageData.getVideoKey(), getLoginInfo().getEmail(), onCoreListener);
		} else {
			NetDto dto = new NetDto(NetDto.API.STATISTICS);
			// The request carries the cast connection state and the last statistics id kept by
			// onLoadPlayListener.
			dto.setStatistics(1, pageData.getVideoKey(), getSdk().getDeviceId(), util.getNetworkType(this), getCastManager().isConnected(), util.getLastStatisticsId());
			httpRequest(dto, onLoadPlayListener, false);
		}
	}

	/**
	 * A hidden player (paused) keeps the path until its surface is made again. A streamed episode
	 * with IsPlayAd also asks for its ad.
	 */
	private void startPlay(String url, boolean isDownload) {
		playUrl = url;
		if (mPlayer.getVisibility() == View.VISIBLE) {
			contentPlay();
		}
		// Downloaded episodes never ask for an ad; an encoding failure of the ad query only skips
		// the ad.
		if (!isDownload && pageData.IsPlayAd()) {
			try {
				JalvodexAD adVert = getAdVert();
				adVert.setOnJalvodexAdListener(this);
				adVert.setUrlPath(String.format(AD_URL, adVert.getDescriptionUrl(pageData.getId())));
				adVert.load();
			} catch (UnsupportedEncodingException e) {
				Logger.e("JalvodexAD", e);
			}
		}
	}

	private void contentPlay() {
		// The loading view, which also hides the controls, stays until PREPARED arrives.
		loadingVisible();
		mPlayer.setOnPlayerEventLitener(CONTROL_PLAYER);
		try {
			mPlayer.start(playUrl, isDownload);
		} catch (Exception e) {
			Logger.e("Player Error", e);
			resultCode(RESULT_CODE_FAIL, getString(R.string.strPlayServiceError));
		}
	}

	/**
	 * Moves through the list (wrapping at both ends); a single-mode player has no list.
	 */
	private boolean loadMove(int step) {
		if (isSingleMode || sessionData == null || sessionData.isEmpty()) {
			return false;
		}
		int size = sessionData.size();
		// Example: size 5, pos 0, step -1 gives (0 - 1 + 5) % 5 = 4; adding size keeps the left
		// side non-negative, since Java's % keeps the sign of a negative operand. External videos
		// are stepped over.
		do {
			pos = (pos + step + size) % size;
		} while (sessionData.get(pos).isExternalVideo()); // the current one is never external
		pageData = sessionData.get(pos);
		// A new episode starts from its beginning.
		reqPos = 0;
		loadPlay();
		return true;
	}

	private void onComplete() {
		switch (playMode) {
			case NON_REPLAY:
				resultCode(RESULT_CODE_SUCCESS);
				break;
			case CONTENT_REPLAY:
				// Plays the same episode again from the start, with a new statistics request.
				loadPlay();
				break;
			case CONTENTS_REPLAY:
				// In single mode or without a list loadMove returns false, so the player finishes
				// with 100, as in NON_REPLAY.
				if (!loadMove(1)) {
					resultCode(RESULT_CODE_SUCCESS);
				}
				break;
		}
	}

	private void sendStatisticsOut() {
		if (playerId > 0) {
			NetDto dto = new NetDto(NetDto.API.STATISTICS_OUT);
			dto.setStatisticsOut(playerId);
			// Sent on its own Network with no listener, so nothing here waits for the answer.
			new Network(this).execute(dto);
			// Zeroed so that loadPlay followed by onDestroy sends it only once.
			playerId = 0;
		}
	}

	private void resultCode(int code) {
		resultCode(code, null);
	}

	/**
	 * The listener is detached first, so a completion that follows an error sets no second result.
	 */
	private void resultCode(int code, String msg) {
		Logger.play("RESULT_CODE_" + code);
		Intent intent = new Intent();
		intent.putExtra(MSG, msg);
		setResult(code, intent);
		if (mPlayer != null) {
			mPlayer.setOnPlayerEventLitener(null);
			mediaRelease();
		}
		finish();
	}

	private void mediaRelease() {
		// stop runs only while playing; release runs in every case.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		mPlayer.release();
	}

	private void updateUi() {
		// Paused media leaves the labels and the thumb where they were.
		if (mPlayer.isPlaying()) {
			current.setText(mPlayer.getCurrentPositionString());
			duration.setText(mPlayer.getDurationString());
			if (!isSeekChange) {
				seekBar.setProgress(mPlayer.getCurrentPosition());
			}
		}
	}

	private void setPlayModeResource() {
		switch (playMode) {
			case NON_REPLAY: playModeBtn.setImageResource(R.drawable.btn_norepeat); break;
			case CONTENT_REPLAY: playModeBtn.setImageResource(R.drawable.btn_repeat); break;
			case CONTENTS_REPLAY: playModeBtn.setImageResource(R.drawable.btn_repeat_whole); break;
		}
	}

	private void loadingVisible() {
		// Guarded so an already visible loading view is not set up again and the controls are not
		// hidden a second time.
		if (imgLoad.getVisibility() != View.VISIBLE) {
			imgLoad.setIpType(pageData.getIPPrefix()).loading();
			imgLoad.setVisibility(View.VISIBLE);
			pannelHidden();
		}
	}

	private void loadingHidden() {
		imgLoad.setIpType(pageData.getIPPrefix()).stop();
		imgLoad.setVisibility(View.GONE);
		pannelShow();
	}

	/**
	 * While locked only the lock button shows; while loading only the title bar.
	 */
	private void pannelShow() {
		boolean loading = imgLoad.getVisibility() == View.VISIBLE;
		if (!isLock) {
			navigation.show();
			mPannel.setVisibility(loading ? View.GONE : View.VISIBLE);
		}
		// Locked, the lock button always shows; unlocked, it shows only when not loading.
		controlLock.setVisibility(loading && !isLock ? View.GONE : View.VISIBLE);
		setHiddenTimer();
	}

	private void pannelHidden() {
		navigation.hide();
		mPannel.setVisibility(View.GONE);
		controlLock.setVisibility(View.GONE);
	}

	/** The controls hide again 5 s after the last touch. **/
	private void setHiddenTimer() {
		// Removing first keeps a single pending hide at a time.
		screen.removeCallbacks(hideTask);
		screen.postDelayed(hideTask, 5000);
	}

	private void closeOverlay() {
		if (adOverlay != null) {
			// Closed and taken out of its parent, so a new overlay can take its place.
			adOverlay.close();
			((ViewGroup) adOverlay.getParent()).removeView(adOverlay);
			adOverlay = null;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSeekChange = true;
		// The hide countdown stops while dragging and restarts on release.
		screen.removeCallbacks(hideTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isSeekChange = false;
		setHiddenTimer();
		// Progress is in ms because the seek bar's max is the duration.
		mPlayer.seekTo(seekBar.getProgress());
	}

	/**
	 * An OVERLAY ad is an IMA tag shown over the playing episode for skipTime seconds, in a new
	 * overlay each time (one overlay loads only once). Other ad kinds leave the episode alone.
	 */
	@Override
	public void overLay(JalvodexAD result, String type, int width, int height, int skipTime) {
		if (isFinishing()) {
			return;
		}
		closeOverlay();
		adOverlay = new AdvertOverlay(this);
		// Sized to the ad's width and height, at the bottom centre over the content.
		addContentView(adOverlay, new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		adOverlay.setTagUrl(result.getSlot().url, width, height, skipTime);
		adOverlay.load();
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void loading(JalvodexAD result) {
	}

	@Override
	public void finished(JalvodexAD result) {
	}

	@Override
	public void localVideoPlay(JalvodexAD result, String urlPath, int skipTime, String clickUrl, boolean showBrowser) {
	}

	@Override
	public void overLay(JalvodexAD result, Bitmap adImg, int skipTime, int endime, String clickUrl, boolean showBrowser) {
	}

	@Override
	public void adVertError(String state) {
		// Ad errors are only logged; the episode is not touched.
		Logger.debug(Logger.DEBUG.DEBUG, "ADVERT : " + state);
	}
}
