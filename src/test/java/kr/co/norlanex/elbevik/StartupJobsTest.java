/*
 * Robolectric tests of the app's start path, driven through the base class's host and stub server.
 * Server settings and the stored terms flag are set before launching the intro, plainly or through
 * ElbeVikScheme. The tests then wait for the expected screen or dialog and press its buttons.
 * Finally they check which activities started, which intents went to other apps, what the server
 * received and what AppInfo stored.
 */
package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import kr.co.norlanex.elbevik.data.Define;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.share.AppInfo;
import stub.host.Host;

public class StartupJobsTest extends AppTest {
	/** The first record of a kind: the intro's device check and home page request. */
	private Map<String, Object> first(String kind) {
		// get(0) throws when no record of the kind arrived, so a test using this also fails if the
		// request was never sent.
		return server.received(kind).get(0);
	}

	private void press(int buttonId) {
		// Looks the button up in the dialog now showing; with no dialog on screen this throws
		// instead of clicking.
		click(dialog().findViewById(buttonId));
	}

	private ElbeVikSetting versionPage() {
		click(R.id.settingBtn);
		ElbeVikSetting setting = host.waitForActivity(ElbeVikSetting.class, WAIT);
		ListView side = (ListView) setting.findViewById(R.id.setting_list);
		// Index 4 is used as child, position and id, so the list must already have at least five
		// children laid out.
		side.performItemClick(side.getChildAt(4), 4, 4);
		// Runs the main looper so the chosen settings page is shown before the caller looks for
		// its views.
		host.settle();
		return setting;
	}

