/*
 * Plays one entry of a session list passed in the intent and reports the outcome to the caller
 * through a result code and an optional message. When a surface is created, playCheckProcess runs,
 * then sendStasticsInDownLoad, then downloadPlay, which asks the SDK for a local play path.
 * onCoreListener gives that path to contentPlay, and from then on CONTROL_PLAYER turns player
 * states into control-bar updates. If the video view is GONE, making it VISIBLE with
 * REFRESH_CHECK_PROCESS or STREAM_REFRESH attached holds the next step until the surface exists
 * again. Pausing saves the position in reqPos and hides the view, and resuming shows it again so
 * playback restarts and seeks back.
 */
package kr.co.norlanex.elbevik.offline.player;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.jalvodex.player.VideoPlayer;
import com.jalvodex.player.VideoPlayer.OnPlayerEventLitener;
import com.jalvodex.player.VideoPlayer.STATE;
import com.jalvodex.player.control.JalvodexPannel;
import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask.OnCoreListener;
import com.elbevik.util.PororoSdkLogger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.player.PlayerLoadingView;
import kr.co.norlanex.elbevik.player.ElbeVikPlayer.PLAYMODE;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.Logger.DEBUG;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ElbeVikOfflinePlayer extends ActionBarActivity implements OnClickListener, OnSeekBarChangeListener  {

	/**************************
	 * 
	 * 클래스
	 * 
	 **************************/
	
	private VideoPlayer mPlayer;
	/**
	 * Control panel bound to the player; its visibility decides whether titleShow may hide the
	 * title bar and whether setHiddenTimer arms a task.
	 */
	private JalvodexPannel mPannel;
	/**
	 * Created in onCreate only when PLAY_DATA is present, so it is null on the early-finish path.
	 */
	private SysUtil util = null;
	private ActionBar titleBar;
	private SeekBar seekBar;
	private TextView duration;
	private TextView current;
	private TextView videoInfo;
	
	/**
	 * Its click listener is null until contentPlay sets it, so taps toggle the controls only once
	 * a play path has arrived.
	 */
	private LinearLayout screen;
	
	/**
	 * Its tag holds the Boolean lock state; onCreate sets it to false because isPlayerLock and
	 * setPlayerLock unbox it.
	 */
	private ImageButton controlLock;
	private ImageButton btnExit;
	private ImageButton pageBack; 
	private ImageButton pageNext;
	private ImageButton btnPlay;
	private ImageButton playModeBtn;
	/**
	 * Whether it is shown decides whether loadingVisible restarts the animation and whether
	 * pannelShow reveals the panel.
	 */
	private PlayerLoadingView imgLoad;
	
	/**
	 * At most one pending hide task; setHiddenTimer cancels the old one before it schedules a new
	 * one.
	 */
	private TimerTask timerTask;
	private Timer hiddenTimer;
	private Resources resource;
	private PororoSdkManager sdk;
	private Session pageData;
	/**
	 * Last state seen by CONTROL_PLAYER, used to detect an ERROR_STATE that follows another.
	 */
	private VideoPlayer.STATE isState; 

	/**************************
	 * 
	 * 변수
	 * 
	 **************************/

	private long playerId   = 0;
	/**
	 * Index of pageData in sessionData; onCreate finds it by id and leaves it at 0 when nothing
	 * matches.
	 */
	private int pos         = 0;
	private int seekPos     = 0;
	
	private String userId;
	/**
	 * True while the user drags the seek bar, so updateUi does not move the thumb under the
	 * finger.
	 */
	private boolean isSeekChange = false;
	private ArrayList<Session> sessionData;
	/**
	 * Replaced in onCreate by the value stored in Preferences; at completion it is read again from
	 * the play-mode button tag.
	 */
	private PLAYMODE playMode = PLAYMODE.CONTENTS_REPLAY;
	/**
	 * Position saved by mediaStop and restored on PREPARED; -1 means none, and since only values
	 * above 0 seek, a saved 0 starts from the beginning.
	 */
	private int reqPos = -1;
	
	/**************************
	 * 
	 * 상수
	 * 
	 **************************/
	
	/** MSG **/
	public final static String MSG = "MSG";
	
	/** 페이지 겟파케지 **/
	public final static String PLAY_DATA = "PLAY_DATA";
	
	/** 페이지 데이터 **/
	public final static String PLAY_ARRAY = "PLAY_ARRAY";
	
	/** 유저아이디 **/
	public final static String USERID = "USERID";
	
	/** 재생완료시 성공 결과값 **/
	public final static int RESULT_CODE_SUCCESS  = 100;
	
	/** 재생완료시 실패 결과값 **/
	public final static int RESULT_CODE_FAIL     = 200;

	/**
	 * Sdk 응답
	 */
	private OnCoreListener onCoreListener = new OnCoreListener() {
		// Ignored once the activity is finishing. Only POROROTVPLAY results are handled: errorcode
		// 0 starts playback, and any other code, a null result or malformed JSON ends the activity
		// with RESULT_CODE_FAIL and a message.
		@Override
        public void onSdkResult(ResponseCore core) {
			if(!isFinishing()) {
				Core.SDKAPI api = core.getApiType();
				String result = core.getResult();
				
				PororoSdkLogger.d("SDK_RESULT : " + api.toString() + " | " + core.getResult());
				
				try {
					// Sends a null result into the same catch as malformed JSON, so both produce
					// the generic service-error message.
					if(result == null) throw new JSONException("json is Null");
					switch(api) {
						case POROROTVPLAY: {
							JSONObject json = new JSONObject(result);
							int errorcode = json.getInt("errorcode");
							
							/** 성공 **/
							if (errorcode == 0) {
								// result is reused to hold the local play path, which is passed on
								// with isDownload true.
								result = json.getString("playpath");
								playerId = json.getLong("playerid");
								
								if (mPlayer == null) {
									Logger.play("mPlayer is null");
									String msg = getString(R.string.strPlayServiceError);
									resultCode(RESULT_CODE_FAIL, msg);
								} else {
									Logger.play("DOWNLOAD : " + result);
									try {
										contentPlay(result, true);
									} catch (Exception e) {
										PororoSdkLogger.e("JsonException", e);
										String msg = getString(R.string.strPlayServiceError);
										resultCode(RESULT_CODE_FAIL, msg);
									}
								}
							/** 에러 **/
							} else {
								// 인증실패
								if (errorcode == -2) {
									// A JSON null or the literal text "null" is replaced by the
									// generic service-error message.
									String msg = json.getString("result");
									if("null".equals(msg)) {
										msg = getString(R.string.strPlayServiceError);
									}
									resultCode(RESULT_CODE_FAIL, msg);
								// 스토리지 용량부족
								} else if (errorcode == -9) {
									String msg = getString(R.string.strPlayStorageError);
									resultCode(RESULT_CODE_FAIL, msg);
								} else if (errorcode == -10) {
									// 예외처리 / 파일 쓰기시 디스크에 공간이 부속해서 쓰기 실패
									String msg = getString(R.string.strContentFail);
									resultCode(RESULT_CODE_FAIL, msg);
								} else {
									// Any other nonzero code passes the server's own text to the
									// caller.
									String msg = json.getString("result");
									if("null".equals(msg)) {
										msg = getString(R.string.strPlayServiceError);
									}
									resultCode(RESULT_CODE_FAIL, msg);
								}
							}
						} break;
						default: break;
					}
				} catch (JSONException e) {
					PororoSdkLogger.e("JsonException", e);
					String msg = getString(R.string.strPlayServiceError);
					resultCode(RESULT_CODE_FAIL, msg);
				}
			}
        }
	};
	
	
	/**
	 * 서피스 생성 후 재생 체크
	 */
	private OnPlayerEventLitener REFRESH_CHECK_PROCESS = new OnPlayerEventLitener() {
		
		// Attached when playCheckProcess finds the view GONE. Once the surface is created, it runs
		// playCheckProcess again, which now sees VISIBLE and goes on to request the path.
		@Override
		public void onSurfaceStateChanged(SurfaceHolder holder, STATE type, int format, int width, int height) {
			if (type == STATE.SURFACE_CREATED) {
				playCheckProcess();
			}
		}
		
		@Override
		public void onPlayState(MediaPlayer mp, STATE status) {
		}
		
		@Override
		public void onBufferedUpdated(MediaPlayer mp, STATE status, int percent) {
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};
	
	/**
	 * 서피스 생성 후 다운로드 재생
	 */
	private OnPlayerEventLitener STREAM_REFRESH = new OnPlayerEventLitener() {
		
		@Override
		public void onSurfaceStateChanged(SurfaceHolder holder, STATE type, int format, int width, int height) {
			// Puts CONTROL_PLAYER in place before the path request, so the state callbacks of the
			// coming playback reach the UI handler.
			if (type == STATE.SURFACE_CREATED) {
				mPlayer.setOnPlayerEventLitener(CONTROL_PLAYER);
				sendStasticsInDownLoad();
			}
		}
		
		@Override
		public void onPlayState(MediaPlayer mp, STATE status) {
		}
		
		@Override
		public void onBufferedUpdated(MediaPlayer mp, STATE status, int percent) {
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};
	
	/**
	 * 플레이어 컨트롤
	 */
	private OnPlayerEventLitener CONTROL_PLAYER = new OnPlayerEventLitener() {
		
		@Override
		public void onSurfaceStateChanged(SurfaceHolder holder,	STATE type, int format, int width, int height) {
			// Surface creation restarts the path request, and surface destruction releases the
			// player.
			if (type == STATE.SURFACE_CREATED) {
				Logger.play("OnPlayerEventLitener CONTROL_PLAYER onSurfaceStateChanged start");
				playCheckProcess();
			} else if (type == STATE.SURFACE_DESTROYED) {
				Logger.play("OnPlayerEventLitener CONTROL_PLAYER onSurfaceStateChanged SURFACE_DESTROYED ");
				mediaRelease();
			}
		}
		
		@Override
		public void onPlayState(MediaPlayer mp, STATE status) {
			
			// A second ERROR_STATE in a row ends with RESULT_CODE_FAIL at once, without logging it
			// or recording the state.
			if (isState == STATE.ERROR_STATE && status == STATE.ERROR_STATE) {
				resultCode(RESULT_CODE_FAIL);
				return;
			}
			
			// PLAYHEAD_UPDATED arrives repeatedly during playback, so it is not logged.
			if (status != STATE.PLAYHEAD_UPDATED) {
				Logger.play("STATE_" + status.toString());
				
			}
			setStatus(status);
			switch (status) {
				case PREPARED:
					// Hiding the loading view first lets pannelShow reveal the panel, because
					// pannelShow checks imgLoad.isShown.
					loadingHidden();
					mPlayer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	    			util.setImageResource(btnPlay, R.drawable.player_pause);
	    			
	    			updateUi();
	    			
	    			// For example, pausing at 42000 saves reqPos 42000; the next PREPARED seeks
	    			// there and resets reqPos to -1, so a later item starts from 0.
	    			if (reqPos > 0) {
	    				mPlayer.seekTo(reqPos);
	    				reqPos = -1;
	    			}
	    			
	    			// The seek bar is given the duration as its maximum, so its progress uses the
	    			// same units as getCurrentPosition and seekTo.
	    			seekBar.setMax(mPlayer.getDuration());
	    			try {
						mPlayer.play();
					} catch (Exception e) {
						Logger.e("Player Error", e);
						resultCode(RESULT_CODE_FAIL);
					}
					break;
	    		/// 재생 시작이되면 비디오 스크린 모드로 전환
	    		case VIDEO_PLAY:
	    			mPlayer.videoScreen();
	    			break;
	    		/// Seek - Timeline 변경시, 현재시간 표시, duration표시
	    		case SEEK_COMPLETED: 
	    		case PLAYHEAD_UPDATED:
	    			updateUi();
	    			break;
	    		/// 완료시 플레이어 해제
	    		case VIDEO_COMPLETED:
	    			// The player is released and detached before onComplete, because onComplete
	    			// may start loading another item.
	    			mPlayer.release();
	    			mPlayer.setOnPlayerEventLitener(null);
	    			onComplete();
	    			break;
	    		case ERROR_STATE:
	    			resultCode(RESULT_CODE_FAIL);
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
	
	/**
	 * Set by mediaStop and never cleared, so mediaStart does nothing on the first onResume; the
	 * first playback comes from surface creation through CONTROL_PLAYER.
	 */
	private boolean isStop = false;
	@Override
	protected void onPause() {
		super.onPause();
		Logger.play("status onPause");
		mediaStop();
	}
	
	/**
	 * 미디어 정지
	 */
	private void mediaStop() {
		// The position is saved and the player stopped only while it is playing; a paused player
		// keeps reqPos unchanged.
		isStop = true;
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
	    		Logger.play("PAUSE");
	    		reqPos = mPlayer.getCurrentPosition();
	    		mPlayer.stop();
	    		mPlayer.reset();
			}
    	}
    	
    	if (mPlayer != null) {
    		// Hiding the view is what lets mediaStart tell that a pause happened and wait for a
    		// new surface.
    		mPlayer.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * 미디어 재생
	 */
	private void mediaStart() {
		// After a pause the view is GONE, so STREAM_REFRESH is attached and the view shown; its
		// surface callback then installs CONTROL_PLAYER and requests a fresh path. If the view is
		// still visible, the path is requested directly.
		if (isStop) {
			if (mPlayer.getVisibility() == View.GONE) {
				Logger.play("DEBUG : sendStasticsInStream getVisibility GONE");
				mPlayer.setOnPlayerEventLitener(STREAM_REFRESH);
				mPlayer.setVisibility(View.VISIBLE);
			} else {
				downloadPlay();
			}
		}
	}

	@Override
	protected void onResume() {		
		super.onResume();
		Logger.play("status onResume");
	    overridePendingTransition(R.anim.page_hold, R.anim.page_hold);
	    mediaStart();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops a pending hide task from posting UI work after the activity
		// is destroyed.
		if (hiddenTimer != null) {
			hiddenTimer.cancel();
			hiddenTimer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Once the toolbar exists, back only toggles the controls; the activity then closes
		// through the exit button or a result code.
		if (titleBar == null) {
			super.onBackPressed();
		} else {
			titleShow();
		}
	}
	
	private void titleShow() {
		// While locked, only the lock button is shown; otherwise the title bar is toggled, but it
		// is not hidden while the panel is visible.
		if (isPlayerLock()) {
			controlLock.setVisibility(View.VISIBLE);
			setHiddenTimer();
		} else {
			if (titleBar != null) {
				if (titleBar.isShowing()) {
					if (mPannel != null && mPannel.getVisibility() == View.VISIBLE) {
						return;
					}
					titleBar.hide();
				} else {
					titleBar.show();
				}
			}
			setHiddenTimer();
		}
	}
	
	/**
	 * 
	 * 재생 상태 저장
	 */
	private void setStatus(STATE status) {
		isState = status;
	}
	
	/**
	 * Fills a resource format string; playCheckProcess uses it to build the title from a status,
	 * the subtitle and the title.
	 */
	private String getStringFormat(int res, Object... value) {
		return String.format(resource.getString(res), value);
	}
	
	/**
	 * 
	 * 결과값 리턴 후 종료
	 */
	private void resultCode(int code) {
		// When mPlayer is null, as on the early onCreate failure, no result is set and the caller
		// gets the default RESULT_CANCELED.
		if (mPlayer != null) {
			mPlayer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			setResult(code);
			mediaRelease();
		}
		finish();
	}
	
	/**
	 * 결과값과 메시지 리턴 후 종료
	 */
	private void resultCode(int code, String msg) {
		// Unlike the single-argument form, this always sets the result and attaches the message
		// under MSG.
		Logger.debug(DEBUG.DEBUG, "elbeVikPlayer -> resultCode start");
		Logger.play("RESULT_CODE_" + code);
		Intent intent = new Intent();
	    intent.putExtra(MSG, msg);
	    
	    if (mPlayer != null) {
	    	mPlayer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	    setResult(code, intent);
	    mediaRelease();
	    finish();
	}
	
	/**
	 * 재생 준비 체크
	 */
	private void playCheckProcess() {
		// A GONE view waits for its surface through REFRESH_CHECK_PROCESS; a visible one shows the
		// "downloading" title and goes on to request the path.
		if (mPlayer.getVisibility() == View.GONE) {
			mPlayer.setOnPlayerEventLitener(REFRESH_CHECK_PROCESS);
			mPlayer.setVisibility(View.VISIBLE);
		} else {
			String isStatus = getString(R.string.strDownLoading);
			String strTitle = getStringFormat(R.string.strVideoTitle, isStatus, pageData.getVideoSubTitle(), pageData.getVideoTitle());
			
			if (videoInfo != null) {
				videoInfo.setText(util.getHtmlString(strTitle), BufferType.SPANNABLE);
			}
			
			sendStasticsInDownLoad();
		}
	}
	
	private void sendStasticsInDownLoad() {
		// The same visibility gate as playCheckProcess, but here the waiting listener is
		// STREAM_REFRESH.
		if (mPlayer.getVisibility() == View.GONE) {
			mPlayer.setOnPlayerEventLitener(STREAM_REFRESH);
			mPlayer.setVisibility(View.VISIBLE);
		} else {
			downloadPlay();
		}
	}
	
	private void loadingHidden() {
		imgLoad.setIpType(pageData.getIPPrefix()).stop();
		imgLoad.setVisibility(View.GONE);
		pannelShow();
	}
	
	private boolean controlBarShown() {
		// Title bar visibility is used to stand for the whole control bar when a tap toggles the
		// controls.
		return titleBar.isShowing();
	} 
	
	/**
	 * 
	 * 컨트롤바 UI Update
	 */
	private void updateUi() {
		// Updates only while playing, so the time labels and thumb stay frozen during pause and
		// loading.
		if (mPlayer != null && mPlayer.isPlaying()) {
			seekPos = mPlayer.getCurrentPosition();
			current.setText(mPlayer.getCurrentPositionString());
			duration.setText(mPlayer.getDurationString());
			
			if (!isSeekChange) {
				seekBar.setProgress(seekPos);
			}
		}
	}
	
	/**
	 * 
	 * 재생 완료시 연속재생, 1회재생, 전체반복재생 처리
	 */
	private void onComplete() {
		onComplete(false);
	}
	
	/**
	 * Unless forced, the mode is read from the button tag, which setPlayMode keeps in step with
	 * the field; if the menu was not created, the field value is used.
	 */
	private void onComplete(boolean force_finish) {
		if (playModeBtn != null && !force_finish) {
			playMode = (PLAYMODE) playModeBtn.getTag();
		}
		
		if (force_finish) {
			resultCode(RESULT_CODE_SUCCESS);
		} else {
			switch (playMode) {
				case NON_REPLAY:
					resultCode(RESULT_CODE_SUCCESS);
					break;
				// Repeats the same pageData by requesting a new play path for it.
				case CONTENT_REPLAY:
					loadingVisible();
					playCheckProcess();
					seekPos = 0;
					break;
				case CONTENTS_REPLAY:
					// Moves to the next entry; when loadNext returns false, the activity finishes
					// with RESULT_CODE_SUCCESS.
					if (!loadNext()) {
						resultCode(RESULT_CODE_SUCCESS);
					}
					break;
			}
		}
	}
	
	/**
	 * 
	 * 이전 컨텐츠 재생
	 */
	private boolean loadBack() {
		// Steps back and wraps around. With 3 entries, size is 2, so pos 0 becomes 2. A one-entry
		// list skips the selection and reloads the current item, a preview entry ends with a
		// failure message, and a null list only stops and resets the player.
		if (sessionData != null && pos > -1) {
			int size = sessionData.size() - 1;
			if (size > 0) {
				if (pos != 0) {
					pos -- ;
				} else {
					pos = size;
				}
				
				Session pageData = sessionData.get(pos);
				if (pageData.isPreview()) {
					String msg = getString(R.string.strPlayListNoSupport);
					resultCode(RESULT_CODE_FAIL, msg);
					return false;
				} else {
					this.pageData = pageData;
				}
			}
			return loadPlay();
		} else {
			mPlayer.stop();
    		mPlayer.reset();
		}
		return false;
	}
	
	/**
	 * 
	 * 현재 컨텐츠 재생
	 */
	private boolean loadPlay() {
		// Stopping, resetting and hiding the view sends playCheckProcess down its GONE branch, so
		// the new request waits for a fresh surface. It returns true whenever it is reached.
		loadingVisible();
		if (mPlayer != null) {
			mPlayer.stop();
    		mPlayer.reset();
    		mPlayer.setVisibility(View.GONE);
		}
		
		playCheckProcess();
		seekPos = 0;
		return true;
	}
	
	/**
	 * 
	 * 전체재생 다음 컨텐츠 재생
	 */
	private boolean loadNext() {
		// Steps forward and wraps around. With 3 entries, size is 2, so pos 2 becomes 0; the other
		// cases work as in loadBack.
		if (sessionData != null && pos > -1) {
			int size = sessionData.size() - 1;
			if (size > 0) {
				if (pos < size) {
					pos ++;
				} else {
					pos = 0;
				}
				
				Session pageData = sessionData.get(pos);
				if (pageData.isPreview()) {
					String msg = getString(R.string.strPlayListNoSupport);
					resultCode(RESULT_CODE_FAIL, msg);
					return false;
				} else {
					this.pageData = pageData;
				}
			}
			return loadPlay();
		} else {
			mPlayer.stop();
    		mPlayer.reset();
		}
		return false;
	}
	
	
	
	/**
	 * 
	 * [ 플레이  ] 컨텐츠 재생
	 * 
	 * @param playPath   컨텐츠 재생 경로
	 * @param isDownload 다운로드 재생 여부
	 */
	private void contentPlay(String playPath, boolean isDownload) throws Exception {
		// Taps on the screen and the player begin toggling the controls from this point on.
		screen.setOnClickListener(this);
		mPlayer.setOnClickListener(this);
		
	    loadingVisible();
		
		mPlayer.setOnPlayerEventLitener(CONTROL_PLAYER);
		mPlayer.start(playPath, isDownload);
	}
	
	private void loadingVisible() {
		// Guarded so that repeated calls do not restart the animation; showing the loading view
		// also hides the panel.
		if (!imgLoad.isShown()) {
			imgLoad.setIpType(pageData.getIPPrefix()).loading();
			imgLoad.setVisibility(View.VISIBLE);
			pannelHidden();
		}
	}
	
	/**
	 * 
	 * [ 다운로드 ] 컨텐츠 재생
	 */
	private void downloadPlay() {
		// The previously downloaded content is removed before each new path request.
		sdk.elbeVikRemovePlayFile();	// 이전에 다운로드 된 콘텐츠 삭제
		
		String videoKey  = pageData.getVideoKey();
		String videoId   = Integer.toString(pageData.getId());
		
		// A null or empty user id ends the activity with RESULT_CODE_FAIL and no message.
		if (userId == null || "".equals(userId)) {
			resultCode(RESULT_CODE_FAIL);
		} else {
			sdk.elbeVikGetPlayPath(videoId, videoKey, userId, onCoreListener);
		}
	}
	
	private void mediaRelease() {
		if (mPlayer != null) {
    		// stop and reset run only while the player is playing; release runs whenever a player
    		// exists.
    		if (mPlayer.isPlaying()) {
    			mPlayer.stop();
        		mPlayer.reset();
    		}
			mPlayer.release();
    	}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancelling the hide task keeps the controls on screen while the user drags.
		isSeekChange = true;
		setHiddenTimerCancel();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isSeekChange = false;
		setHiddenTimer();
		// The seek happens only when the user lets go, at the thumb position, in the units set by
		// PREPARED.
		mPlayer.seekTo(seekBar.getProgress());
	}
	
	@Override
	public void onClick(View v) {
		// The cases fall through on purpose. controlLock toggles the lock, then re-arms the timer
		// and falls into the inner switch, where it matches nothing. The four control buttons
		// re-arm the timer and then act in the inner switch. screen, player and btnExit go
		// straight to the inner switch. The panel, which also sends clicks here, matches no case.
		switch (v.getId()) {
			case R.id.controlLock:
				setPlayerLock(v);
			case R.id.pageBack:
			case R.id.play:
			case R.id.pageNext:
			case R.id.playModeBtn:
				setHiddenTimer();
			default:
				switch (v.getId()) {
					case R.id.screen:
					case R.id.player:
						if (controlBarShown()) {
							pannelHidden();
						} else {
							pannelShow();
						}
						break;
					case R.id.pageBack: loadBack(); break;
					case R.id.play: 
						if (mPlayer != null) {
							if (mPlayer.isPlaying()) {
								mPlayer.pause();
								util.setImageResource(btnPlay, R.drawable.player_play);
							} else {
								mPlayer.restart();
								util.setImageResource(btnPlay, R.drawable.player_pause);
							}
						}
						break;
					case R.id.pageNext: loadNext(); break;
					case R.id.btnExit: exit(); break;
					case R.id.playModeBtn: setPlayMode(v); break;
				}
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The exit and play-mode buttons live in the menu action view, so they are null until the
		// menu is created. The mode button tag starts with the current mode.
		boolean res = super.onCreateOptionsMenu(menu);
		
		getMenuInflater().inflate(R.menu.player_right_btn, menu);
		
		MenuItem item = menu.findItem(R.id.action_settings);
		if (titleBar != null && item != null) {
			
			View view = MenuItemCompat.getActionView(item);
			
			btnExit = (ImageButton) view.findViewById(R.id.btnExit);
			btnExit.setOnClickListener(this);
			
			playModeBtn = (ImageButton) view.findViewById(R.id.playModeBtn);
			setPlayModeResource(playModeBtn, playMode);
			playModeBtn.setTag(playMode);
			playModeBtn.setOnClickListener(this);
		}
		
		return res;
	}
	
	private void exit() { 
		// Playback is stopped before the activity finishes with RESULT_CODE_SUCCESS.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
		}
		resultCode(RESULT_CODE_SUCCESS);
	}
	
	private void setPlayMode(View v) {
		// Cycles NON_REPLAY, then CONTENT_REPLAY, then CONTENTS_REPLAY, then back. The new mode is
		// saved to Preferences, which onCreate reads on the next launch.
		PLAYMODE playMode = (PLAYMODE) v.getTag();
		switch (playMode) {
			case NON_REPLAY: this.playMode = PLAYMODE.CONTENT_REPLAY; break;
			case CONTENT_REPLAY: this.playMode = PLAYMODE.CONTENTS_REPLAY; break;
			case CONTENTS_REPLAY: this.playMode = PLAYMODE.NON_REPLAY; break;
		}
		setPlayModeResource(v, this.playMode);
		Preferences.setPlayMode(this, this.playMode);
		v.setTag(this.playMode);
	}
	
	private void setPlayerLock(View view) {
		if (view instanceof ImageButton) {
			ImageButton lockBtn = (ImageButton) view;
			
			// Flips the Boolean tag. Locking hides the panel, and the lock button itself is made
			// visible again at the end.
			boolean isLock = (Boolean) lockBtn.getTag();
			if (!isLock) {
				isLock = true;
			} else {
				isLock = false;
			}
			lockBtn.setTag(isLock);
			
			int res = R.drawable.player_icon_lock;
			if (isLock) {
				res = R.drawable.player_icon_lock_s;
				pannelHidden();
				setHiddenTimer();
			} else {
				pannelShow();
			}
			
			lockBtn.setImageResource(res);
			lockBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void setPlayModeResource(View v, PLAYMODE playMode) {
		if (v instanceof ImageButton) {
			ImageButton playModeBtn = (ImageButton) v;

			switch (playMode) {
				case NON_REPLAY:
					playModeBtn.setImageResource(R.drawable.btn_norepeat);
					break;
				case CONTENT_REPLAY:
					playModeBtn.setImageResource(R.drawable.btn_repeat);
					break;
				case CONTENTS_REPLAY:
					playModeBtn.setImageResource(R.drawable.btn_repeat_whole);
					break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hides the status bar so the video uses the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		pageData = intent.getParcelableExtra(PLAY_DATA);
		sessionData = intent.getParcelableArrayListExtra(PLAY_ARRAY);
		userId = intent.getStringExtra(USERID);
		
		playMode = Preferences.getPlayMode(this);
		
		// Without PLAY_DATA the activity finishes before any views are bound.
		if (pageData == null) {
			resultCode(RESULT_CODE_FAIL);
		} else {
			if (sessionData != null) {
				// The first session whose id matches gives the starting index for next and
				// previous.
				int i = 0;
				for (Session s : sessionData) {
					if (s.getId() == pageData.getId()) {
						pos = i;
						break;
					}
					i ++;
				}
			}
			
			sdk = new PororoSdkManager(this);
			util = new SysUtil(this);
			
			// Read again at the end of setToolbar, once the custom toolbar is installed.
			titleBar = getSupportActionBar();
			resource = getResources();
			
			setContentView(R.layout.layout_player_sdk);
			setToolbar();
			
			screen = (LinearLayout) findViewById(R.id.screen);
			screen.setOnClickListener(null);
			
			controlLock = (ImageButton) findViewById(R.id.controlLock);
			controlLock.setVisibility(View.GONE);
			controlLock.setTag(false);
			
			mPlayer = (VideoPlayer) findViewById(R.id.player);
			// The first surface creation goes through CONTROL_PLAYER and starts the path request.
			mPlayer.setOnPlayerEventLitener(CONTROL_PLAYER);
			mPlayer.setVisibility(View.VISIBLE);
			mPlayer.setExtendMode(false);
			
			mPannel = (JalvodexPannel) findViewById(R.id.panel);
			mPannel.setPlayer(mPlayer);
			seekBar = (SeekBar) findViewById(R.id.timeline);
			seekBar.setOnSeekBarChangeListener(this);
			
			imgLoad  = (PlayerLoadingView) findViewById(R.id.loading);
			imgLoad.setOnPlayerSeekBar(seekBar);
			imgLoad.setIpType(pageData.getIPPrefix()).loading();
			
			duration = (TextView) findViewById(R.id.duration);
			current  = (TextView) findViewById(R.id.current);
			videoInfo = (TextView) findViewById(R.id.videoInfo);
			
			
			pageBack = (ImageButton) findViewById(R.id.pageBack);
			pageNext = (ImageButton) findViewById(R.id.pageNext);
			btnPlay = (ImageButton) findViewById(R.id.play);
			
			pageBack.setOnClickListener(this);
			pageNext.setOnClickListener(this);
			btnPlay.setOnClickListener(this);
			
			mPannel.setOnClickListener(this);
			controlLock.setOnClickListener(this);
			
			// The controls stay hidden until loading ends and loadingHidden reveals them.
			pannelHidden();
		}
	}
	
	private boolean isPlayerLock() {
		if (controlLock != null && (Boolean) controlLock.getTag()) {
			return true;
		}
		return false;
	}
	
	private void setHiddenTimerCancel() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Replaces any pending task. A new one is armed only while the panel or lock button is
	 * visible; after 5000 ms it posts pannelHidden to the UI thread, because TimerTask runs on the
	 * Timer's own thread.
	 */
	private void setHiddenTimer() {

		if (timerTask != null) {
			setHiddenTimerCancel();
		}
		
		if (mPannel.isShown() || controlLock.isShown()) {
			
			timerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pannelHidden();
						}
					});
				}
			};
			
			// One Timer is created lazily and reused for each hide task.
			if (hiddenTimer == null) {
				hiddenTimer = new Timer();
			}
			hiddenTimer.schedule(timerTask, 5000); // delay 5s
		}
	}
	
	private void pannelHidden() {
		// Hides the title bar, panel and lock button together; setHiddenTimer then finds nothing
		// visible and arms no task.
		if (titleBar != null) {
			titleBar.hide();
		}
		mPannel.setVisibility(View.GONE);
		controlLock.setVisibility(View.GONE);
	}
	

	private void pannelShow() {
		// While locked, only the lock button appears. Otherwise the panel and lock button appear
		// only when the loading view is not shown, and are hidden while it is.
		if (isPlayerLock()) {
			controlLock.setVisibility(View.VISIBLE);
			setHiddenTimer();
		} else {
			
			if (titleBar != null) {
				titleBar.show();
			}
			
			if (!imgLoad.isShown()) {
				controlLock.setVisibility(View.VISIBLE);
				mPannel.setVisibility(View.VISIBLE);
			} else {
				controlLock.setVisibility(View.GONE);
				mPannel.setVisibility(View.GONE);
			}
			
			setHiddenTimer();
		}
	}
	
	private void setToolbar() {
		// Adds a custom title view to the layout toolbar, makes that toolbar the action bar, and
		// turns off the default title, logo and home display.
		final LayoutInflater inflater = getLayoutInflater();
		//  set custom view in toolar
        
		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
	    View navigationView = inflater.inflate(R.layout.navigation_title_player, null);
	    navigationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		toolBar.addView(navigationView);
		setSupportActionBar(toolBar);
		final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        
        titleBar = getSupportActionBar();
	}
}
