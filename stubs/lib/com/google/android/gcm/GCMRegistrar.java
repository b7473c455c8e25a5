// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm). There is no GCM server: the
// registration id is made here, kept in SharedPreferences, and handed to the app's GCM receiver as the
// REGISTRATION intent the GCM service would send (the receiver names the app's intent service).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Reuses the stored id, or makes and stores a new one, and delivers it as registration_id. */
	public static void register(Context context, String... senderIds) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String regId = prefs.getString(PROPERTY_REG_ID, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		deliver(context, "registration_id", regId);
	}

	/** Forgets the stored id and delivers it as the unregistered extra. */
	public static void unregister(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String regId = prefs.getString(PROPERTY_REG_ID, "");
		prefs.edit().remove(PROPERTY_REG_ID).commit();
		deliver(context, "unregistered", regId);
	}

	private static void deliver(Context context, String extra, String value) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(extra, value);
		// Every receiver of this package declared for REGISTRATION gets the intent and starts the
		// intent service it names.
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				GCMBroadcastReceiver receiver = (GCMBroadcastReceiver) Class.forName(info.activityInfo.name)
						.getDeclaredConstructor().newInstance();
				receiver.onReceive(context, intent);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
