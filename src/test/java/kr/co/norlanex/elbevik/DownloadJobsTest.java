/*
 * Robolectric tests for downloading episodes and watching them online and offline, driven through
 * the app's tiles, the download list screen and the server's download gate. `editMode` reaches
 * season 1 and turns on edit mode, so a tile touch then starts, refuses or offers to delete a
 * download, depending on its corner icon. Progress and state are checked through the tile's icon,
 * the row texts, the SQLite queue via `SqlManager.findVideoId` and the file size in the SDK
 * folder. `holdDownloads(true)` freezes a transfer halfway so queued and paused states can be
 * seen, and `downloaded` sets up a finished file beforehand. The offline tests switch airplane
 * mode in both settings tables before touching.
 */
package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvodex.player.VideoPlayer;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.manager.DownLoadManager;
import kr.co.norlanex.elbevik.manager.PororoSdkManager;
import kr.co.norlanex.elbevik.manager.SqlManager;
import kr.co.norlanex.elbevik.offline.ElbeVikOffLine;
import kr.co.norlanex.elbevik.offline.player.ElbeVikOfflinePlayer;
import kr.co.norlanex.elbevik.player.ElbeVikPlayer;
import kr.co.norlanex.elbevik.share.Content;
import kr.co.norlanex.elbevik.view.Metro;
import stub.host.Host;

public class DownloadJobsTest extends AppTest {
	/**
	 * `USER` is the account used by every SQLite lookup and by the file names built in `file(id)`.
	 */
	static final String USER = "tester@example.com";
	/**
	 * `CLIP` is the byte size that a complete download must reach.
	 */
	static final int CLIP = 2918;
	/** What a row shows for half the clip (the adapter counts in hundreds of bytes). */
	static final String HALF = (CLIP / 2 / 100 * 100) / (CLIP / 100) + "%";

	@Test
	public void downloadAFreeEpisode() {
		editMode(true);
		Metro tile = tile(c -> c.getId() == 104);
		assertEquals(R.drawable.btn_download, icon(tile));
		// Holding the transfer keeps the queued state visible for the checks below.
		server.holdDownloads(true);
		touch(tile);
		assertNotNull(dialogText(str(R.string.strDownLoadStart)));
		// While the transfer is held, the queue row for 104 exists, and `findVideoId` gives 1.
		assertEquals(1, new SqlManager(app()).findVideoId(104, USER));
		assertEquals(R.drawable.btn_download_impossible, icon(tile));
		server.holdDownloads(false);
		assertTrue(waitFor(() -> icon(tile) == R.drawable.btn_delete));
		assertEquals(CLIP, file(104).length());
		// Once the file is complete, the queue row is gone.
		assertEquals(0, new SqlManager(app()).findVideoId(104, USER));
	}

	@Test
	public void paidDownloadNeedsFish() {
		editMode(true);
		Metro tile = tile(c -> c.getId() == 107);
		touch(tile);
		// 40 fish to download, none in the account: refused
		assertTrue(waitFor(() -> dialogText("You do not have enough") != null));
		assertEquals("40", ((android.widget.TextView) dialog().findViewById(R.id.fishNeedTxt)).getText().toString());
		click(dialog().findViewById(R.id.noticeRight));
		// Declining leaves no queue row.
		assertEquals(0, new SqlManager(app()).findVideoId(107, USER));
		server.creditFish(USER, 50);
		touch(tile);
		assertTrue(waitFor(() -> dialogText("Download Treasure Map for 40 fish?") != null));
		click(dialog().findViewById(R.id.noticeLeft));
		assertTrue(waitFor(() -> dialogText("Purchase complete.") != null));
		assertTrue(waitFor(() -> icon(tile) == R.drawable.btn_delete));
		// 50 fish credited minus the 40-fish price leaves 10.
		assertEquals(10, server.balance(USER));
		assertEquals(CLIP, file(107).length());
	}

	@Test
	public void mobileDataWithDataUseOffRefusesDownloads() {
		editMode(true);
		// With `Host.network(false)`, the touch is refused before any queue row or file is made.
		Host.network(false);
		touch(tile(c -> c.getId() == 104));
		assertNotNull(dialogText(str(R.string.strNetworkDisableNotice)));
		assertEquals(0, new SqlManager(app()).findVideoId(104, USER));
		assertFalse(file(104).exists());
	}

