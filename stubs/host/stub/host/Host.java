/*
 * Stand-in for the part of the Android system that hosts the app (the activity manager and the
 * service/looper scheduling), built on Robolectric. It starts the activities and services that the
 * app asks for, hands results back to the caller, idles the main looper, and keeps intents meant
 * for other apps so a caller can see them. The start class and the tests drive the app through it.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host {
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	/** Intents for other apps (browser, store, KakaoTalk, pickers), oldest first. */
	public final List<Intent> outside = new ArrayList<>();
	/** Activities the app started, by class name, oldest first. */
	public final List<String> started = new ArrayList<>();

	/** The device's media framework: every data source the app hands a MediaPlayer plays for that long. */
	public static void media(int durationMillis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
	}

	/** The device: a mounted SD card with free space, and Wi-Fi. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 10000, 5000, 5000);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 10000, 5000, 5000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 5000);
		network(true);
	}

	/** The active network: Wi-Fi when true, mobile data when false. */
	public static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The dialog on screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Starts an activity as the launcher or another app would, and runs the app until it is still. */
	public Activity launch(Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		open(intent, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (Entry e : stack) list.add(e.controller.get());
		return list;
	}

	/** Runs what is queued on the main looper, then starts, finishes and hands on what the app asked for. */
	public void settle() {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!startRequested() & !runServices() & !closeFinished()) return;
		}
	}

	/** Lets background work (network, downloads) finish: settles until the condition holds or the time is up. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			settle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public <T extends Activity> T waitForActivity(Class<T> cls, long millis) {
		waitFor(() -> cls.isInstance(top()), millis);
		return cls.isInstance(top()) ? cls.cast(top()) : null;
	}

	/** Another app started for a result (picker, camera) answers: the top activity gets the result and comes back. */
	public void answer(Intent request, int resultCode, Intent data) {
		Entry e = stack.get(stack.size() - 1);
		pauseAndStop(e);
		shadowOf(e.controller.get()).receiveResult(request, resultCode, data);
		e.controller.restart().resume();
		settle();
	}

	private void open(Intent intent, int requestCode) {
		Class<? extends Activity> cls = activityClass(intent);
		if (cls == null) {
			outside.add(intent);
			return;
		}
		started.add(cls.getName());
		int flags = intent.getFlags();
		int found = -1;
		for (int i = 0; i < stack.size(); i++) if (stack.get(i).controller.get().getClass() == cls) found = i;
		int keep = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0
				: (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && found >= 0 ? found : stack.size();
		if (keep == found && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			boolean covered = found < stack.size() - 1;
			close(stack.size() - 1, found + 1);
			stack.get(found).controller.newIntent(intent);
			if (covered) stack.get(found).controller.restart().resume();
			return;
		}
		close(stack.size() - 1, keep);
		if (top() != null && !top().isFinishing()) pauseAndStop(stack.get(stack.size() - 1));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(new Entry(controller, requestCode));
		controller.setup();
	}

	private void close(int from, int to) {
		for (int i = from; i >= to; i--) {
			Entry e = stack.remove(i);
			if (!e.controller.get().isDestroyed()) {
				pauseAndStop(e);
				e.controller.destroy();
			}
		}
	}

	/** The user leaves the app with the home key and comes back to the screen on top. */
	public void leaveAndReturn() {
		Entry e = stack.get(stack.size() - 1);
		pauseAndStop(e);
		e.controller.restart().resume();
		settle();
	}

	private void pauseAndStop(Entry e) {
		try {
			// an activity already covered (paused and stopped) is not paused a second time
			if (e.controller.get().isResumed()) e.controller.pause();
			e.controller.stop();
		} catch (RuntimeException ignored) {
			// an activity already paused by its own finish()
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		if (intent.getComponent() == null) return null;
		try {
			Class<?> c = Class.forName(intent.getComponent().getClassName());
			return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private boolean startRequested() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		List<IntentForResult> news = new ArrayList<>();
		IntentForResult next;
		while ((next = app.getNextStartedActivityForResult()) != null) news.add(next);
		app.clearNextStartedActivities();
		Collections.reverse(news);
		for (IntentForResult r : news) open(r.intent, r.requestCode);
		return !news.isEmpty();
	}

	@SuppressWarnings("unchecked")
	private boolean runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean any = false;
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			any = true;
			try {
				Class<?> c = Class.forName(intent.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(c)) {
					Robolectric.buildIntentService((Class<? extends IntentService>) c, intent).create().handleIntent().destroy();
				} else if (Service.class.isAssignableFrom(c)) {
					Robolectric.buildService((Class<? extends Service>) c, intent).create().startCommand(0, 1);
				}
			} catch (ClassNotFoundException | NullPointerException e) {
				outside.add(intent);
			}
		}
		return any;
	}

	private boolean closeFinished() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			Activity a = e.controller.get();
			if (!a.isFinishing() && !a.isDestroyed()) continue;
			any = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (!a.isDestroyed()) {
				pauseAndStop(e);
				e.controller.destroy();
			}
			if (wasTop && !stack.isEmpty()) {
				Entry caller = stack.get(stack.size() - 1);
				if (e.requestCode >= 0) {
					shadowOf(caller.controller.get()).callOnActivityResult(e.requestCode,
							shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (!caller.controller.get().isFinishing()) caller.controller.restart().resume();
			}
		}
		return any;
	}

	/** The visible texts of an activity's window, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	/** The visible texts of the dialog on screen, if any. */
	public static List<String> dialogTexts() {
		List<String> out = new ArrayList<>();
		if (dialog() != null) collect(dialog().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}
}
