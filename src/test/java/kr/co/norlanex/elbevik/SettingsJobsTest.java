/*
 * Tests for the settings and support screens, reached from the main screen's settings button.
 * Helpers address ListView rows by position: row scrolls the list so the row has a view, tap
 * clicks it, open opens a list page and waits for its first rows. image turns a shown drawable
 * back into its resource name. These checks drive the new badges, notice icons and toolbar button
 * images. The paged notice and help lists load ten entries plus a "more" row, and tapping that row
 * is expected to grow them from 11 to 12.
 */
package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import stub.host.Host;

/** Settings and support: app settings (J36), notices (J37), help (J38) and the inquiry (J39). */
public class SettingsJobsTest extends AppTest {
	/**
	 * NOTICE_ROW and HELP_ROW index the settings side list; MORE_ROW is the "more" entry after
	 * rows 0 to 9 of a paged list.
	 */
	private static final int NOTICE_ROW = 2, HELP_ROW = 3, MORE_ROW = 10;

	@Test
	public void changeAppSettings() {
		home();
		login();
		ElbeVikSetting setting = openSettings();
		assertTrue(Host.texts(setting).containsAll(Arrays.asList(setting.getResources().getStringArray(R.array.SETTING_PROFILE))));
		assertTrue(Host.texts(setting).containsAll(Arrays.asList("Mobile data", "Notifications", "Background music")));

		click(setting.findViewById(R.id.isBGM));
		assertFalse(Preferences.isBgmAvailable(app()));
		// A fresh BGMPlayer is asked, so this check depends on isPlaying reporting playback that
		// no single instance holds.
		assertFalse("music stops", new BGMPlayer(setting).isPlaying());
		click(setting.findViewById(R.id.isBGM));
		assertTrue(Preferences.isBgmAvailable(app()));
		assertTrue("music plays again", new BGMPlayer(setting).isPlaying());

		// The network is reported off before mobile data is ticked; the test then expects the
		// preference on and the change notice dialog shown.
		Host.network(false);
		click(setting.findViewById(R.id.isNetwork));
		assertTrue(Preferences.isNetworkAvailable(app()));
		assertNotNull(dialogText(str(R.string.strNetworkChangeNotice)));
		click(dialogText("Confirm"));

		assertNotNull("push registered at start", Preferences.getRegistrationKey(app()));
		click(setting.findViewById(R.id.isAlarm));
		assertTrue(waitFor(() -> Preferences.getRegistrationKey(app()) == null));
		assertEquals(str(R.string.msgpushAlarmUnRegist), toast());
		assertFalse(Preferences.isMobileAlram(app()));
	}

	@Test
	public void readNotices() {
		// With 9 seen and the newest notice at 12, rows 0 to 2 are expected to show icon_new and
		// row 3 icon_default; opening the list stores 12.
		Preferences.setNid(app(), 9); // this device has seen the notices up to id 9
		ElbeVikMain main = home();
		assertEquals("setting_btn_new", image(main.findViewById(R.id.settingBtn)));
		click(R.id.settingBtn);
		ElbeVikSetting setting = host.waitForActivity(ElbeVikSetting.class, WAIT);
		ListView side = (ListView) setting.findViewById(R.id.setting_list);
		assertTrue("new badge on the notice row", row(side, NOTICE_ROW).findViewById(R.id.setting_new).isShown());

		ListView notices = open(side, NOTICE_ROW);
		assertEquals("10 notices and more", 11, notices.getCount());
		assertEquals(Arrays.asList("icon_new", "icon_new", "icon_new", "icon_default"),
				Arrays.asList(image(row(notices, 0).findViewById(R.id.noticeNew)), image(row(notices, 1).findViewById(R.id.noticeNew)),
						image(row(notices, 2).findViewById(R.id.noticeNew)), image(row(notices, 3).findViewById(R.id.noticeNew))));
		assertEquals("newest seen", 12, Preferences.getNid(app()));
		// Checks the subtitle of each of the ten loaded rows: "1.0" for Update, "New" for Tiny
		// Trains, "Event" for Attendance and an empty string for the rest.
		for (int i = 0; i < MORE_ROW; i++) {
			String title = title(notices, i), sub = ((TextView) row(notices, i).findViewById(R.id.noticeDate)).getText().toString();
			assertEquals(title, title.equals("Update") ? "1.0" : title.equals("Tiny Trains") ? "New" : title.equals("Attendance") ? "Event" : "", sub);
		}
		assertFalse(row(side, NOTICE_ROW).findViewById(R.id.setting_new).isShown());

		tap(notices, 1);
		assertTrue(shows("Support is closed on holidays."));
		tap(notices, MORE_ROW);
		// The count goes from 11 to 12: the "more" row gives way to the last two notices.
		assertTrue("the last two notices, no more row", waitFor(() -> notices.getCount() == 12));
		assertEquals("Welcome", title(notices, 11));

		setting.onBackPressed();
		host.settle();
		quiet();
		// Once every notice is seen, the main screen's button goes back from setting_btn_new to
		// setting_btn.
		assertEquals("setting_btn", image(host.top().findViewById(R.id.settingBtn)));
	}

