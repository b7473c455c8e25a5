/*
 * Robolectric tests that drive the app's browsing screens through the test host and check what
 * each screen shows or starts. Private helpers walk the view tree of the screen on top
 * (`host.top()`) to find tiles by title, season views by content description and the corner mark
 * of a tile. Web pages are driven by calling their script bridge by reflection, and intents that
 * leave the app are read from `host.outside`. Most tests begin with `home()`, and the ones that
 * need an account call `login()` before touching a tile. `host.settle()` or `waitFor` comes after
 * each action, so the assertions see the queued work done.
 */
package kr.co.norlanex.elbevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.payment.PayMentPlayStore;
import kr.co.norlanex.elbevik.view.Metro;
import kr.co.norlanex.elbevik.view.SeasonLayout;
import stub.host.Host;

/**
 * `TESTER` is the account that `login()` signs in with, so it is the name the greeting toast and
 * the server's ticket and fish records use.
 */
public class BrowsingJobsTest extends AppTest {
	private static final String TESTER = "tester@example.com";

	/** The first view of the top screen that is a T and matches. */
	private <T extends View> T find(Class<T> type, Predicate<T> match) {
		// Searches from the decor view, so dialogs shown in their own windows are not found here.
		return find(host.top().getWindow().getDecorView(), type, match);
	}

