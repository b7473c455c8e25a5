package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import kr.co.norlanex.elbevik.data.Preferences;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import stub.host.Host;

public class SettingsJobsTest extends AppTest {

	@Test
	public void changeAppSettings() {
		home();
		login();
		ElbeVikSetting setting = openSettings();
		System.out.println("TEXTS " + Host.texts(setting));
		CheckBox bgm = (CheckBox) setting.findViewById(R.id.isBGM);
		click(bgm);
		System.out.println("BGM " + Preferences.isBgmAvailable(app()) + " playing " + new BGMPlayer(setting).isPlaying());
		click(bgm);
		System.out.println("BGM " + Preferences.isBgmAvailable(app()) + " playing " + new BGMPlayer(setting).isPlaying());
		Host.network(false);
		click(setting.findViewById(R.id.isNetwork));
		System.out.println("NET " + Preferences.isNetworkAvailable(app()) + " dialog " + Host.dialogTexts());
		System.out.println("PUSH " + Preferences.getRegistrationKey(app()) + " toast " + toast());
		click(setting.findViewById(R.id.isAlarm));
		waitFor(() -> Preferences.getRegistrationKey(app()) == null);
		System.out.println("PUSH " + Preferences.getRegistrationKey(app()) + " toast " + toast());
	}

	@Test
	public void readNotices() {
		Preferences.setNid(app(), 9);
		home();
		click(R.id.settingBtn);
		ElbeVikSetting setting = host.waitForActivity(ElbeVikSetting.class, WAIT);
		ListView side = (ListView) setting.findViewById(R.id.setting_list);
		System.out.println("SIDE " + side.getChildCount() + " " + side.getFirstVisiblePosition());
		System.out.println("BADGE " + side.getChildAt(2).findViewById(R.id.setting_new).isShown());
		row(side, 2);
		ListView notices = (ListView) setting.findViewById(R.id.noticeList);
		waitFor(() -> notices.getCount() > 0);
		host.settle();
		System.out.println("NOTICES " + notices.getCount() + " " + notices.getChildCount() + " " + Host.texts(setting));
		for (int i = 0; i < notices.getChildCount(); i++) System.out.println(" new " + i + " " + setting.getResources().getResourceEntryName(shadowOf(((ImageView) notices.getChildAt(i).findViewById(R.id.noticeNew)).getDrawable()).getCreatedFromResId()));
		System.out.println("BADGE " + side.getChildAt(2).findViewById(R.id.setting_new).isShown() + " nid " + Preferences.getNid(app()));
		row(notices, 1);
		System.out.println("EXP " + Host.texts(setting));
		row(notices, 10);
		waitFor(() -> notices.getCount() == 12);
		host.settle();
		System.out.println("MORE " + notices.getCount() + " " + Host.texts(setting));
	}

	@Test
	public void sendInquiry() {
		home();
		login();
		ElbeVikSetting setting = openSettings();
		ListView side = (ListView) setting.findViewById(R.id.setting_list);
		row(side, 3);
		ListView help = (ListView) setting.findViewById(R.id.noticeList);
		waitFor(() -> help.getCount() > 0);
		host.settle();
		System.out.println("HELP " + help.getCount() + " " + Host.texts(setting));
		click(setting.findViewById(R.id.btnInquiry));
		System.out.println("INQ " + host.top() + " " + Host.texts(host.top()));
		click(R.id.btnIquirySubmit);
		System.out.println("EMPTY " + Host.dialogTexts() + server.received("question"));
		dialog().dismiss();
		((android.widget.EditText) host.top().findViewById(R.id.questionInfo)).setText("Video & sound = off?");
		click(R.id.btnIquirySubmit);
		waitFor(() -> dialog() != null);
		System.out.println("SENT " + Host.dialogTexts() + server.received("question"));
		click(dialogText("Confirm"));
		System.out.println("DONE " + host.top());
	}

	private void row(ListView list, int pos) {
		list.setSelection(pos);
		host.settle();
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(v, pos, pos);
		host.settle();
	}

	/** Presses the toolbar's settings button and passes the kids lock. */
	private ElbeVikSetting openSettings() {
		System.out.println("BEFORE " + host.top() + " " + host.activities());
		click(R.id.settingBtn);
		System.out.println("AFTER " + host.top() + " " + host.started);
		Activity lock = host.waitForActivity(ElbeVikKidsLock.class, WAIT);
		int product = digit(lock, R.id.kidsLock_num1) * digit(lock, R.id.kidsLock_num2);
		int[][] slots = { { R.id.kidsLock_value1, R.id.kidsLock_value1_num1, R.id.kidsLock_value1_num2 },
				{ R.id.kidsLock_value2, R.id.kidsLock_value2_num1, R.id.kidsLock_value2_num2 },
				{ R.id.kidsLock_value3, R.id.kidsLock_value3_num1, R.id.kidsLock_value3_num2 } };
		for (int[] s : slots) {
			if (digit(lock, s[1]) * 10 + digit(lock, s[2]) == product) touch(lock.findViewById(s[0]));
		}
		return host.waitForActivity(ElbeVikSetting.class, WAIT);
	}

	/** The digit an image of the kids lock shows (num_kids_N_x), 0 for a blank one. */
	private int digit(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		if (d == null) return 0;
		String name = a.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
		return name.charAt("num_kids_".length()) - '0';
	}

	private void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		host.settle();
	}
}