	@Test
	public void readHelpThenSendInquiry() {
		home();
		login();
		ElbeVikSetting setting = openSettings();
		ListView help = open((ListView) setting.findViewById(R.id.setting_list), HELP_ROW);
		assertEquals("10 answers and more", 11, help.getCount());
		tap(help, 0);
		assertTrue(shows("Untick Background music under Settings, General."));
		tap(help, MORE_ROW);
		assertTrue(waitFor(() -> help.getCount() == 12));
		assertEquals("How do I log in?", title(help, 11));

		click(setting.findViewById(R.id.btnInquiry));
		Activity inquiry = host.top();
		assertTrue(inquiry instanceof ElbeVikSetting && inquiry != setting);
		assertEquals("tester@example.com", ((EditText) inquiry.findViewById(R.id.emailName)).getText().toString());
		assertTrue(shows(str(R.string.setting_device_name, android.os.Build.VERSION.RELEASE, android.os.Build.MODEL)));

		// Submitting with an empty question must show the error dialog and send nothing to the
		// server.
		click(R.id.btnIquirySubmit);
		assertNotNull("an empty question is refused", dialogText(str(R.string.setting_help_errorDetail)));
		click(dialogText("Confirm"));
		quiet();
		assertTrue(server.received("question").isEmpty());

		((EditText) inquiry.findViewById(R.id.questionInfo)).setText("No sound & picture = black?");
		// The text holds "&" and "=", so the test checks that it reaches the server unchanged.
		click(R.id.btnIquirySubmit);
		assertTrue(waitFor(() -> dialogText(str(R.string.setting_help_complete)) != null));
		List<Map<String, Object>> sent = server.received("question");
		assertEquals(1, sent.size());
		assertEquals("tester@example.com", sent.get(0).get("Email"));
		assertEquals("No sound & picture = black?", sent.get(0).get("Question"));
		assertEquals("no downloads", "0", sent.get(0).get("UFE"));
		// HFP and UUID are only required to be non-empty; their values are not checked.
		assertTrue(((String) sent.get(0).get("HFP")).length() > 0 && ((String) sent.get(0).get("UUID")).length() > 0);
		click(dialogText("Confirm"));
		assertTrue("the inquiry screen closes", inquiry.isFinishing() || inquiry.isDestroyed());
		assertEquals(setting, host.top());
	}

	/** Taps a row of the settings side list and waits for its list page's first answer. */
	private ListView open(ListView side, int pos) {
		tap(side, pos);
		// Both the notice and the help pages use the same noticeList id, so one helper serves
		// both.
		ListView list = (ListView) host.top().findViewById(R.id.noticeList);
		assertTrue(waitFor(() -> list.getCount() > 0));
		return list;
	}

	/** The view of a list row, scrolled into sight. */
	private View row(ListView list, int pos) {
		list.setSelection(pos);
		host.settle();
		// A ListView holds child views only for visible rows, so the child index is the position
		// minus the first visible one: position 10 with row 4 on top is child 6.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private String title(ListView list, int pos) {
		return ((TextView) row(list, pos).findViewById(R.id.noticeTitle)).getText().toString();
	}

	private void tap(ListView list, int pos) {
		// The position doubles as the item id, which the list pages are expected to tolerate.
		list.performItemClick(row(list, pos), pos, pos);
		host.settle();
	}

	/** The name of the drawable an image view shows. */
	private static String image(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// Null when the view shows no drawable; otherwise the shadow's source resource id gives a
		// name such as "icon_new".
		return d == null ? null : v.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}

	/** Presses the toolbar's settings button and passes the kids lock as a parent would. */
	private ElbeVikSetting openSettings() {
		click(R.id.settingBtn);
		// The kids lock comes up after the button press and must be passed before the settings
		// activity appears.
		passKidsLock();
		return host.waitForActivity(ElbeVikSetting.class, WAIT);
	}

}
