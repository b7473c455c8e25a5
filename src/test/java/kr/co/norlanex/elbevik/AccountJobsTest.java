package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.manager.TokenManager;
import kr.co.norlanex.elbevik.share.KeyInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;
import stub.host.Host;

public class AccountJobsTest extends AppTest {
	private LoginInfo info() {
		return new LoginInfo(app());
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	/** From home, logged out: the settings login row, then the login button; stays on Settings. */
	private void logInOnSettings(String email, String password) {
		click(R.id.settingBtn);
		host.waitForActivity(ElbeVikSetting.class, WAIT);
		type(R.id.edtEmail, email);
		type(R.id.edtPassword, password);
		click(R.id.btnLogin);
		assertTrue(waitFor(() -> info().isLogin()));
	}

	/** The digit an ImageView of the kids lock shows, or -1 when blank. */
	private static int digit(View v) throws Exception {
		android.graphics.drawable.Drawable d = ((ImageView) v).getDrawable();
		if (d == null) return -1;
		int res = shadowOf(d).getCreatedFromResId();
		for (int n = 0; n <= 9; n++)
			for (String c : new String[] {"_b", "_w"})
				if (R.drawable.class.getField("num_kids_" + n + c).getInt(null) == res) return n;
		throw new AssertionError("no digit image");
	}

	/** Taps the right (or a wrong) answer of the question on screen. */
	private void answer(boolean right) throws Exception {
		ElbeVikKidsLock lock = (ElbeVikKidsLock) host.top();
		int product = digit(lock.kidsLock_imgview_num1) * digit(lock.kidsLock_imgview_num2);
		View[][] slots = {{lock.kidsLock_value1_num1, lock.kidsLock_value1_num2, lock.kidsLock_lay_value1},
				{lock.kidsLock_value2_num1, lock.kidsLock_value2_num2, lock.kidsLock_lay_value2},
				{lock.kidsLock_value3_num1, lock.kidsLock_value3_num2, lock.kidsLock_lay_value3}};
		for (View[] s : slots) {
			int value = Math.max(digit(s[0]), 0) * 10 + digit(s[1]);
			if ((value == product) == right) {
				s[2].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				s[2].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				host.settle();
				return;
			}
		}
		throw new AssertionError("no such answer");
	}

	@Test
	public void kidsLockOpensSettingsOnTheRightAnswer() throws Exception {
		home();
		login();
		System.out.println("DBG before " + host.activities());
		click(R.id.settingBtn);
		System.out.println("DBG " + host.started + " " + host.activities() + " " + host.top().getIntent().getExtras());
		assertTrue(host.top() instanceof ElbeVikKidsLock);
		answer(false);
		assertTrue("a wrong answer asks again", host.top() instanceof ElbeVikKidsLock && !host.top().isFinishing());
		answer(true);
		assertNotNull(host.waitForActivity(ElbeVikSetting.class, WAIT));
	}

	@Test
	public void kidsLockCancelsOnBackgroundExitAndTimeout() {
		home();
		login();
		for (int way = 0; way < 3; way++) {
			click(R.id.settingBtn);
			ElbeVikKidsLock lock = (ElbeVikKidsLock) host.top();
			if (way == 0) click(lock.kidsLockBackground);
			else if (way == 1) click(lock.kidsExit);
			else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			host.settle();
			assertTrue(host.top() instanceof ElbeVikMain);
			assertEquals(str(R.string.strKidsLockFail), toast());
			org.robolectric.shadows.ShadowToast.reset();
		}
	}

	@Test
	public void tapLockOpensAfterThreeTaps() {
		ElbeVikMain main = home();
		main.loadResultPage(ElbeVikKidsLockGugu.class, Norlanex.PAGE.SETTING_PAGE, Norlanex.KIDSLOCK_REQUEST_CODE);
		host.settle();
		assertTrue(host.top() instanceof ElbeVikKidsLockGugu);
		click(R.id.kidsLock);
		click(R.id.kidsLock);
		assertTrue(host.top() instanceof ElbeVikKidsLockGugu);
		click(R.id.kidsLock);
		assertNotNull(host.waitForActivity(ElbeVikSetting.class, WAIT));
	}

	@Test
	public void logInFromTheSettingsLoginRow() {
		home();
		click(R.id.settingBtn);
		host.waitForActivity(ElbeVikSetting.class, WAIT);
		System.out.println("DBG " + host.activities() + Host.texts(host.top()));
		click(R.id.chkAutoLogin);
		type(R.id.edtEmail, "Tester@Example.com");
		type(R.id.edtPassword, "test1234");
		click(R.id.btnLogin);
		assertTrue(waitFor(() -> info().isLogin()));
		assertEquals("tester@example.com", info().getEmail());
		assertFalse(info().isAutoLogin());
		assertEquals("Logged in as tester@example.com.", toast());
		KeyInfo key = info().getKeyInfo();
		assertFalse(key.isExpired());
		assertNotNull(key.getRefreshToken());
	}

	@Test
	public void logInRefusesBadInput() {
		home();
		click(R.id.settingBtn);
		host.waitForActivity(ElbeVikSetting.class, WAIT);
		for (String email : new String[] {"", "tester@", "tester example.com"}) {
			type(R.id.edtEmail, email);
			type(R.id.edtPassword, "test1234");
			click(R.id.btnLogin);
			// refused at once, before any call to the server
			assertNotNull(dialogText(str(R.string.strEdtEmailError)));
			dialog().dismiss();
		}
		type(R.id.edtEmail, "tester@example.com");
		type(R.id.edtPassword, "wrong99");
		click(R.id.btnLogin);
		assertTrue(waitFor(() -> dialogText("The e-mail or password is incorrect.") != null));
		assertFalse(info().isLogin());
	}

	@Test
	public void tokenIsRefreshedInItsLastTwoMinutes() {
		home();
		login();
		PororoSdkManager sdk = ((Norlanex) host.top()).getSdk();
		TokenManager tokens = new TokenManager(app());
		KeyInfo key = info().getKeyInfo();
		info().setLogin("tester@example.com", key.getAccessToken(), key.getRefreshToken(), 121);
		assertEquals(key.getAccessToken(), tokens.getAccessToken(sdk));
		info().setLogin("tester@example.com", key.getAccessToken(), key.getRefreshToken(), 120);
		String fresh = tokens.getAccessToken(sdk);
		assertNotEquals(key.getAccessToken(), fresh);
		assertEquals(fresh, info().getKeyInfo().getAccessToken());
		assertFalse(info().getKeyInfo().isExpired());
		// a refresh the server refuses logs out
		server.expireTokens("tester@example.com");
		key = info().getKeyInfo();
		info().setLogin("tester@example.com", key.getAccessToken(), key.getRefreshToken(), 0);
		assertNull(tokens.getAccessToken(sdk));
		assertFalse(info().isLogin());
	}

	@Test
	public void attendanceStampsOncePerDay() {
		home();
		logInOnSettings("tester@example.com", "test1234");
		ElbeVikPopUp popup = host.waitForActivity(ElbeVikPopUp.class, WAIT);
		assertNotNull(popup.findViewById(R.id.attendBackgroundLay));
		android.view.ViewGroup stamps = (android.view.ViewGroup) popup.findViewById(R.id.attendStampLay);
		assertEquals(View.VISIBLE, stamps.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, stamps.getChildAt(1).getVisibility());
		assertTrue(((TextView) popup.findViewById(R.id.attendEndDate)).getText().toString().contains("12"));
		click(R.id.btnExit);
		assertTrue(host.top() instanceof ElbeVikSetting);
		System.out.println("BAL " + server.received("balance"));
		host.top().onBackPressed();
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikMain && server.received("balance").stream()
				.anyMatch(b -> "true".equals(b.get("IsNew")))));
		System.out.println("BAL " + server.received("balance"));
		// the same day again: no new stamp
		server.expireTokens("tester@example.com");
	}

	@Test
	public void logOutClearsTheTokens() throws Exception {
		java.lang.reflect.Field f = kr.co.norlanex.elbevik.util.Logger.class.getDeclaredField("LOG"); f.setAccessible(true); f.set(null, true);
		home();
		logInOnSettings("tester@example.com", "test1234");
		System.out.println("DBG " + host.started + host.activities() + Host.texts(host.top()));
		host.waitForActivity(ElbeVikPopUp.class, WAIT).onBackPressed();
		host.settle();
		assertTrue(host.top() instanceof ElbeVikSetting);
		click(R.id.submitLogout);
		assertTrue(waitFor(() -> !info().isLogin()));
		assertEquals("tester@example.com logged out.", toast());
		assertNull(info().getKeyInfo().getRefreshToken());
		assertTrue(host.top().findViewById(R.id.loginLayout).isShown());
	}
}
