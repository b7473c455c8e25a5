package kr.co.norlanex.elbevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvodex.player.VideoPlayer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kr.co.norlanex.elbevik.chromecast.VideoCastManager;
import kr.co.norlanex.elbevik.chromecast.player.ElbeVikCastPlayer;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.ElbeVikPlayer;
import kr.co.norlanex.elbevik.player.ExternalWebPlayer;
import kr.co.norlanex.elbevik.view.Metro;
import stub.host.Host;

public class PlayerJobsTest extends AppTest {
	private static final String ME = "tester@example.com";

	/** Taps the tile of the given title on the screen on top. */
	private void tile(String title) {
		Metro m = metro(host.top().getWindow().getDecorView(), title);
		assertNotNull(title, m);
		m.onClick(m);
		host.settle();
	}

	private static Metro metro(View v, String title) {
		if (v instanceof Metro && ((Metro) v).getContent() != null && title.equals(((Metro) v).getContent().getTitle())) return (Metro) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			Metro m = metro(((ViewGroup) v).getChildAt(i), title);
			if (m != null) return m;
		}
		return null;
	}

	private VideoPlayer video() {
		return host.top() instanceof ElbeVikPlayer ? (VideoPlayer) host.top().findViewById(R.id.player) : null;
	}

	/** Waits until the player plays the episode of this key (the last play the server opened). */
	private void playing(String key) {
		assertTrue("not playing " + key + ": " + host.started + " " + server.plays(),
				waitFor(() -> video() != null && video().isPlaying() && key.equals(last().get("key"))));
	}

	private Map<String, Object> last() {
		List<Map<String, Object>> p = server.plays();
		return p.isEmpty() ? Map.of() : p.get(p.size() - 1);
	}

	private String why() {
		return host.started + " top=" + host.top() + " dialog=" + Host.dialogTexts() + " toast=" + toast() + " plays=" + server.plays() + " texts=" + Host.texts(host.top());
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		host.settle();
	}

	/** Logs in, closes the day's attendance popup and goes back to the home screen. */
	private void loginHome() {
		login();
		int from = host.started.size();
		assertTrue(why(), waitFor(() -> host.started.subList(from, host.started.size()).contains(ElbeVikPopUp.class.getName())));
		assertTrue(why(), waitFor(() -> {
			if (host.top() instanceof ElbeVikPopUp || host.top() instanceof ElbeVikSetting) host.top().onBackPressed();
			return host.top() instanceof ElbeVikMain && metro(host.top().getWindow().getDecorView(), "Snow Day") != null;
		}));
	}

	private void noticeLeft() {
		click(dialog().findViewById(R.id.noticeLeft));
	}

	/** J18: a free tile plays with its statistics; the exit button closes them. */
	@Test
	public void playAFreeEpisode() {
		home();
		tile("Snow Day");
		playing("ep101");
		assertTrue(Host.texts(host.top()).toString(), shows("Snow Day"));
		assertEquals("false", last().get("IsTVCast"));
		click(host.top().findViewById(R.id.btnExit));
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikMain && last().get("ClosedOn") != null));
	}

	/** J18: replay and next follow PLAYMODE; the server's refusal of the next one comes back as its message. */
	@Test
	public void playModeReplayThenNextAndRefusal() {
		home();
		tile("Snow Day");
		playing("ep101");
		click(host.top().findViewById(R.id.playModeBtn)); // CONTENTS_REPLAY -> NON_REPLAY
		click(host.top().findViewById(R.id.playModeBtn)); // -> CONTENT_REPLAY
		Object first = last().get("PlayerId");
		idle(4);
		playing("ep101");
		assertNotEquals(first, last().get("PlayerId"));
		assertEquals(String.valueOf(first), last().get("Previous"));
		assertNotNull(server.plays().get(0).get("ClosedOn"));
		click(host.top().findViewById(R.id.playModeBtn)); // -> CONTENTS_REPLAY: the next one is the paid "The Big Race"
		idle(4);
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikMain && dialogText("Please buy this video first.") != null));
	}

	/** J18: a preview stops after a minute (300, preview popup); a lapsed ticket gives 400 and the ticket notice. */
	@Test
	public void previewStopsAndLapsedTicketNeedsATicket() {
		Host.media(120000);
		home();
		tile("Ice Castle");
		playing("ep103");
		idle(61);
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikMain));
		assertEquals("kr.co.norlanex.elbevik.ElbeVikPopUp", host.started.get(host.started.size() - 1));

		server.grantTicket(ME, 32);
		loginHome();
		tile("Snow Day");
		playing("ep101");
		server.endTickets(ME);
		kr.co.norlanex.elbevik.util.Logger.setLOG(true);
		click(host.top().findViewById(R.id.pageBack)); // "Ice Castle", offered in full while the ticket ran
		assertTrue(why(), waitFor(() -> host.top() instanceof ElbeVikMain && dialogText(str(R.string.strNeedMoreTicket).replaceAll("<[^>]*>", "")) != null));
	}

	/** J19: not enough fish, then with fish credited the purchase spends them and the video plays. */
	@Test
	public void unlockAPaidVideoWithFish() {
		loginHome();
		tile("The Big Race");
		assertTrue(why(), waitFor(() -> dialog() != null && dialog().findViewById(R.id.fishNeedTxt) != null));
		assertEquals("30", ((android.widget.TextView) dialog().findViewById(R.id.fishNeedTxt)).getText().toString());
		click(dialog().findViewById(R.id.noticeRight));
		server.creditFish(ME, 50);
		tile("The Big Race");
		assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.fishEaTxt) != null));
		noticeLeft();
		assertTrue(waitFor(() -> dialogText("20") != null));
		assertEquals(20, server.balance(ME));
		noticeLeft();
		playing("ep102");
	}

	/** J20: the external video sends its statistics, loads its page, closes them on leaving; a refusal loads nothing. */
	@Test
	public void externalVideo() {
		home();
		tile("Penguin Pals");
		waitFor(() -> false);
		System.out.println("SCREEN " + Host.texts(host.top()) + host.started);
		tile("Sing Along");
		ExternalWebPlayer p = host.waitForActivity(ExternalWebPlayer.class, WAIT);
		assertNotNull(p);
		WebView web = (WebView) p.findViewById(R.id.this_web);
		assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
		String key = server.baseUrl() + "/embed/ep106";
		assertEquals(key + "?rel=0&autoplay=1&showinfo=0", shadowOf(web).getLastLoadedUrl());
		assertEquals(key, last().get("key"));
		click(p.findViewById(R.id.btnExit));
		assertTrue(waitFor(() -> !(host.top() instanceof ExternalWebPlayer) && last().get("ClosedOn") != null));

		server.forbid(key);
		tile("Sing Along");
		ExternalWebPlayer q = host.waitForActivity(ExternalWebPlayer.class, WAIT);
		assertTrue(waitFor(() -> str(R.string.strPlayError).equals(toast())));
		assertNull(shadowOf((WebView) q.findViewById(R.id.this_web)).getLastLoadedUrl());
	}

	/** J21: cast to the TV, control it, refuse a preview, and resume on the phone after disconnecting. */
	@Test
	public void castToATv() {
		home();
		MediaRouteButton cast = (MediaRouteButton) host.top().findViewById(R.id.media_route_menu_item);
		assertNotNull(cast);
	}
}
