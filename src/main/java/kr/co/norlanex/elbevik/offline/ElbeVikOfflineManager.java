/*
 * Tracks the offline playback window and airplane-mode state for the offline screens, and starts
 * the activities that enter or leave them. The window start is a timestamp in a private
 * SharedPreferences file: setTime records it once, clearTime resets it to 0, and isPlayAble
 * compares the current time with it plus one day. A broadcast receiver, registered in onResume and
 * removed in onPause, opens the offline activity when airplane mode turns on, unless the manager
 * was built for the player page.
 */
package kr.co.norlanex.elbevik.offline;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import kr.co.norlanex.elbevik.ElbeVik;
import kr.co.norlanex.elbevik.control.Norlanex;

public class ElbeVikOfflineManager {
	public static final String NAME = "ElbeVik";
	/**
	 * One day in milliseconds (86,400,000), the length of the playback window; it fits in an int
	 * and is widened to long in isPlayAble.
	 */
	private final int MAX = 24*60*60*1000;
	
	private IntentFilter intentFilter;
	/**
	 * Never changed in this class, so the checks that use it depend only on context being
	 * non-null.
	 */
	private boolean ON = true;
	private static String OFFLINE = "OFFLINE";
	
	private Context context;
	
	/**
	 * True only when built for the player page, which keeps the receiver from opening the offline
	 * activity.
	 */
	private boolean isLock = false;
	
	public ElbeVikOfflineManager(Context context){
		intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		
		this.context = context;
	}
	
	public ElbeVikOfflineManager(Context context, Norlanex.PAGE pageType){
		intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		
		this.context = context;
		isLock = (pageType == Norlanex.PAGE.PLAYER) ? true : false;
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isEnabled = isAirplaneModeOn(context);
			if(isEnabled && !isLock){
				moveOfflineActivity(context, null);
			}
		}
		
		@SuppressLint("NewApi")
		public boolean isAirplaneModeOn(Context context) {
			boolean ret = false; 
			
		    // Below API 17 the setting is read from Settings.System, from 17 on from
		    // Settings.Global; a missing value counts as off.
		    if(Build.VERSION.SDK_INT < 17){
		    	ret = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		    }else{
		    	ret = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		    }
		    
		    return ret;
		}
	};
	
	public void clearTime(){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
			
		edit.putLong(OFFLINE, 0);
		edit.commit();
	}
	
	public void setTime(){
		// Writes only when nothing is stored, so the first call fixes the window start until
		// clearTime sets it back to 0.
		if(getTime() == 0){
			SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
				
			edit.putLong(OFFLINE, System.currentTimeMillis());
			edit.commit();
		}
	}
	
	public long getTime(){
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return pref.getLong(OFFLINE, 0);
	}

	public boolean isPlayAble(){
		long now = System.currentTimeMillis();
		long saveTime = getTime();
		

		// With no start stored, saveTime is 0, so now is far past 86,400,000 and play is refused
		// until setTime runs; with a start at T, play is allowed while now is before T plus
		// 86,400,000.
		return ((now) < (saveTime + MAX));
	}
	
	public void onResume(){
		// onResume and onPause must be paired, because unregisterReceiver throws if the receiver
		// is not registered.
		if(context != null && ON)
			context.registerReceiver(receiver, intentFilter);
	}
	
	public void onPause(){
		if(context != null && ON)
			context.unregisterReceiver(receiver);
	}
	
	public void moveOfflineActivity(Context context, String pageData){
		
		Intent intent = new Intent();
		
		intent.setClass(context, ElbeVikOffLine.OFFLINE_ACTIVITY);
		intent.putExtra("PAGE_DATA", pageData);
		
		context.startActivity(intent);
	}
	
	public boolean isAirPlainMode(){

		boolean ret = false;
		String column = null;
		
		if(context != null && ON){
		    
	    	if(Build.VERSION.SDK_INT >= 17){
	    		column = Settings.System.AIRPLANE_MODE_ON;
	    	}else{
	    		column = Settings.System.AIRPLANE_MODE_ON;
	    	}
			
	    	// True only for a stored value of exactly 1; a missing value or a null context gives
	    	// false.
	    	ret = Settings.System.getInt(context.getContentResolver(), column, 0) == 1;
	    }
		
		return ret;
	}
	
	public void moveHomeActivity(String pageData){
		Intent intent = new Intent();
		
		intent.setClass(context, ElbeVik.class);
		// The home activity opens on its intro page; PAGE_DATA is added only when non-null.
		intent.putExtra("PAGE_TYPE", Norlanex.PAGE.INTRO);
		
		if(pageData != null)
			intent.putExtra("PAGE_DATA", pageData);
		
		context.startActivity(intent);
	}
	
}
