package kr.co.norlanex.c2dm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.norlanex.elbevik.ElbeVik;
import kr.co.norlanex.elbevik.global.R;

/**
 * Started with a "msg" extra; wakes and unlocks the screen, then posts that text as a notification
 * that opens ElbeVik.
 */
public class ShowMessage extends Activity {
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		wakeUpAndroid();

		intent = new Intent(ShowMessage.this, ElbeVik.class);

		showNotification(getIntent().getExtras().getString("msg"));
	}

	private void showNotification(String message) {

		int iconResid = R.drawable.ic_launcher;

		long when = System.currentTimeMillis();

		String title = getString(R.string.app_name);

		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) getSystemService(ns);

		Notification notification = null;

		Notification.Builder builder = new Notification.Builder(this);

		builder.setAutoCancel(false);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(iconResid);
		builder.setContentIntent(pIntent);

		notification = builder.build();

		// The app_name resource doubles as the notification id, so each new message replaces the
		// previous one.
		notificationManager.notify(R.string.app_name, notification);
	}

	/**
	 * sound 설정 함수
	 * 
	 * @param context
	 *            the interface to global information about an
	 *            application.
	 */
	public static void onSound(Context context) {
	}

	/**
	 * 화면 활성화 처리함수.
	 */
	private void wakeUpAndroid() {
		// turn on the screen!
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Screen-off timeout in milliseconds, falling back to 15000 (15 s) when the setting is
		// missing.
		int defTimeOut = Settings.System.getInt(this.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 15000);

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				PushWakeLock.releaseCpuLock();
				// The screen may go off again: the activity leaves the lock screen.
				finish();
			}
		};

		Timer timer = new Timer();
		// Runs once, e.g. 30000 ms later for a 30-second screen timeout, and closes this activity.
		timer.schedule(task, defTimeOut);
		PushWakeLock.releaseCpuLock();
	}
}
