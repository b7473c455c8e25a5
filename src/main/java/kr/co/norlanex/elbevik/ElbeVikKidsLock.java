/*
 * Runs a multiplication quiz as a gate: it shows two operands as digit images and three coloured
 * answer buttons, and only a tap on the slot holding the product ends the screen with RESULT_OK.
 * setGuguDisplay draws each question and remembers which slot is right in correct_addr. onTouch
 * gives pressed feedback and, on release, hands the slot index to correctCheck. A right slot
 * finishes through freshUi and setResultData, while a wrong one redraws a fresh question. A
 * 10-second CountDownTimer and taps on the background or exit button each end the screen with
 * RESULT_CANCELED instead.
 */
package kr.co.norlanex.elbevik;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Random;

import kr.co.norlanex.elbevik.control.Norlanex;
import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.player.BGMPlayer;
import kr.co.norlanex.elbevik.share.Session;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

public class ElbeVikKidsLock extends Norlanex implements View.OnClickListener, View.OnTouchListener {
	private Intent intent;
	private Session payData;
	private int count = 0;
	private int time = 0;

	private PAGE pageType;
	/**
	 * Taken from getPageType() before setPageType(PAGE.KIDSLOCK) runs, so it keeps the value that
	 * was current on entry; it is returned as the PAGE_TYPE extra only on success.
	 */
	private PAGE requestPage;
	private CountDownTimer timer;
	private SysUtil util;
	
	public LinearLayout kidsLockBackground;
	public LinearLayout kidsLock_lay_value1;
	public LinearLayout kidsLock_lay_value2;
	public LinearLayout kidsLock_lay_value3;
	public ImageView kidsExit;
	public ImageView kidsLock_imgview_num1;
	public ImageView kidsLock_imgview_num2;
	public ImageView kidsLock_value1_num1;
	public ImageView kidsLock_value1_num2;
	public ImageView kidsLock_value2_num1;
	public ImageView kidsLock_value2_num2;
	public ImageView kidsLock_value3_num1;
	public ImageView kidsLock_value3_num2;
	
	/**
	 * Operands of the current question, drawn in setGuguDisplay: the first from 2..9 and the
	 * second from 1..8.
	 */
	private int kidsLock_num1 = 0;
	private int kidsLock_num2 = 0;
	
	private int kidsLock_value1 = 0;
	private int kidsLock_value2 = 0;
	private int kidsLock_value3 = 0;
	
