/*
 * Receives push messages and registration callbacks from the GCM client library, turns each
 * received message into a status-bar notification, and reports registration changes to a server
 * through an SDK manager. onRegistered and onUnregistered store the context and registration ID in
 * fields before calling the SDK, and onSdkResult later reads those same fields to save or clear
 * preferences and show toasts, so it depends on one of those callbacks having run first. Toasts go
 * through a Handler so they are shown on the thread that created the service. Notifications use
 * the framework builder from API 16 and the support builder below that.
 */
package kr.co.norlanex.elbevik;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;
import com.elbevik.sdk.core.SDKManagerTask;

import java.util.List;

import kr.co.norlanex.c2dm.PushWakeLock;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService implements
		SDKManagerTask.OnCoreListener {

	// Google Api Project number
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Bound to the thread that constructs the service; showToast posts through it so Toast.show
	 * runs there rather than on the thread calling onMessage or onError.
	 */
	Handler handler = new Handler();

	/**
	 * Set only in onRegistered and onUnregistered; onSdkResult reads it for strings, preferences
	 * and toasts.
	 */
	private Context context;
	private SysUtil util;
	private PororoSdkManager sdk;
	/**
	 * Latest ID from onRegistered; written to preferences only once the server confirms
	 * PUSHREGIST.
	 */
	private String registration;

	private class DisplayToast implements Runnable { /* Runnable 인터페이스 */
		String mText;
		Context mContext;

		public DisplayToast(String text, Context context) {
			mText = text;
			mContext = context;
		}

		@Override
		public void run() {
			/* 메인 UI 스레드에서 Toast를 사용할수 있도록 */
			Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Can be called from any thread; the text appears later, when the handler's thread runs the
	 * posted DisplayToast.
	 */
	public void showToast(String text, Context context) {
		handler.post(new DisplayToast(text, context));
	}

	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Starts registration asynchronously; the outcome arrives in onRegistered or onError of this
	 * service.
	 */
	public static void registerID(Context context) {
		Logger.debug(Logger.DEBUG.INFO, "GCMIntentService registerID");
		GCMRegistrar.register(context, SENDER_ID);
	}

	public static void unRegisterID(Context context) {
		Logger.debug(Logger.DEBUG.INFO, "GCMIntentService unRegisterID");
		GCMRegistrar.unregister(context);
	}

	@Override
	protected void onError(Context context, String errorId) {
		String strMsg = context.getString(R.string.strSystemError);
		showToast(strMsg, context);

		Logger.debug(Logger.DEBUG.DEBUG, "ERROR : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String action = intent.getAction();

		// Only the receive action is handled; any other action delivered here is ignored.
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {

			// When the user's alarm preference is off the message is dropped entirely, and no wake
			// lock is taken.
			if (Preferences.isMobileAlram(context)) {

				PushWakeLock.acquireCpuWakeLock(context);

				notifyManager(context, intent);
			}
		}

	}

	/**
	 * Missing title or msg drops the message silently; ticker and the big-style extras are
	 * optional.
	 */
	public void notifyManager(Context context, Intent intent) {

		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		String ticker = intent.getStringExtra("ticker");
		String nIdStr = intent.getStringExtra("nid");
		String pororo = intent.getStringExtra("pororo");

		String bigTitle = intent.getStringExtra("bigtitle");
		String bigMsg = intent.getStringExtra("bigmsg");
		String bigPicture = intent.getStringExtra("bigpicture");

		Logger.debug(Logger.DEBUG.DEBUG, "pororo[" + pororo + "]");

		if (title == null || msg == null)
			return;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// CLEAR_TOP plus request code 0 with FLAG_UPDATE_CURRENT means every notification shares
		// one PendingIntent whose nid and pororo extras are replaced by the newest message's.
		Intent intent1 = new Intent();
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.setClass(this, ElbeVikScheme.class);
		intent1.putExtra("nid", nIdStr);
		intent1.putExtra("pororo", pororo);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent1, PendingIntent.FLAG_UPDATE_CURRENT);

		// Expanded styles are used only from API 16; older devices get a plain compat notification
		// that ignores bigmsg and bigpicture.
		if (Build.VERSION.SDK_INT >= 16) {
			Notification.Builder builder = new Notification.Builder(this);

			builder.setAutoCancel(false);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(msg);
			builder.setSmallIcon(R.drawable.ic_stat_notify);
			builder.setContentIntent(pendingIntent);

			// bigmsg takes precedence: when both bigmsg and bigpicture are non-empty, only the
			// text style is applied.
			if ((bigMsg != null) && !"".equalsIgnoreCase(bigMsg)){
				
				Logger.debug(Logger.DEBUG.DEBUG, "bigMsg[" + bigMsg + "]");
				
				Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(
						builder);
				bigTextStyle.bigText(bigMsg);
				
				if ((bigTitle != null) && !"".equalsIgnoreCase(bigTitle))
					bigTextStyle.setBigContentTitle(bigTitle);
				
			}else if ((bigPicture != null) && !"".equalsIgnoreCase(bigPicture)){
				
				Logger.debug(Logger.DEBUG.DEBUG, "bigPicture[" + bigPicture + "]");
				
				Notification.BigPictureStyle bigImageStyle = new Notification.BigPictureStyle(builder);
				
				if (util == null)
					util = new SysUtil(context);
				
				// The image is fetched into a local file named bigPushImg and decoded within this
				// message's handling, before the notification is posted.
				String bitFile = util.saveHttpImage(bigPicture, "bigPushImg");
				Bitmap bitmap = BitmapFactory.decodeFile(bitFile);
				
				bigImageStyle.bigPicture(bitmap);

				if ((bigTitle != null) && !"".equalsIgnoreCase(bigTitle))
					bigImageStyle.setBigContentTitle(bigTitle);
				
			}
			

			// The fixed id 0 makes each new push replace the previous notification instead of
			// stacking; the compat branch uses the same id.
			notificationManager.notify(0, builder.build());
		} else {

			NotificationCompat.Builder mCompatBuilder = new NotificationCompat.Builder(
					this);

			mCompatBuilder.setAutoCancel(false);
			mCompatBuilder.setTicker(ticker);
			mCompatBuilder.setContentTitle(title);
			mCompatBuilder.setContentText(msg);
			mCompatBuilder.setSmallIcon(R.drawable.ic_stat_notify);
			mCompatBuilder.setContentIntent(pendingIntent);

			notificationManager.notify(0, mCompatBuilder.build());
		}

		// The toast is shown in addition to the notification, only when the app is judged to be in
		// the foreground.
		if (!isAppIsInBackground(context)) {

			showToast(msg, context);

		}
	}

	/**
	 * Returns false when this package is in the foreground. Above API 20 it scans running
	 * processes for one with IMPORTANCE_FOREGROUND whose package list contains this package; older
	 * versions compare the top activity of the most recent task.
	 */
	public static boolean isAppIsInBackground(Context context) {
		Logger.debug(Logger.DEBUG.INFO,
				"notifyManager isAppIsInBackground PackageName : " + context.getPackageName());
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT > 20) {

			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			try {

				// Any exception here, such as an empty task list, falls to the catch below.
				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
				ComponentName componentInfo = taskInfo.get(0).topActivity;
				if (componentInfo.getPackageName()
						.equals(context.getPackageName())) {
					isInBackground = false;
				}

			} catch (Exception e) {
				Logger.debug(Logger.DEBUG.INFO,
						"notifyManager exception : " + e);
				
				// When the task lookup fails, the static Define.appStated flag decides; if it is
				// set the app counts as foreground.
				if(Define.appStated){
					
					Logger.debug(Logger.DEBUG.INFO,
							"notifyManager static 변수 구분");
					
					isInBackground = false;
				}

			}
		}

		return isInBackground;
	}

	/**
	 * Handles the server reply to pushRegist or pushUnRegist. Example:
	 * {"Success":true,"Errors":"","ErrorCode":0} for PUSHREGIST stores the registration and turns
	 * the alarm on.
	 */
	@Override
	public void onSdkResult(ResponseCore response) {
		try {
			String json = response.getResult();
			if (json == null)
				return;

			JSONObject jsonObj = new JSONObject(json);

			boolean isSuccess = jsonObj.getBoolean("Success");
			String msg = jsonObj.getString("Errors");
			int errorCode = jsonObj.getInt("ErrorCode");

			// A nonzero ErrorCode shows a generic error and skips the preference update. Success
			// false shows Errors and also skips it; a JSONException still falls through to the
			// switch.
			if (errorCode != 0) {
				String strMsg = context.getString(R.string.strSystemError);
				showToast(strMsg, context);

				return;
			}

			if (!isSuccess) {
				showToast(msg, context);

				return;
			}

		} catch (JSONException e) {
			Logger.e("SDK RESULT ERROR", e);
		}

		// A null result returned earlier, but a JSON parse failure was only logged, so the switch
		// still runs in that case.
		Core.SDKAPI api = response.getApiType();

		switch (api) {
		case PUSHREGIST: {
			String strMsg = context.getString(R.string.msgpushAlarmRegist);
			// The registration key is persisted only here, after server success, not in
			// onRegistered.
			Preferences.setRegistrationKey(context, registration);
			
			showToast(strMsg, context);
			Preferences.setMobileAlram(context, true);
		}
			break;

		case PUSHUNREGIST: {
			String strMsg = context.getString(R.string.msgpushAlarmUnRegist);

			Preferences.setMobileAlram(context, false);
			// Clearing the alarm flag makes onMessage drop later pushes until registration
			// succeeds again.
			Preferences.setRegistrationKey(context, null);
			showToast(strMsg, context);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Stores context and ID in fields for onSdkResult, then sends the ID to the server; the SDK
	 * manager is created lazily once and reused.
	 */
	@Override
	protected void onRegistered(Context context, String registration) {
		this.context = context;
		this.registration = registration;
		
		if (sdk == null)
			sdk = new PororoSdkManager(context);

		sdk.pushRegist(registration, this);

	}

	/**
	 * Only the context is stored; onSdkResult clears the saved key when the server confirms
	 * PUSHUNREGIST.
	 */
	@Override
	protected void onUnregistered(Context context, String key) {

		this.context = context;

		if (sdk == null)
			sdk = new PororoSdkManager(context);

		sdk.pushUnRegist(this);
	}

}
