/*
 * Keeps one looping background track and a pool of short event sounds in static fields shared by
 * every instance, so a track started on one screen keeps playing when another screen builds its
 * own player. bgmStart picks a track index from the page type and the calling screen's class. When
 * the index is unchanged it resumes the current track; otherwise it releases that track and starts
 * the new one through bgmPlay. bgmpause only pauses after a delayed handler message, and a
 * bgmStart that comes before the message cancels the pause through the shared isBgmStart flag.
 * Event sounds are loaded into the pool once, on first use.
 */
package kr.co.norlanex.elbevik.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import kr.co.norlanex.elbevik.ElbeVikContent;
import kr.co.norlanex.elbevik.ElbeVikKidsLock;
import kr.co.norlanex.elbevik.ElbeVikPopUp;
import kr.co.norlanex.elbevik.ElbeVikSetting;
import kr.co.norlanex.elbevik.ElbeVikWeb;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.util.Logger;

public class BGMPlayer {

    private static SoundPool soundPool;
	
    private static MediaPlayer player;
    private static MediaPlayer bgm;
    /**
     * Index into bgmList of the last chosen track. It starts at -1, and bgmPlay turns any negative
     * value into 0.
     */
    private static int bgmStatus = -1;
    
    /**
     * Track index that a content-list screen switches to, set through setIp. While it is -1, a
     * list screen leaves a track that is already playing alone.
     */
    private static int IP = -1;
    
    public static final int BGM = 0;
    public static final int BGM_PORORO = 1;
    public static final int BGM_TAYO = 2;
    public static final int BGM_CHIRO = 3;
    public static final int BGM_THEME = 4;
    
    private static boolean isBgmStart = false;
    
    private Norlanex.PAGE pageType;
    