	/**
	 * The product of the two operands and the button slot (0..2) that shows it; correctCheck
	 * compares a tapped slot against correct_addr.
	 */
	private int kidsLock_correct_value = 0;
	private int correct_addr = 0;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.page_hold, R.anim.fade_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fade_in, R.anim.page_hold);
		// Runs on every resume, so returning to this screen always shows a new question; onCreate
		// has already bound the image views this method uses.
		setGuguDisplay();
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps onFinish from calling setResultData after the activity is
		// gone.
		if(timer != null) {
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


		this.setContentView(R.layout.layout_kidslock_gugu_page);

		kidsLockBackground = (LinearLayout) findViewById(R.id.kidsLockBackground);
		kidsLock_lay_value1 = (LinearLayout) findViewById(R.id.kidsLock_value1);
		kidsLock_lay_value2 = (LinearLayout) findViewById(R.id.kidsLock_value2);
		kidsLock_lay_value3 = (LinearLayout) findViewById(R.id.kidsLock_value3);

		kidsExit = (ImageView) findViewById(R.id.btnExit);
		
		kidsLock_imgview_num1 = (ImageView) findViewById(R.id.kidsLock_num1);
		kidsLock_imgview_num2 = (ImageView) findViewById(R.id.kidsLock_num2);
		
		kidsLock_value1_num1 = (ImageView) findViewById(R.id.kidsLock_value1_num1);
		kidsLock_value1_num2 = (ImageView) findViewById(R.id.kidsLock_value1_num2);
		kidsLock_value2_num1 = (ImageView) findViewById(R.id.kidsLock_value2_num1);
		kidsLock_value2_num2 = (ImageView) findViewById(R.id.kidsLock_value2_num2);
		kidsLock_value3_num1 = (ImageView) findViewById(R.id.kidsLock_value3_num1);
		kidsLock_value3_num2 = (ImageView) findViewById(R.id.kidsLock_value3_num2);

		util = getUtil();

		// Fires onFinish after 10 000 ms unless cancelled; onTick only records the whole seconds
		// left, which nothing here displays.
		timer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 7 400 ms remaining is stored as 7.
				time = (int) (millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				setResultData(RESULT_CANCELED);
			}
		};

		timer.start();
		kidsLockBackground.setOnClickListener(this);

		kidsExit.setOnClickListener(this);
		
		kidsLock_lay_value1.setOnTouchListener(this);
		kidsLock_lay_value2.setOnTouchListener(this);
		kidsLock_lay_value3.setOnTouchListener(this);
	}

	private void setResultData(int resultCode) {
		// A cancel sets no data Intent, so the caller only receives PAGE_TYPE on RESULT_OK.
		if(resultCode == RESULT_CANCELED) {
			setResult(resultCode);
		} else {
			Intent i = new Intent();
			i.putExtra("PAGE_TYPE", this.requestPage);
			setResult(resultCode, i);
		}
		finish();
	}

	private void freshUi() {
			// The timer is cancelled first so its onFinish cannot later report RESULT_CANCELED for
			// a screen that was already passed.
			timer.cancel();
			setResultData(RESULT_OK);
	}

	@Override
	public void onClick(View v) {
		BGMPlayer.eventSound(this, BGMPlayer.TOUCH);
		// The background and the exit button share the cancel path, so tapping anywhere outside
		// the answers gives up the lock.
		switch(v.getId()) {
			case R.id.kidsLockBackground:
			case R.id.btnExit:
				timer.cancel();
				setResultData(RESULT_CANCELED);
				break;
			case R.id.kidsLock_value1:
				correctCheck(0);
				break;
				
			case R.id.kidsLock_value2:
				correctCheck(1);
				break;
				
			case R.id.kidsLock_value3:
				correctCheck(2);
				break;
		}
	}
	
	public void correctCheck(int target) {
		Logger.debug(Logger.DEBUG.DEBUG, "\ud0a4\uc988\ub77d corr / correct_addr" + target + "///" + correct_addr);
		// A wrong answer does not close the screen or restart the timer; it only swaps in a new
		// question with a new correct slot.
		if(target == correct_addr) {
			freshUi();
		} else {
			initGuguDisplay();
			setGuguDisplay();
		}
	}

	@Override
	public void displayLoad() {

	}
	
	public void setGuguDisplay() {
		Random generator = new Random();
		
		int correct_value = 0;

		// nextInt(8) yields 0..7, so the offsets give 2..9 and 1..8, and the largest product is 9
		// * 8 = 72.
		kidsLock_num1 = generator.nextInt(8) + 2; // 2..9
		kidsLock_num2 = generator.nextInt(8) + 1; // 1..8
		
		// Chosen before the decoys are built so the fill loop knows which index to reserve for the
		// product.
		correct_addr = generator.nextInt(3) + 0; // slot of the right answer, 0..2
		
		kidsLock_imgview_num1.setImageDrawable(getNumDraw(kidsLock_num1));
		kidsLock_imgview_num2.setImageDrawable(getNumDraw(kidsLock_num2));
		
		// For example, 7 and 6 give 42, and that value goes to out_addr[correct_addr].
		kidsLock_correct_value = kidsLock_num1 * kidsLock_num2;
		
		Logger.debug(Logger.DEBUG.DEBUG, "\ud0a4\uc988\ub77d \uc815\ub2f5" + kidsLock_correct_value);
		Logger.debug(Logger.DEBUG.DEBUG, "\ud0a4\uc988\ub77d \uc815\ub2f5 \uc704\uce58" + correct_addr);

		int[] out_addr = new int[3];
		int i;

		// fill the other slots with distinct wrong answers near the right one
		for(i = 0; i < 3; ){
			// i only advances when a slot is filled, and a rejected decoy repeats the same i, so
			// the loop ends once all three slots hold a value.
			if(i == correct_addr) {
				out_addr[correct_addr] = kidsLock_correct_value;
				if(out_addr.length > ++i){
					continue;
				}else
					break;
			}else{
				
				// Products under 10 take decoys from 10 plus or minus up to 5, i.e. 5..15;
				// otherwise decoys lie within 5 of the product, e.g. 42 + 3 - 1 = 44. With
				// products of 2..72, every value stays between 2 and 77, at most two digits.
				if(kidsLock_correct_value < 10){
					correct_value = 10 + generator.nextInt(6)  + 0 - (generator.nextInt(6) + 0);
				}else{
					correct_value = kidsLock_correct_value + generator.nextInt(6)  + 0 - (generator.nextInt(6) + 0);
				}
				
				// A candidate equal to the product, or one for which util.in_array reports a match
				// in out_addr, is discarded and redrawn.
				if(correct_value != kidsLock_correct_value){
					if(!util.in_array(out_addr, correct_value)) {
						out_addr[i] = correct_value;
						if(out_addr.length > ++i){
							continue;
						}else
							break;
					}else{
						continue;
					}
				}else
					continue;
			}
		}

		Logger.debug(Logger.DEBUG.DEBUG, "\ud0a4\uc988\ub77d " + out_addr[0]);
		Logger.debug(Logger.DEBUG.DEBUG, "\ud0a4\uc988\ub77d " + out_addr[1]);
		Logger.debug(Logger.DEBUG.DEBUG, "\ud0a4\uc988\ub77d " + out_addr[2]);
		
		// Each button shows two digit images: the tens image (blank for one-digit values) and the
		// ones image.
		kidsLock_value1_num1.setImageDrawable(getValueDraw(getNumString(out_addr[0], 1)));
		kidsLock_value1_num2.setImageDrawable(getValueDraw(getNumString(out_addr[0], 2)));
		kidsLock_value2_num1.setImageDrawable(getValueDraw(getNumString(out_addr[1], 1)));
		kidsLock_value2_num2.setImageDrawable(getValueDraw(getNumString(out_addr[1], 2)));
		kidsLock_value3_num1.setImageDrawable(getValueDraw(getNumString(out_addr[2], 1)));
		kidsLock_value3_num2.setImageDrawable(getValueDraw(getNumString(out_addr[2], 2)));
		
	}
	
	public void initGuguDisplay() {
		
		// Blanks the six answer digit images ahead of the redraw.
		kidsLock_value1_num1.setImageDrawable(null);
		kidsLock_value1_num2.setImageDrawable(null);
		kidsLock_value2_num1.setImageDrawable(null);
		kidsLock_value2_num2.setImageDrawable(null);
		kidsLock_value3_num1.setImageDrawable(null);
		kidsLock_value3_num2.setImageDrawable(null);
		
	}
	
	public void setDrawable(ImageView imageView, int drawable) {
	    imageView.setImageDrawable(getResources().getDrawable(drawable));
	}
	
	public Drawable getNumDraw(int target) {
		Drawable tmp;
		
		// Values outside 1..9 fall back to the image for 1; the operand ranges keep them within
		// 1..9.
		switch(target) {

		case 1:
			tmp = getResources().getDrawable(R.drawable.num_kids_1_b);
			break;
		case 2:
			tmp = getResources().getDrawable(R.drawable.num_kids_2_b);
			break;
		case 3:
			tmp = getResources().getDrawable(R.drawable.num_kids_3_b);
			break;
		case 4:
			tmp = getResources().getDrawable(R.drawable.num_kids_4_b);
			break;
		case 5:
			tmp = getResources().getDrawable(R.drawable.num_kids_5_b);
			break;
		case 6:
			tmp = getResources().getDrawable(R.drawable.num_kids_6_b);
			break;
		case 7:
			tmp = getResources().getDrawable(R.drawable.num_kids_7_b);
			break;
		case 8:
			tmp = getResources().getDrawable(R.drawable.num_kids_8_b);
			break;
		case 9:
			tmp = getResources().getDrawable(R.drawable.num_kids_9_b);
			break;
		default :
			tmp = getResources().getDrawable(R.drawable.num_kids_1_b);
			break;

		}
		
		return tmp;
	}
	
	public Drawable getValueDraw(String target) {
		Drawable tmp;
		
		// A null digit string gives a null drawable, which leaves the tens image empty for
		// one-digit answers. Any parsed value outside 0..9 also gives null.
		if(target == null) {
			tmp = null;
		} else {
			switch(Integer.parseInt(target)) {
			case 0:
				tmp = getResources().getDrawable(R.drawable.num_kids_0_w);
				break;
			case 1:
				tmp = getResources().getDrawable(R.drawable.num_kids_1_w);
				break;
			case 2:
				tmp = getResources().getDrawable(R.drawable.num_kids_2_w);
				break;
			case 3:
				tmp = getResources().getDrawable(R.drawable.num_kids_3_w);
				break;
			case 4:
				tmp = getResources().getDrawable(R.drawable.num_kids_4_w);
				break;
			case 5:
				tmp = getResources().getDrawable(R.drawable.num_kids_5_w);
				break;
			case 6:
				tmp = getResources().getDrawable(R.drawable.num_kids_6_w);
				break;
			case 7:
				tmp = getResources().getDrawable(R.drawable.num_kids_7_w);
				break;
			case 8:
				tmp = getResources().getDrawable(R.drawable.num_kids_8_w);
				break;
			case 9:
				tmp = getResources().getDrawable(R.drawable.num_kids_9_w);
				break;
			default :
				tmp = null;
				break;
			}
		}
		
		return tmp;
	}
	
	public String getNumString(int out, int num) {
	    String str = Integer.toString(out);
	    String outStr = null;
	    
	    // Relies on the value having one or two digits. For 42, num 1 gives "4" and num 2 gives
	    // "2". For 7, num 1 gives null and num 2 gives "7".
	    int offset = str.length();
	    
	    // slot 1 shows the tens digit (empty for one-digit values), slot 2 the ones digit
	    if(num == 1 && offset == 2) {
	    	outStr = str.substring(0, 1);
	    } else if(num == 1) {
	    	outStr = null;
	    } else if(offset == 1) {
	    	outStr = str.substring(0, 1);
	    } else {
	    	outStr = str.substring(1, 2);
	    }
		
		return outStr;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean tmp = false;
		
		if((v.getId() == R.id.kidsLock_value1) || (v.getId() == R.id.kidsLock_value2) || (v.getId() == R.id.kidsLock_value3)) {

			LinearLayout targetView = (LinearLayout) v;

			// ACTION_DOWN switches the button to its pressed background, and ACTION_UP or
			// ACTION_CANCEL switches it back.
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					buttonClick(valueCheck(targetView), true);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					buttonClick(valueCheck(targetView), false);

					// Only a real release checks the answer, so a cancelled gesture restores the
					// look without counting as a choice.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						
						switch(v.getId()) {
						
							case R.id.kidsLock_value1:
								correctCheck(0);
								break;
							
							case R.id.kidsLock_value2:
								correctCheck(1);
								break;
							
							case R.id.kidsLock_value3:
								correctCheck(2);
								break;
								
						}

					}
					break;
			}
			// Consuming the event is what lets the view keep receiving the rest of the gesture
			// after ACTION_DOWN, including the ACTION_UP that checks the answer.
			tmp = true;
		} else {
			tmp = false;
		}
		return tmp;
	}
	
	public int valueCheck(LinearLayout target) {
		int tmp = 0;

		// Maps the layout to the slot index that buttonClick and correctCheck use; an unknown id
		// falls back to slot 0.
		switch(target.getId()) {

			case R.id.kidsLock_value1:
				tmp = 0;
				break;
			
			case R.id.kidsLock_value2:
				tmp = 1;
				break;
			
			case R.id.kidsLock_value3:
				tmp = 2;
				break;
		}
		
		return tmp;
	}
	
	public void buttonClick(int target, boolean tmp) {
		
		// Slot 0 is green, 1 red and 2 yellow. The _s variant is the pressed look, and any other
		// index changes nothing.
		switch(target) {
		
		case 0:
			if(tmp) {
				kidsLock_lay_value1.setBackgroundResource(R.drawable.btn_kids_green_s);
			} else {
				kidsLock_lay_value1.setBackgroundResource(R.drawable.btn_kids_green);
			}
			break;
			
		case 1:
			if(tmp) {
				kidsLock_lay_value2.setBackgroundResource(R.drawable.btn_kids_red_s);
			} else {
				kidsLock_lay_value2.setBackgroundResource(R.drawable.btn_kids_red);
			}
			break;
			
		case 2:
			if(tmp) {
				kidsLock_lay_value3.setBackgroundResource(R.drawable.btn_kids_yellow_s);
			} else {
				kidsLock_lay_value3.setBackgroundResource(R.drawable.btn_kids_yellow);
			}
			break;
		
		}
		
	}
}