	private static <T extends View> T find(View v, Class<T> type, Predicate<T> match) {
		// A depth-first search that checks a view before its children and returns the first hit in
		// child order; it returns null when nothing matches.
		if (type.isInstance(v) && match.test(type.cast(v))) return type.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, match);
			if (found != null) return found;
		}
		return null;
	}

	/** The metro tile showing the given title. */
	private Metro tile(String title) {
		// Tiles with no content yet are skipped, so a half-built screen yields null rather than a
		// `NullPointerException`.
		return find(Metro.class, m -> m.getContent() != null && title.equals(m.getContent().getTitle()));
	}

	/** Waits for a screen of the given class whose tile of the given title is built. */
	private <T extends Activity> T screenWithTile(Class<T> cls, String title) {
		// The failure message carries the list of started screens, which shows where navigation
		// went instead.
		assertTrue(title + " " + host.started, waitFor(() -> cls.isInstance(host.top()) && tile(title) != null));
		return cls.cast(host.top());
	}

	/** The season tile (a SeasonLayout) of the given title. */
	private SeasonLayout season(String title) {
		// `String.valueOf` turns a missing description into "null", so views without one never
		// throw and never match a real title.
		return find(SeasonLayout.class, s -> title.equals(String.valueOf(s.getContentDescription())));
	}

	/** The drawable shown as a tile's corner mark (its lock, preview or download icon). */
	private static int mark(Metro m) {
		for (int i = 0; i < m.getChildCount(); i++) {
			// Only the first `ImageView` child counts, and its drawable's resource id is read from
			// the shadow.
			if (m.getChildAt(i) instanceof ImageView) return shadowOf(((ImageView) m.getChildAt(i)).getDrawable()).getCreatedFromResId();
		}
		// A tile with no `ImageView` child gives 0.
		return 0;
	}

	/** The web page of the screen on top. */
	private WebView web() {
		return (WebView) host.top().findViewById(R.id.webLink);
	}

	/** Calls the page bridge (window.elbevikandroid) of the web page on top as the page's script would. */
	private void page(String method, String... args) {
		// The bridge only exists on the web screen, so any other screen on top fails here with its
		// name.
		assertTrue(String.valueOf(host.top()), host.top() instanceof ElbeVikWeb);
		// The shadow returns the object that the screen registered under this name with
		// `addJavascriptInterface`.
		Object bridge = shadowOf(web()).getJavascriptInterface("elbevikandroid");
		try {
			// Every declared method whose name and argument count match is invoked, so overloads
			// of the same arity would all run.
			for (Method m : bridge.getClass().getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					// The cast makes the strings the call's argument list rather than one array
					// argument.
					m.invoke(bridge, (Object[]) args);
				}
			}
		} catch (ReflectiveOperationException e) {
			// A reflection failure becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
		// The bridge's work is posted to the main looper, so settling runs it before the caller
		// asserts.
		host.settle();
	}

	/** Goes back until the given screen is on top. */
	private void backTo(Class<? extends Activity> cls) {
		// The null check ends the loop when the stack empties, so an absent target screen cannot
		// loop forever.
		while (!cls.isInstance(host.top()) && host.top() != null) {
			host.top().onBackPressed();
			host.settle();
		}
	}

	/** Puts an app on the device with an activity for the given action, category and (optional) scheme. */
	private void install(String pkg, String action, String category, String scheme) {
		// The activity is named `pkg + ".Main"`, and `install("a.b", ...)` registers
		// `a.b/a.b.Main`.
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		// The activity must exist before the package manager accepts a filter for it.
		pm.addActivityIfNotPresent(c);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		// A null scheme leaves the filter without data, which suits launcher filters.
		if (scheme != null) filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(c, filter);
	}

	private Intent lastOutside() {
		// Returns null when nothing has left the app.
		return host.outside.isEmpty() ? null : host.outside.get(host.outside.size() - 1);
	}

	@Test
	public void homeShowsEverySectionWithMusicAndGreetsALoggedInUserOncePerLaunch() {
		ElbeVikMain main = home();
		for (String t : new String[] {"Penguin Pals", "Tiny Trains", "Snow Day", "The Big Race", "Ice Castle", "My Room",
				"Favourites", "Event page", "Welcome coupon", "News", "Family apps", "Downloads"}) {
			assertNotNull(t, tile(t));
		}
		assertTrue(main.getBGMPlayer().isPlaying());
		// Before a login no toast may carry the account name.
		assertFalse(String.valueOf(toast()), String.valueOf(toast()).contains(TESTER));

		login();
		host.top().onBackPressed();
		// Backing out of the login screen raises a dialog, and its left button closes it.
		click(dialog().findViewById(R.id.noticeLeft));
		// Clearing the toasts makes the next check see only the toast from the fresh `home()`.
		ShadowToast.reset();
		main = home();
		assertTrue(String.valueOf(toast()), toast().contains("Logged in as " + TESTER));

		// coming back from another screen refetches the page and rebuilds the tiles, without a new greeting
		ShadowToast.reset();
		Metro before = tile("Event page");
		int mains = server.received("main").size();
		touch(before);
		host.waitForActivity(ElbeVikWeb.class, WAIT);
		host.top().onBackPressed();
		host.settle();
		// A different `Metro` instance proves the tiles were rebuilt, not just shown again.
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikMain && tile("Event page") != null && tile("Event page") != before));
		// Exactly one more "main" request shows that the return refetched the page once.
		assertEquals(mains + 1, server.received("main").size());
		assertNull(toast());
	}

	@Test
	public void serverPopupOpensItsLinkAndTilePopupsShowTheirData() {
		launch();
		acceptTerms();
		ElbeVikPopUp popup = host.waitForActivity(ElbeVikPopUp.class, WAIT);
		assertNotNull(host.started.toString(), popup);
		// its message box and close button show once the image has arrived; its link needs a browser on the device
		assertTrue(waitFor(() -> popup.findViewById(R.id.msgBox).isShown()));
		click(R.id.popupImg);
		// With no browser installed, tapping the image only shows `strSchemeNotify` and sends no
		// intent.
		assertEquals(str(R.string.strSchemeNotify), toast());
		assertTrue(host.outside.isEmpty());
		assertNotNull(host.waitForActivity(ElbeVikMain.class, WAIT));
		// From here, `http` `ACTION_VIEW` intents resolve, so the popups' links can leave the app.
		install("com.example.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");

		// the event tile: its coupon code without hyphens, a copy button and the event link
		touch(tile("Welcome coupon"));
		host.waitForActivity(ElbeVikPopUp.class, WAIT);
		assertTrue(shows("Welcome coupon"));
		assertTrue(shows("WELCOME100"));
		click(R.id.copyTextBtn);
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("WELCOME100", clip.getText().toString());
		assertEquals(str(R.string.strCopy), toast());
		// Clearing first makes `lastOutside()` the intent from this tap.
		host.outside.clear();
		click(R.id.popupImg);
		assertEquals(server.baseUrl() + "/web/event", lastOutside().getDataString());

		// the image tile
		host.waitForActivity(ElbeVikMain.class, WAIT);
		// This clear drops the event link, so a stale entry cannot satisfy the next check.
		host.outside.clear();
		touch(tile("News"));
		ElbeVikPopUp image = host.waitForActivity(ElbeVikPopUp.class, WAIT);
		assertTrue(waitFor(() -> image.findViewById(R.id.msgBox).isShown()));
		click(R.id.popupImg);
		assertEquals(server.baseUrl() + "/web/event", lastOutside().getDataString());
	}

	@Test
	public void bannerOpensItsPage() {
		home();
		touch(host.top().findViewById(R.id.Forums));
		ElbeVikWeb web = host.waitForActivity(ElbeVikWeb.class, WAIT);
		assertNotNull(host.started.toString(), web);
		// The banner's page URL is checked against the server's base address.
		assertEquals(server.baseUrl() + "/Banner/PlayStore", shadowOf(web()).getLastLoadedUrl());
	}

	@Test
	public void characterShowsItsSeasonsAndASeasonItsEpisodesWithMarks() {
		home();
		touch(tile("Penguin Pals"));
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikContent && season("Season 1") != null));
		assertNotNull(season("Season 2"));
		// The right arrow stays hidden for this character's two seasons.
		assertEquals(View.GONE, host.top().findViewById(R.id.rightArrow).getVisibility());

		click(season("Season 1"));
		screenWithTile(ElbeVikContent.class, "Treasure Map");
		assertTrue(shows("Season 1"));
		// A transparent mark means the tile carries no icon; the next lines expect `icon_a_minute`
		// for one tile and the lock for two.
		assertEquals(android.R.color.transparent, mark(tile("Snow Day")));
		assertEquals(android.R.color.transparent, mark(tile("The Big Race")));
		assertEquals(R.drawable.icon_a_minute, mark(tile("Ice Castle")));
		assertEquals(R.drawable.btn_lock, mark(tile("Night Lights")));
		assertEquals(R.drawable.btn_lock, mark(tile("Treasure Map")));

		// a download-only episode can't be streamed: the user is offered its download
		touch(tile("Night Lights"));
		// The lock dialog offers the download instead of playing.
		assertNotNull(dialogText(str(R.string.strContentPlayLock)));
	}

	@Test
	public void aTicketLiftsThePreviewMark() {
		home();
		login();
		// With the ticket granted, Season 2's "Kite Flying" loses its mark.
		server.grantTicket(TESTER, 16);
		touch(tile("Penguin Pals"));
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikContent && season("Season 2") != null));
		click(season("Season 2"));
		screenWithTile(ElbeVikContent.class, "Kite Flying");
		assertEquals(android.R.color.transparent, mark(tile("Kite Flying")));
	}

	@Test
	public void familyAppsOpenAnInstalledAppOrTheStorePage() {
		// Only this package gets a launcher activity, so it counts as installed while "Train
		// Puzzle" does not.
		install("com.example.penguingames", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
		home();
		touch(tile("Family apps"));
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikContent && season("Train Puzzle") != null));

		click(season("Penguin Games"));
		assertNotNull(host.waitForActivity(ElbeVikWeb.class, WAIT));
		// An installed app's page is loaded with `install=true`.
		assertEquals(server.baseUrl() + "/family/1?install=true&market=2", shadowOf(web()).getLastLoadedUrl());
		page("outLink", "app://com.example.penguingames");
		passKidsLock();
		assertEquals("com.example.penguingames", lastOutside().getComponent().getPackageName());
		backTo(ElbeVikContent.class);

		click(season("Train Puzzle"));
		assertNotNull(host.waitForActivity(ElbeVikWeb.class, WAIT));
		assertEquals(server.baseUrl() + "/family/2?install=false&market=2", shadowOf(web()).getLastLoadedUrl());
		page("outLink", "app://com.example.trainpuzzle");
		passKidsLock();
		assertEquals("market://details?id=com.example.trainpuzzle", lastOutside().getDataString());
	}

	@Test
	public void favouritesNeedALoginAndThenListTheUsersEpisodes() {
		home();
		touch(tile("Favourites"));
		// Without a login, favourites open the settings screen.
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikSetting));
		backTo(ElbeVikMain.class);
		login();
		touch(tile("Favourites"));
		screenWithTile(ElbeVikContent.class, "First Trip");
		assertNotNull(tile("Snow Day"));
		assertNotNull(tile("The Big Race"));
		// After login, the list shows the bookmarks title with the user's episodes.
		assertTrue(shows(str(R.string.titleStrBookMark)));
	}

	@Test
	public void myRoomShowsTheProfileAndItsItems() {
		home();
		touch(tile("My Room"));
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikSetting));
		backTo(ElbeVikMain.class);
		login();
		touch(tile("My Room"));
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikContent && shows("Mina's room")));
		// The profile grid must show the name, counts and entries.
		assertTrue(Host.texts(host.top()).containsAll(java.util.Arrays.asList("Mina", "Favourites 3", "Downloads 0",
				"Coupon event", "Event page", "Tiny Trains", "Family apps")));
		AdapterView<?> grid = (AdapterView<?>) host.top().findViewById(R.id.myRoomList);
		// the family apps item opens the family apps page
		int family = 0;
		while (!"Family apps".equals(((kr.co.norlanex.elbevik.share.Info) grid.getItemAtPosition(family)).getTitle())) family++;
		Activity room = host.top();
		// A null view is passed; only the position and id reach the click listener.
		grid.performItemClick(null, family, 0);
		host.settle();
		assertTrue(host.started.toString(), waitFor(() -> host.top() != room && season("Train Puzzle") != null));
		host.top().onBackPressed();
		assertTrue(waitFor(() -> host.top() == room));
		quiet(); // my room refetches and rebuilds itself
		// the download item opens the download list
		AdapterView<?> grid2 = (AdapterView<?>) host.top().findViewById(R.id.myRoomList);
		// Finds the grid child that holds a `TextView` starting with "Downloads", and
		// `indexOfChild` gives its position for the click.
		View downloads = find(View.class, v -> v.getParent() == grid2 && find(v, TextView.class, t -> t.getText().toString().startsWith("Downloads")) != null);
		grid2.performItemClick(downloads, grid2.indexOfChild(downloads), 0);
		host.settle();
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikDownLoad));
	}

	@Test
	public void webPageBridgeActsOnThePagesCodes() {
		home();
		touch(tile("Event page"));
		assertNotNull(host.waitForActivity(ElbeVikWeb.class, WAIT));
		assertEquals(server.baseUrl() + "/web/event", shadowOf(web()).getLastLoadedUrl());

		page("popupMessage", "Hello from the page");
		assertNotNull(dialogText("Hello from the page"));
		// The dialog is dismissed so that later `dialogText` checks do not find it.
		dialog().dismiss();

		page("outLink", "http://example.com/more");
		passKidsLock();
		assertEquals("http://example.com/more", lastOutside().getDataString());

		// subscribing and joining an event need a login
		page("subscription");
		// Without a login, subscribing leads to settings; the same holds for joining an event two
		// lines below.
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikSetting));
		backTo(ElbeVikWeb.class);
		page("participateEvent", "EV100", "10");
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikSetting));
		backTo(ElbeVikWeb.class);

		page("close");
		// "close" ends the web screen and leaves home on top.
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikMain));
	}

	@Test
	public void webPageBridgeOpensTheUsersScreensWhenLoggedIn() {
		home();
		login();
		touch(tile("Event page"));
		assertNotNull(host.waitForActivity(ElbeVikWeb.class, WAIT));
		page("subscription");
		// Logged in, subscribing opens the subscription store.
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof PayMentPlayStore));
		backTo(ElbeVikWeb.class);
		page("couponList");
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikPayMent && shows("WELCOME100")));
		backTo(ElbeVikWeb.class);
		page("mainSync");
		// `mainSync` keeps the web screen on top.
		assertTrue(host.top() instanceof ElbeVikWeb);
		// the profile settings replace the page
		page("profile");
		assertTrue(host.started.toString(), waitFor(() -> host.top() instanceof ElbeVikSetting));
		backTo(ElbeVikMain.class);
	}

	@Test
	public void webEventSpendsFishAndShowsTheServersMessage() {
		home();
		login();
		// 15 fish credited, one join at 10 leaves 5.
		server.creditFish(TESTER, 15);
		touch(tile("Event page"));
		assertNotNull(host.waitForActivity(ElbeVikWeb.class, WAIT));
		page("participateEvent", "EV100", "10");
		assertTrue(waitFor(() -> dialogText("Thank you for joining Spring event.") != null));
		assertEquals(5, server.balance(TESTER));
		dialog().dismiss();

		page("participateEvent", "EV100", "10");
		// A second join is refused by the server, and the balance stays at 5.
		assertTrue(waitFor(() -> dialogText("You have already joined this event.") != null));
		assertEquals(5, server.balance(TESTER));
		dialog().dismiss();

		// a page asking for a fish count that is no number gets an error, and nothing is sent
		page("participateEvent", "EV100", "ten");
		// "ten" is no number, so the app shows `strErrorDefault` instead of sending a request.
		assertEquals(str(R.string.strErrorDefault), toast());
	}
}
