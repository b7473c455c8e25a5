/*
 * Directs GCM broadcasts received by this receiver to GCMIntentService for handling.
 */
package kr.co.norlanex.elbevik;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver{

	  @Override
	  protected String getGCMIntentServiceClassName(Context context) {
		  return "kr.co.norlanex.elbevik.GCMIntentService";
	  }
}
