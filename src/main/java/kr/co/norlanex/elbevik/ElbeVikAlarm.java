/*
 * Plays the usage timeout sound when an alarm broadcast carries ALARM set to true and the app's
 * own process is in the foreground; otherwise the broadcast is ignored.
 */
package kr.co.norlanex.elbevik;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import kr.co.norlanex.elbevik.player.BGMPlayer;

public class ElbeVikAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	boolean play = intent.getBooleanExtra("ALARM", false);
        if(isAppLoaded(context) && play) {
			BGMPlayer.eventSound(context, BGMPlayer.USEDTIMEOUT);
		}
    }

	/**
	 * Scans running processes for one named like this package and returns true only if it has
	 * foreground importance, stopping at the first such match.
	 */
	private boolean isAppLoaded(Context context) {
		boolean result = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
	    for(ActivityManager.RunningAppProcessInfo rapi : list) {
			if(rapi.processName.equals(context.getPackageName())) {
				if(rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					 result = true;
					 break;
				}
			}
	    }
		return result;
	}
}