	@Test
	public void watchDownloadedEpisodes() {
		home();
		login();
		touch(tile(c -> c.getItemType() == 11));
		// Before anything is downloaded, the item-type-11 tile shows `strPlayListError`.
		assertTrue(waitFor(() -> dialogText(str(R.string.strPlayListError)) != null));
		// The refused screen is finished so that the next touch starts from home.
		host.top().finish();
		downloaded(104);
		touch(tile(c -> c.getItemType() == 11));
		assertTrue(host.top() instanceof ElbeVikDownLoad);
		touch(tile(c -> c.getId() == 104 && "Night Lights".equals(c.getTitle())));
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikPlayer));
		// Playing writes a `play_104.mp4` copy of full length into the SDK folder.
		assertTrue(waitFor(() -> sdkFile("play_104.mp4").length() == CLIP));
	}

	@Test
	public void deleteADownload() {
		home();
		login();
		downloaded(104);
		editMode(false);
		Metro tile = tile(c -> c.getId() == 104);
		assertEquals(R.drawable.btn_delete, icon(tile));
		touch(tile);
		assertNotNull(dialogText("Delete Night Lights?"));
		click(dialog().findViewById(R.id.noticeLeft));
		assertFalse(file(104).exists());
		assertEquals(0, new PororoSdkManager(app()).getFileListSize(USER));
		assertTrue(waitFor(() -> icon(tile) == R.drawable.btn_download));
	}

	@Test
	public void pauseAndResumeTheQueueAcrossARestart() {
		editMode(true);
		server.holdDownloads(true);
		touch(tile(c -> c.getId() == 104));
		click(dialog().findViewById(R.id.noticeLeft));
		ElbeVikDownLoad page = host.waitForActivity(ElbeVikDownLoad.class, WAIT);
		assertNotNull(page);
		// Each poll advances the looper 500 ms, so the row's percent and state text refresh while
		// the transfer is held at half.
		assertTrue(rows(() -> shows("Night Lights") && shows(HALF) && shows("Downloading")));
		click(text(str(R.string.strDownLoadStop)));
		server.holdDownloads(false);
		// Paused before release, the row keeps "Paused" and the half percent.
		assertTrue(waitFor(() -> shows("Paused") && shows(HALF)));
		// The file is partial: longer than 0 bytes but shorter than `CLIP`.
		assertTrue(file(104).length() > 0 && file(104).length() < CLIP);
		// the app is closed while paused; at the next start the queue comes back from SQLite
		for (Activity a : host.activities()) a.finish();
		host.settle();
		newProcess();
		host = new Host();
		// No login here; the queued row from SQLite still marks the tile as downloading.
		editMode(false);
		Metro tile = tile(c -> c.getId() == 104);
		assertEquals(R.drawable.btn_download_impossible, icon(tile));
		touch(tile);
		assertNotNull(dialogText(str(R.string.strIsDownLoading)));
		click(dialog().findViewById(R.id.noticeLeft));
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikDownLoad && shows("Night Lights") && shows("Waiting")));
		// Resume runs the queued transfer to the end, and the list empties once the file is
		// complete.
		click(text(str(R.string.strDownLoadRecv)));
		assertTrue(waitFor(() -> ((ListView) host.top().findViewById(R.id.download_list)).getCount() == 0));
		assertEquals(CLIP, file(104).length());
		assertEquals(0, new SqlManager(app()).findVideoId(104, USER));
	}

	@Test
	public void cancelRemovesTheRowTheSqliteRowAndTheFile() {
		editMode(true);
		server.holdDownloads(true);
		touch(tile(c -> c.getId() == 104));
		click(dialog().findViewById(R.id.noticeLeft));
		// `rows` keeps refreshing until the row shows half progress, so the cancel button exists.
		assertTrue(rows(() -> host.top() instanceof ElbeVikDownLoad && shows(HALF)));
		ListView list = (ListView) host.top().findViewById(R.id.download_list);
		click(list.getChildAt(0).findViewById(R.id.downLoadBtn));
		assertNotNull(dialogText(str(R.string.strDownLoadCancelNotify)));
		server.holdDownloads(false);
		// Cancellation finishes on the released transfer: the file is deleted, and no download is
		// running.
		assertTrue(waitFor(() -> !file(104).exists() && !DownLoadManager.isDownLoading()));
		assertEquals(0, list.getCount());
		assertEquals(0, new SqlManager(app()).findVideoId(104, USER));
	}

	@Test
	public void offlineScreensListAndPlayDownloads() {
		downloaded(104);
		// in airplane mode the launcher opens the offline screens
		airplaneMode(1);
		launch();
		Activity offline = host.waitForActivity(ElbeVikOffLine.class, WAIT);
		click(R.id.nextBtn);
		click(R.id.nextBtn);
		// no stored e-mail: the user confirms it
		((EditText) offline.findViewById(R.id.edtEmail)).setText("not-an-email");
		click(R.id.confirmBtn);
		assertNotNull(dialogText(str(R.string.strEdtEmailError)));
		dialog().dismiss();
		((EditText) offline.findViewById(R.id.edtEmail)).setText(USER);
		click(R.id.confirmBtn);
		// The `OFFLINE` preference holds the offline window's start in milliseconds; it must be
		// within a minute of now.
		long start = app().getSharedPreferences("ElbeVik", 0).getLong("OFFLINE", 0);
		assertTrue(Math.abs(System.currentTimeMillis() - start) < 60000);
		Metro tile = tile(c -> c.getId() == 104);
		assertTrue(shows(str(R.string.titleDownLoadList)));
		// out of airplane mode the list refuses to play; in it, home is refused
		airplaneMode(0);
		touch(tile);
		assertNotNull(dialogText(str(R.string.strNeedAirPlainModePlay)));
		dialog().dismiss();
		airplaneMode(1);
		click(R.id.homeBtn);
		assertNotNull(dialogText(str(R.string.strAirPlainOff)));
		dialog().dismiss();
		// in airplane mode the player plays the SDK's copy of the file
		touch(tile);
		assertTrue(host.waitForActivity(ElbeVikOfflinePlayer.class, WAIT) != null);
		// The player starts only after its surface exists, so the test raises that event itself.
		surfaceCreated();
		assertTrue(waitFor(() -> sdkFile("play_104.mp4").length() == CLIP
				&& ((VideoPlayer) host.top().findViewById(R.id.player)).isPlaying()));
	}

	@Test
	public void offlineWindowEndsAfterADay() {
		downloaded(104);
		// 86,400,001 ms is one day plus 1 ms, so the stored start is just outside a one-day
		// window.
		app().getSharedPreferences("ElbeVik", 0).edit().putLong("OFFLINE", System.currentTimeMillis() - 86400001L).commit();
		Activity offline = host.launch(new Intent(app(), ElbeVikOffLine.class));
		click(R.id.nextBtn);
		click(R.id.nextBtn);
		((EditText) offline.findViewById(R.id.edtEmail)).setText(USER);
		click(R.id.confirmBtn);
		touch(tile(c -> c.getId() == 104));
		// An expired window refuses to play, and shows `strAirPlainExpired`.
		assertNotNull(dialogText(str(R.string.strAirPlainExpired)));
	}

	/** Airplane mode; a device also answers the setting's old name in Settings.System with it. */
	private void airplaneMode(int on) {
		Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
		// Both tables get the same value, so either lookup sees the mode.
		Settings.System.putInt(app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on);
	}

	/** Waits while the download rows refresh themselves (every 500 ms). */
	private boolean rows(BooleanSupplier condition) {
		return waitFor(() -> {
			// Each check first advances the main looper by 500 ms, enough for one refresh of the
			// rows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	/** An episode downloaded earlier, through the app's download queue. */
	private void downloaded(int id) {
		// Queues the episode with title `"ep" + id`, empty fields and a null last argument, as a
		// tap would.
		new DownLoadManager(app()).setDownLoadStack(USER, id, "ep" + id, "", "", null);
		// It is done once the SDK lists a file for the user and no download is running.
		assertTrue(waitFor(() -> new PororoSdkManager(app()).getFileListSize(USER) > 0 && !DownLoadManager.isDownLoading()));
	}

	/** Opens Penguin Pals season 1 (logging in first if asked) and turns edit mode on through a download-only tile and the kids lock. */
	private void editMode(boolean login) {
		// A screen already on top is reused; only an empty stack goes home first.
		if (host.top() == null) home();
		if (login) login();
		// Screens are finished until home is on top, so the tile search below runs on home.
		while (!(host.top() instanceof ElbeVikMain)) {
			host.top().finish();
			host.settle();
		}
		touch(tile(c -> c.getItemType() == 0 && c.getId() == 1));
		// A one-slot array lets the lambda store the view it found.
		View[] season = new View[1];
		waitFor(() -> host.top() instanceof ElbeVikContent && (season[0] = described(host.top().getWindow().getDecorView(), "Season 1")) != null);
		click(season[0]);
		touch(tile(c -> c.getId() == 107));
		// The dialog's right button is taken here, and the kids lock follows.
		click(dialog().findViewById(R.id.noticeRight));
		passKidsLock();
	}

	private File file(int id) {
		return sdkFile(id + "_" + USER + ".mp4");
	}

	/** A file in the SDK's folder. */
	private File sdkFile(String name) {
		return new File(app().getExternalFilesDir(null), "wcd/" + name);
	}

	private static View described(View v, String description) {
		// Only shown views match, so hidden copies with the same description are skipped.
		if (v.isShown() && description.equals(String.valueOf(v.getContentDescription()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View m = described(((ViewGroup) v).getChildAt(i), description);
				if (m != null) return m;
			}
		}
		return null;
	}

	private Metro tile(Predicate<Content> which) {
		Metro[] found = new Metro[1];
		// Waits until a shown tile matches; the assertion below fails with the screen's name if
		// none appears.
		waitFor(() -> host.top() != null && (found[0] = find(host.top().getWindow().getDecorView(), which)) != null);
		assertNotNull("no such tile on " + host.top(), found[0]);
		return found[0];
	}

	private static Metro find(View v, Predicate<Content> which) {
		// A tile must be shown and have content before the predicate sees it.
		if (v instanceof Metro && v.isShown() && ((Metro) v).getContent() != null && which.test(((Metro) v).getContent())) return (Metro) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Metro m = find(((ViewGroup) v).getChildAt(i), which);
				if (m != null) return m;
			}
		}
		return null;
	}

	/** The status icon in a tile's corner (a drawable id; 0 when none). */
	private static int icon(Metro tile) {
		for (int i = 0; i < tile.getChildCount(); i++) {
			if (tile.getChildAt(i) instanceof ImageView) {
				Drawable d = ((ImageView) tile.getChildAt(i)).getDrawable();
				// A tile whose `ImageView` has no drawable gives 0, as does a tile with no
				// `ImageView`.
				return d == null ? 0 : shadowOf(d).getCreatedFromResId();
			}
		}
		return 0;
	}

}
