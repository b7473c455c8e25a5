/*
 * Stand-in for the app's cast helper CastUtil (missing from the sources): tells the user, in an
 * error dialog, why a cast call failed.
 */
package kr.co.norlanex.elbevik.chromecast;

import android.content.Context;

import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.utils.Utils;
import kr.co.norlanex.elbevik.global.R;

public class CastUtil {
	public static void handleException(Context context, Exception e) {
		int resourceId;
		if (e instanceof TransientNetworkDisconnectionException) {
			resourceId = R.string.connection_temp_lost;
		} else if (e instanceof NoConnectionException) {
			resourceId = R.string.failed_no_connection;
		} else {
			resourceId = R.string.failed_perform_action;
		}
		Utils.showErrorDialog(context, resourceId);
	}
}
