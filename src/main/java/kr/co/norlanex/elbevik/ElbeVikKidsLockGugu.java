/*
 * Locks the screen until the user taps the lock view three times within 10 seconds, then finishes
 * with RESULT_OK and the PAGE_TYPE it had on entry. The tap handler and each timer tick both call
 * freshUi, which checks the tap count and shows the seconds left. A tap on the background, or the
 * timer running out, finishes with RESULT_CANCELED.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.SysUtil;

public class ElbeVikKidsLockGugu extends Norlanex implements View.OnClickListener {
	private Intent intent;
	private Session payData;
	private int count = 0;
	private int time = 0;

	private PAGE pageType;
	private PAGE requestPage;
	private CountDownTimer timer;
	private SysUtil util;

	private LinearLayout kidsLockBackground;
	private LinearLayout kidsLock;

	private TextView kidsTime;
	private TextView kidsLockMsg;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.page_hold, R.anim.fade_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fade_in, R.anim.page_hold);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestPage = this.getPageType();
		this.pageType = PAGE.KIDSLOCK;
		this.setPageType(this.pageType);

		intent = this.getIntent();
		Session payExtra = intent.getParcelableExtra("PAY_DATA");

		this.setContentView(R.layout.layout_kidslock_page);

		kidsLock = (LinearLayout) findViewById(R.id.kidsLock);
		kidsTime = (TextView) findViewById(R.id.kidsLockCount);
		kidsLockMsg = (TextView) findViewById(R.id.kidsLockMsg);
		kidsLockBackground = (LinearLayout) findViewById(R.id.kidsLockBackground);

		util = getUtil();

		timer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Besides storing the seconds left, each tick refreshes the countdown text through
				// freshUi.
				time = (int) (millisUntilFinished / 1000);
				freshUi();
			}

			@Override
			public void onFinish() {
				setResultData(RESULT_CANCELED);
			}
		};

		timer.start();
		kidsLockBackground.setOnClickListener(this);

		kidsLock.setOnClickListener(this);
		
		// The string resource is passed through util.getHtmlString before it is shown, and the
		// result is set as spannable text.
		Spanned message = util.getHtmlString(getResources().getString(R.string.strKidsLockMsg));
		kidsLockMsg.setText(message, TextView.BufferType.SPANNABLE);
	}

	private void setResultData(int resultCode) {
		if (resultCode == RESULT_CANCELED) {
			setResult(resultCode);
		} else {
			Intent i = new Intent();
			i.putExtra("PAGE_TYPE", this.requestPage);
			setResult(resultCode, i);
		}
		finish();
	}

	private void freshUi() {
		// unlocked after three taps on the lock
		if (count == 3) {
			// Cancelling before finishing keeps onFinish from later reporting RESULT_CANCELED. The
			// check is for exactly 3 taps, and the tap handler calls this method after every tap.
			timer.cancel();
			setResultData(RESULT_OK);
		}

		// Shows the whole seconds from the latest tick.
		kidsTime.setText(Integer.toString(time));
	}

	@Override
	public void onClick(View v) {
		BGMPlayer.eventSound(this, BGMPlayer.TOUCH);
		switch (v.getId()) {
		case R.id.kidsLockBackground:
			timer.cancel();
			setResultData(RESULT_CANCELED);
			break;
		case R.id.kidsLock:
			// Each tap on the lock counts toward the three needed, and freshUi checks the new
			// total right away.
			count++;
			freshUi();
			break;
		}
	}

	@Override
	public void displayLoad() {

	}
}