    /**
     * Message 0 is sent 1.5 seconds after bgmpause. It pauses the track only if no bgmStart has
     * set isBgmStart back to true in the meantime.
     */
    static Handler bgmHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case 0:
    			if (bgm != null && !isBgmStart) {// 음악 플레이중 일경우 정지
    				bgm.pause();
    			}
    			break;
    		}
    	};
    };
        
    int[] startBgmEvent = new int[] {
            R.raw.main_1, R.raw.main_2, R.raw.main_3, R.raw.main_4, R.raw.main_5 };
    
    int[] bgmList = new int[] {
            R.raw.bgm, R.raw.bgm_pororo, R.raw.bgm_tayo, R.raw.bgm_chiro, R.raw.bgm_theme };
    
    int[] myroom = new int[] {
    		R.raw.myroom_1, R.raw.myroom_2 };
    
    int appStart = R.raw.main_1; // 어플실행시 효과음
    int myRoom = R.raw.myroom; // 마이룸효과음
    /**
     * These hold the sound IDs returned by SoundPool.load and stay 0 until init runs. eventSound
     * compares its type argument against them.
     */
    public static int PORORO = 0; // 뽀로로 이벤트
    public static int TAYO= 0; // 타요 이벤트
    public static int VIDEO_PLAY = 0; // 비디어재생 이벤트
	public static int TOUCH = 0; // 터치 이벤트
	public static int USEDTIMEOUT = 0; // 사용시간초과
	public static int MYROOM = 0; // 마이룸
	public static int APPSTART = 0; // 어플실행
    
    private boolean isFirst = true;
    
    private Context context = null;

    public BGMPlayer(Context context) {
        this.context = context;
        
        // 이벤트 음원 로딩
        init(context);
    }
    
    private static boolean isLockScreen(Context context){
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
    
    @SuppressWarnings("deprecation")
	private static void init(Context context) {
    	// The pool is built only once. Later calls, including the one in every eventSound, reuse
    	// the sounds already loaded.
    	if (soundPool == null) {
	    	soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	    	
	    	PORORO = soundPool.load(context, R.raw.eventpororo, 1);
	    	TAYO = soundPool.load(context, R.raw.eventtayo, 1);
	    	VIDEO_PLAY = soundPool.load(context, R.raw.video_play, 1);
	    	TOUCH = soundPool.load(context, R.raw.touch, 1);
	    	USEDTIMEOUT = soundPool.load(context, R.raw.usetime, 1);
    	}
    }
    
    public void bgmStart(Norlanex.PAGE type) 
	{
    	// This is set before the early returns, so a pending delayed pause is skipped even when
    	// the screen is locked or BGM is disabled.
    	isBgmStart = true;
    	
    	// 자동잠김
    	if (isLockScreen(context)) {
    		Logger.debug(Logger.DEBUG.DEBUG, "SCREEN isLockScreen");
    		return;
    	} else if (!Preferences.isBgmAvailable(context)) {
    		Logger.debug(Logger.DEBUG.DEBUG, "BGM 잠김");
    		bgmstop();
    		return;
    	}
    	
    	if (type == null) {
    		Logger.debug(Logger.DEBUG.DEBUG, "type null");
    		return;
    	}
    	this.pageType = type;
    	
    	// Each branch either resumes or keeps the current track and returns, or sets bgmStatus and
    	// falls through to the restart at the end.
    	if (pageType == Norlanex.PAGE.DOWNLOAD_STATUS_PAGE) // 다운로드 진행상황 페이지
    	{	
    		Logger.debug(Logger.DEBUG.DEBUG, "다운로드 진행상태 페이지");
    		if( BGM_THEME == bgmStatus) {
    			if (!isPlaying()) {
    				bgmstart();
    			}
    			return;
    		} else {
    			bgmStatus = BGM_THEME;
    		}
    	} else if (context instanceof ElbeVikContent) // 영상목록 페이지
    	{
    		Logger.debug(Logger.DEBUG.DEBUG, "영상 목록 페이지");
    		if (BGM_PORORO == bgmStatus || BGM_TAYO == bgmStatus || BGM_CHIRO == bgmStatus) {
    			if (!isPlaying()) {
    				bgmstart();
    			}
    			return;
    		} else if (IP == -1 && isPlaying()){
				return;
			} else 
			{
				bgmStatus = IP;
			}
    	} else if (context instanceof ElbeVikKidsLock) 
		{
    		Logger.debug(Logger.DEBUG.DEBUG, "키즈락 페이지");
    		if (!isPlaying()) {
				bgmstart();
			}
    		return;
		}  else if (context instanceof ElbeVikSetting) 
		{
			Logger.debug(Logger.DEBUG.DEBUG, "세팅페이지");
			if (!isPlaying()) {
				bgmstart();
			}
			return;
		} else if (context instanceof ElbeVikPopUp) 
		{
			Logger.debug(Logger.DEBUG.DEBUG, "팝업페이지");
			if (!isPlaying()) {
				bgmstart();
			}
			return;
		} else if (context instanceof ElbeVikWeb) 
		{
			Logger.debug(Logger.DEBUG.DEBUG, "웹뷰페이지");
			if (!isPlaying()) {
				bgmstart();
			}
			return;
		} else if (context instanceof ExternalWebPlayer) 
		{
			Logger.debug(Logger.DEBUG.DEBUG, "웹뷰페이지");
			bgmstop();
			return;
		} else {
			Logger.debug(Logger.DEBUG.DEBUG, "기타페이지 : [" + bgmStatus + "]");
			
			if (bgmStatus == BGM) {
				if (!isPlaying()) {
    				bgmstart();
    			}
				return;
			} else {
				bgmStatus = BGM;
			}
		}
    	
		// The old player is released before a new one is created, so two tracks never overlap.
		bgmstop();
    	bgmPlay(bgmStatus, new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
    }
    
    public void bgmstart() {
    	// Resumes the existing player if there is one. Otherwise it creates a player for the track
    	// in bgmStatus.
    	if (bgm != null) {
    		Logger.debug(Logger.DEBUG.DEBUG, "플레이어 재생");
        	bgm.start();
    	} else {
    		Logger.debug(Logger.DEBUG.DEBUG, "bgm 플레이어 재생");
    		bgmPlay(bgmStatus, new OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer mp) {
    			}
    		});
    	}
    }
    
    public void bgmpause() {
    	isBgmStart = false;
    	if (bgm != null) {
    		// The pause is deferred rather than done at once. This avoids an audible gap when the
    		// next screen calls bgmStart right away.
    		bgmHandler.sendEmptyMessageDelayed(0, 1500);
    	}
    }
    
    public void bgmstop() {
    	if (bgm != null) {
    		bgm.release();
    		bgm = null;
        }
    }
    
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }     
    
    public static void setIp(int ip) {
		IP = ip;
	}
        
    public static void eventSound(Context context, int type) {
    	init(context);
    	
    	// 자동잠김
    	if (isLockScreen(context)){
    		return;
    	} else if (type == PORORO) {
			return;
		} else if (type == TAYO) {
			return;
		} else if (type == USEDTIMEOUT) {
			return;
		} else {
			soundPool.play(type, 1, 1, 0, 0, 1f);
		}
    }

    public boolean isPlaying() {
    	return bgm != null ? bgm.isPlaying() : false;
    }
    
    public void appStartPlay() {
        // 앱시작시 트는 사운드
    }
    
    public void myroomPlay() {
        // 마이룸시 트는 사운드
    }

    private void play(int res) {
        stop();

        player = MediaPlayer.create(context, res);
        player.start();
    }
    
    private void bgmPlay(int res, OnCompletionListener listner) {
    	bgmstop();
    	
    	// A negative index, such as the initial -1, maps to 0, which is the default track.
    	if (res < 0) {
    		res = 0;
    	}
    	
        int eBgm = bgmList[res];
        if (eBgm != 0 ) {
        	Logger.debug(Logger.DEBUG.JDS, "bgmPlay eBgm : " + eBgm);
        	
        	bgm = MediaPlayer.create(context, eBgm);
        	bgm.setOnCompletionListener(listner);
        	// With looping on, MediaPlayer does not call the completion listener at the end of
        	// each pass, so the empty listeners never react.
        	bgm.setLooping(true);
        	bgm.start();
        } 
    }
    
    // 애플리케이션 종료시 재생되던 bgm을 멈춥니다.
    public void appFinish() {
    	// Releases both the background player and the one-shot player. The shared sound pool stays
    	// loaded.
    	bgmstop();
        stop();
    }
}
