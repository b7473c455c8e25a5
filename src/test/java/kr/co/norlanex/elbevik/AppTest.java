package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.control.DownLoadControl;
import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.manager.PaymentManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import stub.host.Host;
import stub.sdk.ShadowElbeVik;
import stub.sdk.ShadowElbeVikPortal;
import stub.server.StubServer;

/** Runs the app on its host against the stub server: a device with Wi-Fi and a mounted SD card. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final long WAIT = 15000;
	protected StubServer server;
	protected Host host;

	@Before
	public void startHost() {
		server = StubServer.start();
		server.reset();
		ShadowElbeVik.reset();
		ShadowElbeVikPortal.reset();
		newProcess();
		Host.media(3000);
		Host.device();
		host = new Host();
	}

	/** A new app process: no SDK, token manager, download queue or purchase store of an earlier test's. */
	protected static void newProcess() {
		ReflectionHelpers.setStaticField(PororoSdkManager.class, "coreSdk", null);
		for (String f : new String[] {"downLoadQue", "realData", "sdk", "sqlManager", "listener"})
			ReflectionHelpers.setStaticField(DownLoadControl.class, f, null);
		ReflectionHelpers.setStaticField(PaymentManager.class, "sqlManager", null);
		Define.appStated = false;
	}

	@After
	public void stopApp() {
		// the app's background tasks still under way end here, not in the next test
		quiet();
		// its screens close too: process-wide listeners (cast manager consumers) must not outlive the test
		for (Activity a : host.activities()) a.finish();
		host.settle();
	}

	/** Settles until no background task of the app (network, images) is under way. */
	protected void quiet() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		host.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), WAIT);
		host.settle();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app from its launcher. */
	protected Activity launch() {
		return host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), ElbeVik.class));
	}

	/** Starts the app from its launcher and waits for the home screen. */
	protected ElbeVikMain home() {
		launch();
		return reachHome();
	}

	/** After a start: accepts the terms on the first start, closes the server's main popup, waits for the home screen. */
	protected ElbeVikMain reachHome() {
		host.waitFor(() -> host.top() instanceof ElbeVikTurms || host.top() instanceof ElbeVikMain, WAIT);
		if (host.top() instanceof ElbeVikTurms) acceptTerms();
		host.waitFor(() -> host.top() instanceof ElbeVikPopUp
				|| host.top() instanceof ElbeVikMain && Host.texts(host.top()).contains("Snow Day"), WAIT);
		if (host.top() instanceof ElbeVikPopUp) {
			// the server's main popup opens over the home screen: close it as a user would
			host.top().onBackPressed();
			host.settle();
		}
		ElbeVikMain main = host.waitForActivity(ElbeVikMain.class, WAIT);
		assertNotNull("home screen not reached: " + host.started, main);
		quiet(); // the home screen's refresh after the popup
		return main;
	}

	/**
	 * Logs in as tester@example.com through the settings login row of the screen on top (home when none is open), waits
	 * until logged in, closes the attendance popup and goes back to that screen (closing home's main popup).
	 */
	protected void login() {
		if (host.top() == null) home();
		Activity from = host.top();
		click(R.id.settingBtn);
		host.waitForActivity(ElbeVikSetting.class, WAIT);
		((android.widget.EditText) host.top().findViewById(R.id.edtEmail)).setText("tester@example.com");
		((android.widget.EditText) host.top().findViewById(R.id.edtPassword)).setText("test1234");
		click(R.id.btnLogin);
		org.junit.Assert.assertTrue("not logged in", waitFor(() -> new kr.co.norlanex.elbevik.share.LoginInfo(app()).isLogin()));
		waitFor(() -> host.top() instanceof ElbeVikPopUp);
		int mains = server.received("main").size();
		while (host.top() != from && host.top() != null) {
			host.top().onBackPressed();
			host.settle();
		}
		if (from instanceof ElbeVikMain && waitFor(() -> server.received("main").size() > mains)) closeMainPopup();
	}

	/** Home rebuilds itself for a newly logged-in user, with the server's main popup: closes it when it opens. */
	protected void closeMainPopup() {
		if (host.waitFor(() -> host.top() instanceof ElbeVikPopUp, 3000)) {
			host.top().onBackPressed();
			host.settle();
		}
	}

	/** Ticks the terms box and presses Done on the terms screen. */
	protected void acceptTerms() {
		// done counts only once the terms text has come in, as a person reads it first
		waitFor(() -> ((TextView) host.top().findViewById(R.id.termsView)).length() > 0);
		((CheckBox) host.top().findViewById(R.id.termsCheck)).setChecked(true);
		click(R.id.termsDone);
	}

	/** The device gives the top screen's shown player (R.id.player) its surface. */
	protected void surfaceCreated() {
		var holder = shadowOf((SurfaceView) host.top().findViewById(R.id.player)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
	}

	protected boolean waitFor(java.util.function.BooleanSupplier condition) {
		return host.waitFor(condition, WAIT);
	}

	/** The first shown view of the top activity whose text contains the given text. */
	protected View text(String text) {
		return text(host.top().getWindow().getDecorView(), text);
	}

	private static View text(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = text(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected boolean shows(String text) {
		return host.top() != null && text(text) != null;
	}

	/** The dialog on screen (the app's notices and pickers), or null. */
	protected Dialog dialog() {
		return Host.dialog();
	}

	/** The view in the dialog on screen whose text contains the given text, or null. */
	protected View dialogText(String text) {
		return dialog() == null ? null : text(dialog().getWindow().getDecorView(), text);
	}

	/** The text of the last toast the app showed (its own toast view's texts when it has one). */
	protected String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) return null;
		if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
		java.util.List<String> texts = new java.util.ArrayList<>();
		collectTexts(t.getView(), texts);
		return String.join(" ", texts);
	}

	private static void collectTexts(View v, java.util.List<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	protected String str(int id, Object... args) {
		return app().getString(id, args);
	}

	/** Touches a view as a finger does: down, then up. */
	protected void touch(View v) {
		assertNotNull(v);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		host.settle();
	}

	/** The digit a kids-lock image shows (its num_kids_<digit>_* image), 0 for a blank one. */
	protected static int digit(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d == null ? 0 : a.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId()).charAt("num_kids_".length()) - '0';
	}

	/** Touches the right (or a wrong) answer of the kids lock's times-table question on top, read from its digit images. */
	protected void answerKidsLock(boolean right) {
		Activity lock = host.top();
		int product = digit(lock, R.id.kidsLock_num1) * digit(lock, R.id.kidsLock_num2);
		int[][] slots = {{R.id.kidsLock_value1, R.id.kidsLock_value1_num1, R.id.kidsLock_value1_num2},
				{R.id.kidsLock_value2, R.id.kidsLock_value2_num1, R.id.kidsLock_value2_num2},
				{R.id.kidsLock_value3, R.id.kidsLock_value3_num1, R.id.kidsLock_value3_num2}};
		for (int[] slot : slots) {
			if ((digit(lock, slot[1]) * 10 + digit(lock, slot[2]) == product) == right) {
				touch(lock.findViewById(slot[0]));
				return;
			}
		}
		throw new AssertionError("the kids lock shows no such answer");
	}

	/** Waits for the kids lock and passes it as a parent would. */
	protected void passKidsLock() {
		assertNotNull("no kids lock: " + host.started, host.waitForActivity(ElbeVikKidsLock.class, WAIT));
		answerKidsLock(true);
	}

	protected void click(View v) {
		assertNotNull(v);
		v.performClick();
		host.settle();
	}

	protected void click(int id) {
		click(host.top().findViewById(id));
	}
}
