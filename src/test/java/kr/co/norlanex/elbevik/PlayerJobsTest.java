package kr.co.norlanex.elbevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.android.gms.cast.MediaStatus;
import com.jalvodex.player.JalvodexMediaPlayer;
import com.jalvodex.player.VideoPlayer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import kr.co.norlanex.elbevik.chromecast.VideoCastManager;
import kr.co.norlanex.elbevik.chromecast.player.ElbeVikCastPlayer;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.ElbeVikPlayer;
import kr.co.norlanex.elbevik.player.ExternalWebPlayer;
import kr.co.norlanex.elbevik.view.Metro;
import kr.co.norlanex.elbevik.view.SeasonLayout;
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

	/** The "Season 1" tile of a character's page. */
	private static View season(View v) {
		if (v instanceof SeasonLayout && "Season 1".equals(String.valueOf(v.getContentDescription()))) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View s = season(((ViewGroup) v).getChildAt(i));
			if (s != null) return s;
		}
		return null;
	}

	/** From home, opens Penguin Pals' "Season 1" and waits for the episode tile of the given title. */
	private void seasonOneWith(String title) {
		home();
		tile("Penguin Pals");
		assertTrue(waitFor(() -> season(host.top().getWindow().getDecorView()) != null));
		click(season(host.top().getWindow().getDecorView()));
		assertTrue(waitFor(() -> metro(host.top().getWindow().getDecorView(), title) != null));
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
		home();
		login();
		assertTrue(why(), waitFor(() -> host.top() instanceof ElbeVikMain && metro(host.top().getWindow().getDecorView(), "Snow Day") != null));
	}

	private void noticeLeft() {
		click(dialog().findViewById(R.id.noticeLeft));
	}

	/** J18: a free tile plays with its statistics; the exit button closes them. */
	@Test
	public void playAFreeEpisode() {
		// as on a device, a call in the wrong state fails on the video's player
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			if (player instanceof JalvodexMediaPlayer) shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		home();
		tile("Snow Day");
		playing("ep101");
		assertTrue(Host.texts(host.top()).toString(), shows("Snow Day"));
		assertEquals("false", last().get("IsTVCast"));
		click(host.top().findViewById(R.id.btnExit));
		assertTrue(waitFor(() -> host.top() instanceof ElbeVikMain && last().get("ClosedOn") != null));
	}

	/** J18: an episode paused with the play button goes on from there after the user leaves the app and comes back. */
	@Test
	public void pausedEpisodeGoesOnAfterLeavingTheApp() {
		Host.media(60000);
		home();
		tile("Snow Day");
		playing("ep101");
		idle(3);
		click(host.top().findViewById(R.id.play));
		int paused = video().getCurrentPosition();
		assertTrue(String.valueOf(paused), paused >= 3000 && !video().isPlaying());
		host.leaveAndReturn();
		// the shown player gets its surface again, as the device gives it
		surfaceCreated();
		assertTrue(why(), waitFor(() -> video() != null && video().isPlaying()));
		assertTrue(String.valueOf(video().getCurrentPosition()), video().getCurrentPosition() >= paused);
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
		server.endTickets(ME);
		tile("Ice Castle"); // offered in full while the ticket ran
		assertTrue(why(), waitFor(() -> host.top() instanceof ElbeVikMain && dialogText(str(R.string.strNeedMoreTicket).replaceAll("<[^>]*>", "")) != null));
	}

	/** J19: not enough fish, then with fish credited the purchase spends them and the video plays. */
	@Test
	public void unlockAPaidVideoWithFish() {
		loginHome();
		tile("The Big Race");
		assertTrue(why(), waitFor(() -> dialog() != null && dialog().findViewById(R.id.fishNeedTxt) != null));
		assertEquals("30", ((TextView) dialog().findViewById(R.id.fishNeedTxt)).getText().toString());
		click(dialog().findViewById(R.id.noticeRight));
		server.creditFish(ME, 50);
		tile("The Big Race");
		assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.fishEaTxt) != null));
		assertEquals("the streaming price", "30", ((TextView) dialog().findViewById(R.id.fishNeedTxt)).getText().toString());
		noticeLeft();
		assertTrue(waitFor(() -> dialogText("20") != null));
		assertEquals(20, server.balance(ME));
		noticeLeft();
		playing("ep102");
	}

	/** J18: "next" passes over an external video (it plays in the web player only) to the following episode. */
	@Test
	public void nextSkipsAnExternalVideo() {
		seasonOneWith("Fishing Trip");
		tile("Fishing Trip");
		playing("ep105");
		click(host.top().findViewById(R.id.pageNext));
		assertTrue(why(), waitFor(() -> dialogText("This video plays only after download.") != null));
		assertEquals("ep105", last().get("key"));
	}

	/** J20: the external video sends its statistics, loads its page, closes them on leaving; a refusal loads nothing. */
	@Test
	public void externalVideo() {
		seasonOneWith("Sing Along");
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

	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) return t;
		}
		return null;
	}

	/** Taps the cast button in the toolbar and the first entry (or button) of its dialog. */
	private void castButton() {
		click(find(host.top().getWindow().getDecorView(), MediaRouteButton.class));
		AlertDialog d = (AlertDialog) dialog();
		if (d.getListView() != null && d.getListView().getCount() > 0) shadowOf(d).clickOnItem(0);
		else d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	/** J21: cast to the TV, control it there, refuse a preview, and go on on the phone after disconnecting. */
	@Test
	public void castToATv() throws Exception {
		home();
		castButton();
		VideoCastManager tv = VideoCastManager.getInstance();
		assertTrue(waitFor(tv::isConnected));
		tile("Ice Castle");
		assertNotNull(dialogText(str(R.string.strChromecastPreview)));
		noticeLeft();

		tile("Snow Day");
		assertTrue(why(), waitFor(() -> host.top() instanceof ElbeVikCastPlayer && tv.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING));
		assertEquals("true", last().get("IsTVCast"));
		assertEquals(server.baseUrl() + "/media/clip.mp4", tv.getRemoteMovieUrl());
		click(R.id.play);
		assertTrue(waitFor(() -> tv.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED));
		click(R.id.play);
		assertTrue(waitFor(() -> tv.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING));
		SeekBar bar = (SeekBar) host.top().findViewById(R.id.timeline);
		bar.setProgress(600); // the stub clip is 1 s long
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		host.settle();
		assertTrue(tv.getCurrentMediaPosition() >= 600);
		int volume = MediaRouter.getInstance(app()).getSelectedRoute().getVolume();
		host.top().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		host.settle();
		assertTrue(MediaRouter.getInstance(app()).getSelectedRoute().getVolume() > volume);

		castButton(); // disconnect
		playing("ep101");
		assertTrue(why(), video().getCurrentPosition() >= 600);
	}
}
