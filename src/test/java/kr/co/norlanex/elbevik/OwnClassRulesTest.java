/*
 * Unit tests of three app classes that the job tests depend on: the APPCHECK start refusal,
 * `BitmapCache`'s eviction order, and `SysUtil.checkResponseCode`. The refusal test runs twice
 * through `refused()`, once with a listed package installed and once with a listed process
 * running. The cache and response tests call the classes directly, without screens.
 */
package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import org.junit.Test;

import java.util.Collections;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.util.BitmapCache;
import kr.co.norlanex.elbevik.util.SysUtil;

/** Rules of the app's own classes that jobs rest on: the APPCHECK refusal, the image cache, the response check. */
public class OwnClassRulesTest extends AppTest {

	@Test
	public void aBlockedAppInstalledOrRunningStopsTheStart() {
		PackageInfo p = new PackageInfo();
		p.packageName = "cc.madkite.freedom";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		// The package info carries an `ApplicationInfo` with the same package name before the
		// shadow installs it.
		shadowOf(app().getPackageManager()).installPackage(p);
		refused();

		// The package is removed first, so the second refusal comes from the running-process check
		// alone.
		shadowOf(app().getPackageManager()).deletePackage(p.packageName);
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo("org.sbtools.gamehack", 4321, null);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
		// A single running process with this name and pid 4321 must also stop the start.
		refused();
	}

	/** Starts from the launcher: the refusal notice, and Confirm closes the app before any other screen. */
	private void refused() {
		Activity intro = launch();
		assertNotNull(dialogText(str(R.string.strAppCheckError)));
		click(dialogText("Confirm"));
		// The intro screen is finishing or destroyed once Confirm is tapped.
		assertTrue(intro.isFinishing() || intro.isDestroyed());
		// The manager screen never started, so nothing ran past the refusal.
		assertFalse(host.started.contains(ElbeVikManager.class.getName()));
	}

	@Test
	public void imageCacheDropsTheLeastRecentlyUsed() {
		BitmapCache cache = new BitmapCache();
		Bitmap img = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Fills the cache with 100 entries, url0 to url99, all sharing one bitmap.
		for (int i = 0; i < 100; i++) cache.addBitmap("url" + i, img);
		assertEquals(img, cache.getBitmap("url0")); // a read counts as a use
		// Adding a 101st entry evicts one; url0 was just read, so url1 is now the least recently
		// used.
		cache.addBitmap("url100", img);
		assertTrue(cache.isExist("url0"));
		assertFalse("the oldest unused one goes", cache.isExist("url1"));
		assertTrue(cache.isExist("url2") && cache.isExist("url100"));
	}

	@Test
	public void responseCheckStopsOnlyServerFaultsAndUnreadableAnswers() {
		SysUtil util = new SysUtil(app());
		// A success answer does not stop.
		assertFalse(util.checkResponseCode("{\"Success\":true,\"ErrorCode\":0,\"Errors\":\"\",\"Result\":{}}"));
		assertFalse("a refusal the screen shows itself",
				util.checkResponseCode("{\"Success\":false,\"ErrorCode\":-404,\"Errors\":\"No such video.\",\"Result\":null}"));
		// `checkResponseCode` returns true to stop on -500 and on a body that is not JSON, and
		// false for success and -404.
		assertTrue(util.checkResponseCode("{\"Success\":false,\"ErrorCode\":-500,\"Errors\":\"Server error\",\"Result\":null}"));
		assertTrue(util.checkResponseCode("<html>Bad gateway</html>"));
	}
}
