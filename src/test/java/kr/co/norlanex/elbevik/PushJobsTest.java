/*
 * Robolectric tests for push messages, video upload, the wake-up message, the usage-time alarm and
 * the mini-game clip, built on the shared AppTest helpers (home, host, server, waitFor). Each test
 * feeds in one input the way the system would: a broadcast, a launched intent, an activity result
 * or a direct receiver call. It then lets the host settle and checks posted notifications, toasts,
 * the activity stack or what the stub server received. The nested Media provider is registered
 * under the media store's authority, so the upload screen's query resolves to the single file
 * whose path the test puts in the static Media.path first.
 */
package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.media.SoundPool;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import com.lanrilia.project.pororominigame.PororoVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import kr.co.norlanex.c2dm.PushWakeLock;
import kr.co.norlanex.c2dm.ShowMessage;
import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import stub.host.Host;

public class PushJobsTest extends AppTest {
	/**
	 * Robolectric's shadow of this manager records each posted notification, which the tests read
	 * back by id or as a full list.
	 */
	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A GCM message as the GCM service hands it to the app's receiver. */
	private void push(String nid, String pid) {
		// The "pororo" extra is JSON whose Data.Pid becomes the popup id: the first test pushes
		// "2" and expects it back as popupId in the main request, and nid "7" expected as nId in
		// the push request.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra("title", "New episode").putExtra("msg", "Snow Day is here").putExtra("ticker", "ElbeVik")
				.putExtra("nid", nid).putExtra("pororo", "{\"Data\":{\"Pid\":\"" + pid + "\"}}")
				.putExtra("bigtitle", "Watch now").putExtra("bigmsg", "A new Pororo episode"));
		// Settling lets the receiver run and post its notification and toast before the caller
		// asserts on them.
		host.settle();
	}

	@Test
	public void pushShowsTheNotificationAndTappingOpensItsPopup() {
		home();
		push("7", "2");
		// The push notification is read back under id 0; a different id would make this lookup
		// fail.
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("New episode", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new Pororo episode", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertTrue(ShadowToast.showedToast("Snow Day is here"));
		// Launching the PendingIntent's saved intent has the same effect as the user tapping the
		// notification.
		host.launch(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikPopUp));
		assertEquals("7", server.received("push").get(0).get("nId"));
		// Only the latest main request is checked, because home() and the reopened main screen may
		// both call it.
		Map<String, Object> main = server.received("main").get(server.received("main").size() - 1);
		assertEquals("2", main.get("popupId"));
		// The entry just below the top must be ElbeVikMain, so the popup opens over the main
		// screen rather than alone.
		assertTrue(host.activities().get(host.activities().size() - 2) instanceof ElbeVikMain);
	}

	@Test
	public void pushWithNotificationsOffShowsNothing() {
		// Without calling home(), the preference is turned off before the push arrives, and the
		// test expects no notification at all.
		Preferences.setMobileAlram(app(), false);
		push("8", "1");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void introRegistersForPushAndSettingsTurnsItOff() {
		home();
		assertTrue(waitFor(() -> Preferences.getRegistrationKey(app()) != null));
		assertTrue(ShadowToast.showedToast(str(R.string.msgpushAlarmRegist)));
		click(R.id.settingBtn);
		ElbeVikSetting setting = host.waitForActivity(ElbeVikSetting.class, WAIT);
		ListView side = (ListView) setting.findViewById(R.id.setting_list);
		// Side row 0 opens the page that holds the isAlarm box; the box is expected ticked because
		// home() registered for push.
		side.performItemClick(side.getChildAt(0), 0, 0);
		host.settle();
		CheckBox alarm = (CheckBox) setting.findViewById(R.id.isAlarm);
		assertTrue(alarm.isChecked());
		click(alarm);
		assertTrue(waitFor(() -> Preferences.getRegistrationKey(app()) == null));
		assertFalse(Preferences.isMobileAlram(app()));
		assertTrue(ShadowToast.showedToast(str(R.string.msgpushAlarmUnRegist)));
	}

	/** The device's media store: one video on the SD card, no thumbnails. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; every query reads
		 * it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor.addRow needs as many values as the projection has columns, so this row
			// of id 5 and path fits only a two-column projection in that order.
			MatrixCursor c = new MatrixCursor(projection);
			// Thumbnail URIs get an empty cursor, so the upload screen finds no thumbnail for the
			// video.
			if (!uri.getPath().contains("thumbnails")) c.addRow(new Object[] {5L, path});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uploadSendsThePickedVideo() throws Exception {
		File video = new File(Environment.getExternalStorageDirectory(), "myclip.mp4");
		// A 3000-byte file, so the upload's byte count is checked below as 3000L.
		Files.write(video.toPath(), new byte[3000]);
		Media.path = video.getPath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Activity upload = host.launch(new Intent().setClass(app(), ElbeVikUpload.class)
				.putExtra(Norlanex.PAGE_TYPE, Norlanex.PAGE.UPLOAD_PAGE)
				.putExtra(Norlanex.PAGE_DATA, "{\"aid\":\"kid1\",\"name\":\"Mina\",\"subject\":\"My dance\",\"detail\":\"Look\"}"));
		assertTrue(shows("Connect to Wi-Fi"));
		click(R.id.nextBtn);
		click(R.id.nextBtn);
		assertTrue(shows("Enter your name"));
		click(R.id.nextBtn);
		click(R.id.selectFile);
		// The pick request leaves the app and is recorded in host.outside rather than run.
		assertEquals(Intent.ACTION_PICK, host.outside.get(0).getAction());
		// The returned URI ends in 5, the id of Media's only row, so resolving it yields
		// Media.path, which the next line expects on screen.
		shadowOf(upload).callOnActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "5")));
		assertTrue(shows(video.getPath()));
		click(R.id.nextBtn);
		assertTrue(waitFor(() -> !server.received("upload").isEmpty()));
		Map<String, Object> kept = server.received("upload").get(0);
		assertEquals("305", kept.get("folder"));
		// Strips the four characters of ".mp4": ".../myclip.mp4" becomes ".../myclip", the key the
		// server's form fields are named by.
		String part = video.getPath().substring(0, video.getPath().length() - 4);
		assertEquals(video.getPath(), kept.get("filename:" + part));
		assertEquals(3000L, kept.get("bytes:" + part));
	}

	@Test
	public void wakeUpMessagePostsTheNotificationThatOpensTheApp() {
		// The wake lock is taken before launching, so the assertion further down shows it released
		// by the time the launch returns.
		PushWakeLock.acquireCpuWakeLock(app());
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3000);
		Activity shown = host.launch(new Intent().setClass(app(), ShowMessage.class).putExtra("msg", "Time to watch!"));
		// The wake-up notification is posted under the resource id of app_name, not under 0.
		Notification n = shadowOf(notifications()).getNotification(R.string.app_name);
		assertEquals("Time to watch!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(ElbeVik.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// after the screen timeout it leaves the lock screen
		assertTrue(waitFor(shown::isFinishing));
	}

	@Test
	public void usageTimeAlarmInFrontReachesTheSoundPoolWhichMutesIt() throws Exception {
		home();
		// the system delivers the alarm broadcast to the manifest's receiver
		new ElbeVikAlarm().onReceive(app(), new Intent().setClass(app(), ElbeVikAlarm.class).putExtra("ALARM", true));
		// The field is static, which is why get(null) below returns the shared SoundPool without
		// an instance.
		java.lang.reflect.Field pool = BGMPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// BGMPlayer.eventSound returns before play() for USEDTIMEOUT (as for PORORO and TAYO)
		assertFalse(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.usetime));
	}

	@Test
	public void miniGameClipPlaysAndClosesAtItsEnd() {
		host.launch(new Intent().setClassName(app(), "org.cocos2dx.cpp.MiniGameActivity").putExtra("path", "crong"));
		assertTrue(host.top() instanceof PororoVideoActivity);
		VideoView video = (VideoView) host.top().findViewById(R.id.miniGameVideo);
		assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.crong, shadowOf(video).getVideoPath());
		// The listeners are called by hand with a null player; the assertions rely on neither one
		// reading it.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		host.settle();
		// Nothing was launched before the clip, so once its activity finishes the stack is empty.
		assertNull(host.top());
	}

	@Test
	public void miniGameClipOfAnUnknownCharacterHasNoSource() {
		host.launch(new Intent().setClassName(app(), "org.cocos2dx.cpp.MiniGameActivity").putExtra("path", "harry"));
		VideoView video = (VideoView) host.top().findViewById(R.id.miniGameVideo);
		// An unrecognised "path" value leaves the VideoView with no path set at all.
		assertNull(shadowOf(video).getVideoPath());
	}
}