	@Test
	public void startReachesTheHomeScreen() throws Exception {
		// A 100-byte file is seeded in the external cache; after startup it must be gone from
		// there and present, still 100 bytes, under the external files folder.
		File cached = new File(app().getExternalCacheDir(), "wcd/101_1.mp4");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[100]);
		ElbeVikMain main = home();
		assertFalse(cached.exists());
		assertEquals(100, new File(app().getExternalFilesDir(null), "wcd/101_1.mp4").length());
		assertTrue(Host.texts(main).containsAll(List.of("Snow Day", "Ice Castle", "My Room", "Event page")));
		// subList(0, 4) throws if fewer than four activities started; the order checks intro,
		// terms, manager, then home.
		assertEquals(List.of(ElbeVik.class.getName(), ElbeVikTurms.class.getName(), ElbeVikManager.class.getName(),
				ElbeVikMain.class.getName()), host.started.subList(0, 4));
		assertFalse(new AppInfo(app()).isTermsRequire());
		// The stub server records request fields as strings, so the flag is compared with "false",
		// not a boolean.
		assertEquals("false", first("main").get("isScheme"));
	}

	@Test
	public void aDeviceTheServerRefusesGetsTheNoticeAndTheAppCloses() {
		server.refuseApp();
		launch();
		assertTrue(waitFor(() -> dialogText("This app is not registered.") != null));
		press(R.id.noticeLeft);
		// Null top means every activity finished, not only the notice dialog.
		assertTrue(waitFor(() -> host.top() == null));
		assertFalse(host.started.contains(ElbeVikTurms.class.getName()));
		assertTrue(server.received("main").isEmpty());
	}

	@Test
	public void termsNeedTheTickShowTheAgreementAndCancelClosesTheApp() {
		launch();
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikTurms && shows("Parents manage the account.")));
		// The terms box is still unticked here, so Done gives the notice instead of going on.
		click(R.id.termsDone);
		assertNotNull(dialogText(str(R.string.strTermsNotify)));
		press(R.id.noticeLeft);
		assertTrue(host.top() instanceof ElbeVikTurms);
		click(R.id.detail);
		assertTrue(host.top() instanceof ElbeVikWeb);
		host.top().onBackPressed();
		// Settling lets the host drop the finished web screen and resume the terms screen under
		// it.
		host.settle();
		click(R.id.termsCancel);
		assertTrue(waitFor(() -> host.top() == null));
		// Cancelling leaves the terms requirement set and no home request sent.
		assertTrue(new AppInfo(app()).isTermsRequire());
		assertTrue(server.received("main").isEmpty());
	}

	@Test
	public void optionalUpdateGoesOnWithNoneAndSettingsOffersIt() {
		// Clearing the terms requirement lets the intro skip the terms screen.
		new AppInfo(app()).setTermsRequire(false);
		server.appConfig("Version", 1.5);
		launch();
		assertTrue(waitFor(() -> dialogText(str(R.string.noticeUpdate)) != null));
		// The right button goes on without updating; the flow still reaches home.
		press(R.id.noticeRight);
		reachHome();
		View button = versionPage().findViewById(R.id.btnUpdate);
		assertTrue(button.isShown());
		click(button);
		// The store link is an intent with no activity class in the app, so the host keeps it in
		// outside; the last one is checked.
		assertEquals("market://details?id=kr.co.norlanex.elbevik.global", host.outside.get(host.outside.size() - 1).getDataString());
	}

	@Test
	public void forcedUpdateOpensTheUpdateUriAndTheIntroEnds() {
		new AppInfo(app()).setTermsRequire(false);
		server.appConfig("UpdateRequired", true);
		server.appConfig("Version", 2.0);
		server.appConfig("UpdateUri", "https://store.example/elbevik");
		launch();
		assertTrue(waitFor(() -> dialogText(str(R.string.noticeUpdateForce)) != null));
		// A forced update offers no way on, only the left button.
		assertFalse(dialog().findViewById(R.id.noticeRight).isShown());
		press(R.id.noticeLeft);
		assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
		assertEquals("https://store.example/elbevik", host.outside.get(0).getDataString());
		assertNull(host.top());
		assertTrue(server.received("main").isEmpty());
	}

	@Test
	public void settingsHidesTheUpdateForTheCurrentVersion() {
		home();
		ElbeVikSetting setting = versionPage();
		assertFalse(setting.findViewById(R.id.btnUpdate).isShown());
		assertTrue(setting.findViewById(R.id.btnUpdateTxt).isShown());
	}

	@Test
	public void deepLinkStartsWithTheEventKey() {
		String key = Base64.encodeToString("EV100".getBytes(), Base64.NO_WRAP);
		// setClass is needed because the host opens only intents naming a component; anything else
		// would land in outside.
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("iconixglobal://event?key=" + key)).setClass(app(), ElbeVikScheme.class));
		assertTrue(Host.texts(reachHome()).contains("Snow Day"));
		// The device request carries the Base64-decoded key from the link.
		assertEquals("EV100", first("device").get("key"));
		assertEquals("true", first("main").get("isScheme"));
	}

	@Test
	public void anyOtherUrlStartsTheIntroPlainly() {
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/event?key=abc")).setClass(app(), ElbeVikScheme.class));
		reachHome();
		// A link that is not the app's scheme still starts the intro, with an empty key.
		assertEquals("", first("device").get("key"));
		assertEquals("false", first("main").get("isScheme"));
	}

	@Test
	public void backOnHomeAsksAndOkExitsThroughTheManager() {
		ElbeVikMain main = home();
		main.onBackPressed();
		assertNotNull(dialogText(str(R.string.strExit)));
		// The right button dismisses the exit question and keeps the home screen.
		press(R.id.noticeRight);
		assertTrue(host.top() == main && dialog() == null);
		main.onBackPressed();
		press(R.id.noticeLeft);
		assertTrue(waitFor(() -> host.top() == null));
		// Exiting goes through ElbeVikManager, the last activity started, and clears
		// Define.appStated.
		assertEquals(ElbeVikManager.class.getName(), host.started.get(host.started.size() - 1));
		assertFalse(Define.appStated);
	}
}
