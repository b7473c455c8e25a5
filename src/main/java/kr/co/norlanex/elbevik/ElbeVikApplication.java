/*
 * Sets up process-wide state at launch: logging, a SysUtil for screen size, the application
 * context, the shared CastInfo with a 0.05 volume step and the cast application id. getCastManager
 * builds one VideoCastManager on first use and reuses it afterwards.
 */
package kr.co.norlanex.elbevik;

import android.app.Application;
import android.content.Context;

import kr.co.norlanex.elbevik.chromecast.VideoCastManager;
import kr.co.norlanex.elbevik.chromecast.player.ElbeVikCastPlayer;
import kr.co.norlanex.elbevik.data.CastInfo;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

public class ElbeVikApplication extends Application {
    private static String APPLICATION_ID; 
	private static VideoCastManager mCastMgr = null;
    private SysUtil util;
    private final double VOLUME_INCREMENT = 0.05;
    private static CastInfo castInfo;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// 디버깅 여부를 설정합니다. 배포버전은 false를 설정합니다.
    	Logger.setLOG(false);
    	
    	Logger.debug(Logger.DEBUG.DEBUG, "####### [ APPLICATION SETTING ] ########");
    	Logger.debug(Logger.DEBUG.DEBUG, "ElbeVikApplication -> onCreate() start");
    	
    	util = new SysUtil(this);
    	
    	mAppContext = this.getApplicationContext();
    	
    	castInfo = CastInfo.getInstance();
    	castInfo.setVolumeIncrement(getApplicationContext(), 0.05F);
	    APPLICATION_ID = getString(R.string.app_id);
    	
    }

    /**
     * Width and height read 0 until onCreate has created util.
     */
    public int getWidth() {
    	return util == null ? 0 : util.getWindowWidth();
    }

    public int getHeight() {
    	return util == null ? 0 : util.getWindowHeight();
    }

	private static Context mAppContext;

	public static CastInfo getCastInfo() {
		return castInfo;
	}

     /**
      * Needs onCreate to have set APPLICATION_ID and castInfo first; each call rebinds the manager
      * to the given context and reapplies the stop-on-disconnect setting from CastInfo.
      */
     public static VideoCastManager getCastManager(Context context) {
         if (mCastMgr == null) {
             mCastMgr = VideoCastManager.initialize(context, APPLICATION_ID,
                     ElbeVikCastPlayer.class, null);
             int flag = 6;
             mCastMgr.enableFeatures(flag);
         }
         mCastMgr.setContext(context);
         mCastMgr.setStopOnDisconnect(castInfo.isDestroyOnExit(context));
         return mCastMgr;
     }

}
