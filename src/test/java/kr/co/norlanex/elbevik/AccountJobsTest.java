/*
 * Robolectric tests that drive the account flows through the real screens against the stub server:
 * the kids lock, log-in and its input checks, token refresh, the daily attendance popup, log-out,
 * web sign-up, password finding, account and profile edits, and log-out on refused authorization.
 * Each test starts from home() or settingsLoggedIn() and moves with clicks on the top activity,
 * then waits on LoginInfo, toasts, dialogs or the requests the server recorded. Helpers that read
 * the top screen, such as type(), text() and open(), must run after the wanted activity has come
 * up, or findViewById returns another screen's view or null.
 */
package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elbevik.bean.ResponseCore;
import com.elbevik.sdk.core.Core;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DeviceAuthorityErrorManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.manager.TokenManager;
import kr.co.norlanex.elbevik.network.NetDto;
import kr.co.norlanex.elbevik.share.KeyInfo;
import kr.co.norlanex.elbevik.share.LoginInfo;

public class AccountJobsTest extends AppTest {
	/**
	 * A new LoginInfo on each call, so every waitFor poll reads the stored login state again
	 * through the application context.
	 */
	private LoginInfo info() {
		return new LoginInfo(app());
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	/** From home, logged out: the settings button opens the login row. */
	private ElbeVikSetting loginRow() {
		// This goes straight to Settings only when logged out; logged in, the same button opens
		// the kids lock first, as kidsLockOpensSettingsOnTheRightAnswer shows.
		click(R.id.settingBtn);
		return host.waitForActivity(ElbeVikSetting.class, WAIT);
	}

	/** Fills the login row and presses log in. */
	private void logIn(String email, String password) {
		type(R.id.edtEmail, email);
		type(R.id.edtPassword, password);
		click(R.id.btnLogin);
		// Waits only for the login flag; the attendance popup that may follow is left for the
		// caller.
		assertTrue(waitFor(() -> info().isLogin()));
	}

	@Test
	public void kidsLockOpensSettingsOnTheRightAnswer() {
		home();
		login();
		click(R.id.settingBtn);
		assertTrue(host.top() instanceof ElbeVikKidsLock);
		// A wrong answer is any slot whose two digits don't form the product of the question's
		// digits.
		answerKidsLock(false);
		assertTrue("a wrong answer asks again", host.top() instanceof ElbeVikKidsLock && !host.top().isFinishing());
		answerKidsLock(true);
		assertNotNull(host.waitForActivity(ElbeVikSetting.class, WAIT));
	}

	@Test
	public void kidsLockCancelsOnBackgroundExitAndTimeout() {
		home();
		login();
		// Way 0 taps the dim background, way 1 the exit button, way 2 lets ten seconds pass so the
		// lock times out; each must fall back to home with the fail toast.
		for (int way = 0; way < 3; way++) {
			click(R.id.settingBtn);
			ElbeVikKidsLock lock = (ElbeVikKidsLock) host.top();
			if (way == 0) click(lock.kidsLockBackground);
			else if (way == 1) click(lock.kidsExit);
			else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			host.settle();
			assertTrue(host.top() instanceof ElbeVikMain);
			assertEquals(str(R.string.strKidsLockFail), toast());
			// Clears the toast so the next round's check can't pass on this round's message.
			ShadowToast.reset();
		}
	}

	@Test
	public void tapLockOpensAfterThreeTaps() {
		ElbeVikMain main = home();
		// The tap lock is started directly with the kids-lock request code, aimed at the settings
		// page.
		main.loadResultPage(ElbeVikKidsLockGugu.class, Norlanex.PAGE.SETTING_PAGE, Norlanex.KIDSLOCK_REQUEST_CODE);
		host.settle();
		assertTrue(host.top() instanceof ElbeVikKidsLockGugu);
		click(R.id.kidsLock);
		click(R.id.kidsLock);
		// Two taps still leave the lock up; only the third opens Settings.
		assertTrue(host.top() instanceof ElbeVikKidsLockGugu);
		click(R.id.kidsLock);
		assertNotNull(host.waitForActivity(ElbeVikSetting.class, WAIT));
	}

	@Test
	public void logInFromTheSettingsLoginRow() {
		home();
		loginRow();
		// The box starts ticked on this row, so one click leaves auto-login off, as the assert
		// below expects.
		click(R.id.chkAutoLogin);
		logIn("Tester@Example.com", "test1234");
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
		loginRow();
		// Empty, domain-less and space-instead-of-at addresses all fail the same email check.
		for (String email : new String[] {"", "tester@", "tester example.com"}) {
			type(R.id.edtEmail, email);
			type(R.id.edtPassword, "test1234");
			click(R.id.btnLogin);
			// refused at once, before any call to the server
			assertNotNull(dialogText(str(R.string.strEdtEmailError)));
			dialog().dismiss();
		}
		type(R.id.edtEmail, "tester@example.com");
		// A well-formed address with a wrong password reaches the server, and its message comes
		// back in a dialog.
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
		// The last argument is the token's remaining lifetime; 121 keeps the current token, while
		// 120 below must trigger a refresh, putting the boundary at two minutes.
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
		// With the server's tokens expired, a lifetime of 0 forces a refresh that fails, so
		// getAccessToken returns null and the user is logged out.
		info().setLogin("tester@example.com", key.getAccessToken(), key.getRefreshToken(), 0);
		assertNull(tokens.getAccessToken(sdk));
		assertFalse(info().isLogin());
	}

	@Test
	public void attendanceStampsOncePerDay() {
		home();
		loginRow();
		logIn("tester@example.com", "test1234");
		ElbeVikPopUp popup = host.waitForActivity(ElbeVikPopUp.class, WAIT);
		// The first log-in of the day opens the attendance popup: the first stamp is shown and the
		// second is still hidden.
		ViewGroup stamps = (ViewGroup) popup.findViewById(R.id.attendStampLay);
		assertEquals(View.VISIBLE, stamps.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, stamps.getChildAt(1).getVisibility());
		// the day's stamp animates once the popup shows, without holding up the screen
		assertTrue(shadowOf(stamps.getChildAt(0)).getAnimations().isEmpty());
		// The stamp's animation starts only after the popup is on screen, so the clock is advanced
		// 1.5 seconds before checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(shadowOf(stamps.getChildAt(0)).getAnimations().isEmpty());
		assertTrue(((TextView) popup.findViewById(R.id.attendEndDate)).getText().toString().contains("31"));
		// No balance request has yet carried IsNew=true; that flag is expected only after the
		// popup is closed.
		assertFalse(server.received("balance").stream().anyMatch(b -> "true".equals(b.get("IsNew"))));
		click(R.id.btnExit);
		assertTrue(host.top() instanceof ElbeVikSetting);
		// the same day again: no new stamp
		click(R.id.submitLogout);
		assertTrue(waitFor(() -> !info().isLogin()));
		logIn("tester@example.com", "test1234");
		// A second log-in on the same day must not bring the popup back within three seconds.
		assertFalse(host.waitFor(() -> host.top() instanceof ElbeVikPopUp, 3000));
		// the closed popup makes the next balance request (the store's fish count) say so
		host.top().onBackPressed();
		host.settle();
		closeMainPopup();
		click(R.id.storeBtn);
		// The store sits behind the kids lock; once it is passed, the store's balance request must
		// carry IsNew=true.
		passKidsLock();
		assertTrue(waitFor(() -> server.received("balance").stream().anyMatch(b -> "true".equals(b.get("IsNew")))));
	}

	@Test
	public void logOutClearsTheTokens() {
		home();
		loginRow();
		logIn("tester@example.com", "test1234");
		host.waitForActivity(ElbeVikPopUp.class, WAIT).onBackPressed();
		host.settle();
		assertTrue(host.top() instanceof ElbeVikSetting);
		click(R.id.submitLogout);
		assertTrue(waitFor(() -> !info().isLogin()));
		assertEquals("tester@example.com logged out.", toast());
		// Log-out drops the refresh token and shows the login row again.
		assertNull(info().getKeyInfo().getRefreshToken());
		assertTrue(host.top().findViewById(R.id.loginLayout).isShown());
	}

	/** Logs in on the settings login row and closes the attendance popup; stays on Settings. */
	private Activity settingsLoggedIn(String email, String password) {
		home();
		loginRow();
		logIn(email, password);
		// The attendance popup always follows a fresh log-in here, so it is closed to land back on
		// Settings.
		host.waitForActivity(ElbeVikPopUp.class, WAIT).onBackPressed();
		host.settle();
		return host.top();
	}

	/** Opens a settings page from the row's button and waits for it. */
	private void open(int button) {
		// The current screen is kept because the page opened is also an ElbeVikSetting; the wait
		// needs a different instance on top.
		Activity from = host.top();
		click(button);
		assertTrue(waitFor(() -> host.top() != from && host.top() instanceof ElbeVikSetting));
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** Calls the sign-up page's bridge as the page's script would. */
	private void bridge(Object bridge, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// Looks up a public method taking as many Strings as given, so "close" takes none and
		// "login" takes two.
		Method m = bridge.getClass().getMethod(name, types);
		// setAccessible lets the reflective call through even if the bridge's class is not public.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		// Settles so the work the bridge call posts to the main thread has run before the caller
		// checks.
		host.settle();
	}

	private Object signUpPage() {
		click(R.id.btnNewLogin);
		ElbeVikWeb web = host.waitForActivity(ElbeVikWeb.class, WAIT);
		WebView page = (WebView) web.findViewById(R.id.webLogin);
		// The sign-up page must be the Member/Join page, and its bridge is the script interface
		// named "elbevikandroid".
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/Member/Join?"));
		return shadowOf(page).getJavascriptInterface("elbevikandroid");
	}

	private int get(String path) throws Exception {
		// A plain GET on the stub server returning only the status code, used below to see whether
		// a profile image exists.
		return ((HttpURLConnection) new URL(server.baseUrl() + path).openConnection()).getResponseCode();
	}

	@Test
	public void webSignUpLogsInTheNewAccount() throws Exception {
		home();
		ElbeVikSetting settings = loginRow();
		// The bridge's close returns to the same Settings instance, not a new one.
		bridge(signUpPage(), "close");
		assertEquals(settings, host.top());
		Object bridge = signUpPage();
		// the page's form goes to /Member/JoinSubmit, whose answer hands the account's tokens to the bridge
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/Member/JoinSubmit").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("email=kid%40example.com&password=kid12345".getBytes());
		String html = new String(c.getInputStream().readAllBytes());
		// Takes the two quoted arguments of the page's login('…', '…') call; the second group is
		// greedy, reaching the last "');".
		Matcher m = Pattern.compile("login\\('([^']*)', '(.*)'\\);").matcher(html);
		assertTrue(m.find());
		// Undoes the script escaping in the second argument, so it\'s becomes it's and \\ becomes
		// a single backslash.
		bridge(bridge, "login", m.group(1), m.group(2).replace("\\'", "'").replace("\\\\", "\\"));
		assertTrue(waitFor(() -> info().isLogin()));
		assertEquals("kid@example.com", info().getEmail());
		// An account made through web sign-up is logged in with auto-login on.
		assertTrue(info().isAutoLogin());
		bridge(bridge, "profile");
		assertTrue(waitFor(() -> host.top() != settings && host.top() instanceof ElbeVikSetting));
		assertNotNull(host.top().findViewById(R.id.profileName));
	}

	@Test
	public void findPasswordSendsTheMail() {
		home();
		loginRow();
		open(R.id.btnFindPassword);
		TextView notice = (TextView) host.top().findViewById(R.id.noticeTxt);
		type(R.id.edtEmail, "nobody@example.com");
		// The find-password page reuses the row button's id for its own send button.
		click(R.id.btnFindPassword);
		assertTrue(waitFor(() -> notice.getText().toString().equals("This e-mail is not registered.")));
		type(R.id.edtEmail, "tester@example.com");
		click(R.id.btnFindPassword);
		assertTrue(waitFor(() -> notice.getText().toString().equals(str(R.string.strCompleteFindEmail))));
		// The server recorded one mail to the given address.
		assertEquals("tester@example.com", server.received("mail").get(0).get("to"));
	}

	@Test
	public void accountModifyConfirmsTheMailAndChangesThePassword() {
		settingsLoggedIn("new@example.com", "test5678");
		open(R.id.memeberModify);
		assertEquals("new@example.com", text(R.id.txtEmail));
		// This account's email is unconfirmed, so the confirm prompt is shown; sending the
		// certificate mail hides the button.
		assertTrue(host.top().findViewById(R.id.emailConfirmTxt).isShown());
		click(R.id.emailConfirm);
		assertTrue(waitFor(() -> dialogText(str(R.string.strCompleteEmail)) != null));
		assertEquals("cert", server.received("mail").get(0).get("kind"));
		assertFalse(host.top().findViewById(R.id.emailConfirm).isShown());
		dialog().dismiss();
		type(R.id.edtPassword, "test5678");
		type(R.id.edtPasswordRenew, "newpass1");
		type(R.id.edtPasswordConf, "newpass1");
		click(R.id.btnPasswordChange);
		assertTrue(waitFor(() -> dialogText(str(R.string.strResetPasswordSuccess)) != null));
		// A successful change clears the new-password field.
		assertEquals("", text(R.id.edtPasswordRenew));
		dialog().dismiss();
		// the new password logs in
		host.top().onBackPressed();
		host.settle();
		click(R.id.submitLogout);
		assertTrue(waitFor(() -> !info().isLogin()));
		// Logging in with the new password proves the change reached the server.
		logIn("new@example.com", "newpass1");
	}

	@Test
	public void passwordChangeChecksLengthAndConfirmation() {
		settingsLoggedIn("tester@example.com", "test1234");
		open(R.id.memeberModify);
		// A 5-character current password and a 16-character new one fail the length check, while 8
		// characters pass; mismatched confirmation has its own message; a wrong current password
		// is refused by the server.
		String[][] cases = {{"test1", "newpass1", "newpass1", str(R.string.strEdtPasswordError)},
				{"test1234", "newpass1newpass1", "newpass1newpass1", str(R.string.strEdtPasswordError)},
				{"test1234", "newpass1", "newpass2", str(R.string.strEdtRenewPasswordError)},
				{"wrong1234", "newpass1", "newpass1", "The current password is incorrect."}};
		for (String[] c : cases) {
			type(R.id.edtPassword, c[0]);
			type(R.id.edtPasswordRenew, c[1]);
			type(R.id.edtPasswordConf, c[2]);
			click(R.id.btnPasswordChange);
			assertTrue(c[3], waitFor(() -> dialogText(c[3]) != null));
			dialog().dismiss();
		}
	}

	@Test
	public void profileIsSavedAndReadBack() throws Exception {
		settingsLoggedIn("tester@example.com", "test1234");
		open(R.id.profileModify);
		String[] sex = app().getResources().getStringArray(R.array.SEX_TYPE);
		// The stub profile loads asynchronously: name Mina, family name Test, born 2012-03-05,
		// second sex entry.
		assertTrue(waitFor(() -> text(R.id.profileName).equals("Mina")));
		assertEquals("Test 2012 03 05 " + sex[1], text(R.id.profileNameFirst) + " " + text(R.id.edtYear) + " "
				+ text(R.id.edtMonth) + " " + text(R.id.edtDay) + " " + text(R.id.sexType));
		type(R.id.profileNameFirst, "Kim");
		type(R.id.profileName, "Juno");
		type(R.id.roomName, "Juno's room");
		click(R.id.birthDate);
		DatePickerDialog date = (DatePickerDialog) dialog();
		// DatePicker months are zero-based, so 5 is June and shows as "06".
		date.updateDate(2013, 5, 9);
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		click(R.id.sexType);
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		// Entry 1 of the photo menu picks from the album.
		photoMenu(1);
		// the gallery app writes the picked picture where the app asked
		Intent pick = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		assertEquals("image/*", pick.getType());
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the test image to the output path the app passed in the pick intent, then answers
		// RESULT_OK with no data.
		Files.write(new File(out.getPath()).toPath(), getClass().getResourceAsStream("/stub/img/tile.png").readAllBytes());
		host.answer(pick, Activity.RESULT_OK, null);
		click(R.id.btnProfileComplete);
		assertTrue(waitFor(() -> dialogText(str(R.string.strProfileComplete)) != null));
		// The saved picture is served as profile image id 1.
		assertEquals(200, get("/api/Image/Profile?id=1"));
		dialog().dismiss();
		host.top().onBackPressed();
		host.settle();
		open(R.id.profileModify);
		assertTrue(waitFor(() -> text(R.id.profileName).equals("Juno")));
		assertEquals("Kim Juno's room 2013 06 09 " + sex[0], text(R.id.profileNameFirst) + " " + text(R.id.roomName) + " "
				+ text(R.id.edtYear) + " " + text(R.id.edtMonth) + " " + text(R.id.edtDay) + " " + text(R.id.sexType));
		// delete the photo
		photoMenu(2);
		click(R.id.btnProfileComplete);
		assertTrue(waitFor(() -> dialogText(str(R.string.strProfileComplete)) != null));
		// After deleting the photo and saving, the image is gone from the server.
		assertEquals(404, get("/api/Image/Profile?id=1"));
	}

	/** Taps the photo and picks an entry of its menu (0 camera, 1 album, 2 delete). */
	private void photoMenu(int item) {
		View photo = host.top().findViewById(R.id.photoEdit);
		// The photo takes raw touch events, down then up at the origin, rather than performClick.
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		host.settle();
		shadowOf((AlertDialog) dialog()).clickOnItem(item);
		host.settle();
	}

	@Test
	public void expiredAuthorizationLogsOutToHome() {
		settingsLoggedIn("tester@example.com", "test1234");
		// Tokens are expired on the server only; the next call made by opening the account page
		// gets refused and logs out to home.
		server.expireTokens("tester@example.com");
		click(R.id.memeberModify);
		assertTrue(waitFor(() -> !info().isLogin() && host.top() instanceof ElbeVikMain));
		assertEquals("tester@example.com logged out.", toast());
	}

	@Test
	public void error401AndDeniedMessageLogOut() {
		home();
		login();
		KeyInfo key = info().getKeyInfo();
		DeviceAuthorityErrorManager gate = DeviceAuthorityErrorManager.getInstance();
		NetDto dto = new NetDto(NetDto.API.BALBANCE);
		// A successful result with IsAuth true is not handled by the gate, which returns false and
		// keeps the user logged in.
		dto.setResultMsg("{\"Success\":true,\"ErrorCode\":0,\"AuthInfo\":{\"IsAuth\":true},\"Result\":{\"Balance\":0}}");
		assertFalse(gate.onNetworkResult(dto));
		assertTrue(info().isLogin());
		dto.setResultMsg("{\"Message\":\"Authorization has been denied for this request.\"}");
		// The "Authorization has been denied" message is handled: the gate returns true and logs
		// out.
		assertTrue(gate.onNetworkResult(dto));
		host.settle();
		assertFalse(info().isLogin());
		assertEquals("tester@example.com logged out.", toast());
		// Logs back in with a one-hour lifetime so the SDK path below can be checked on its own.
		info().setLogin("tester@example.com", key.getAccessToken(), key.getRefreshToken(), 3600);
		ResponseCore core = new ResponseCore();
		core.setApiType(Core.SDKAPI.BALANCE);
		// A failed SDK balance result with ErrorCode 401 also logs out and returns to home.
		core.setResult("{\"Success\":false,\"ErrorCode\":401,\"Errors\":\"\"}");
		gate.onSdkResult(core);
		host.settle();
		assertFalse(info().isLogin());
		assertTrue(host.top() instanceof ElbeVikMain);
	}
}
