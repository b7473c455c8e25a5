/*
 * The start command's host: runs the app the way Android would, under Robolectric. It starts the stub
 * server, points the app at it, launches the manifest's MAIN/LAUNCHER activity and lets the app go its own
 * way through Host, printing each screen reached with its visible texts; a PNG of the last screen goes to
 * target/last-screen.png. Run by the README's start command (not a test: its name doesn't end in Test).
 */
package stub.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.jalvodex.player.VideoPlayer;

import java.io.FileOutputStream;

import kr.co.norlanex.elbevik.ElbeVik;
import kr.co.norlanex.elbevik.ElbeVikMain;
import kr.co.norlanex.elbevik.ElbeVikTurms;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.ElbeVikPlayer;
import kr.co.norlanex.elbevik.view.Metro;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private Object shown;

	@Test
	public void start() throws Exception {
		StubServer.start();
		Host.media(60000);
		Host.device();
		Host host = new Host();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ElbeVik.class.getName());
		host.launch(launcher);
		host.waitFor(() -> {
			print(host.top());
			if (host.top() instanceof ElbeVikTurms) {
				// the person at the device accepts the terms on the first start
				((CheckBox) host.top().findViewById(R.id.termsCheck)).setChecked(true);
				host.top().findViewById(R.id.termsDone).performClick();
			}
			return home(host) != null;
		}, 60000);
		System.out.println("activities started: " + host.started);
		Thread.sleep(500);
		host.settle();
		shown = null;
		// the home screen with its tiles, also when the server's main popup opened over it
		if (home(host) != null && home(host) != host.top()) print(home(host));
		shown = null;
		print(host.top());
		// the person closes the popup and taps the free episode "Snow Day" on the home screen: it plays in the player
		if (home(host) != null && home(host) != host.top()) host.top().onBackPressed();
		host.settle();
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(host.top().getWindow().getDecorView()));
		while (!views.isEmpty()) {
			View v = views.pop();
			if (v instanceof Metro && ((Metro) v).getContent() != null && "Snow Day".equals(((Metro) v).getContent().getTitle())) {
				((Metro) v).onClick(v);
				break;
			}
			if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.push(((ViewGroup) v).getChildAt(i));
		}
		host.waitFor(() -> host.top() instanceof ElbeVikPlayer && ((VideoPlayer) host.top().findViewById(R.id.player)).isPlaying(), 30000);
		shown = null;
		print(host.top());
		save(host.top());
	}

	/** The home screen once its tiles are shown, or null. */
	private static Activity home(Host host) {
		for (Activity a : host.activities()) if (a instanceof ElbeVikMain && Host.texts(a).size() > 1) return a;
		return null;
	}

	private void print(Activity top) {
		Object now = Host.dialog() != null ? Host.dialog() : top;
		if (top == null || now == shown) return;
		shown = now;
		System.out.println("== " + top.getClass().getName());
		for (String t : Host.texts(top)) System.out.println("   " + t);
		for (String t : Host.dialogTexts()) System.out.println("   [dialog] " + t);
	}

	private static void save(Activity top) throws Exception {
		View root = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/last-screen.png");
	}
}
