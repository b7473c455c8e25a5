/*
 * Chooses the loading visuals for a player screen from an IP type code, "P", "T", "C", or anything
 * else including null, and runs their animation. setOnPlayerScreen and setOnPlayerSeekBar have to
 * come before setIpType, because its helpers return early when the screen or the seek bar is null.
 * XMLLOAD is true and never reassigned here, so setIpType puts an AnimationDrawable resource into
 * the screen and loading() starts it on the UI thread. The frame-array path through
 * PlayerLoading's Timer is selected only when XMLLOAD is false.
 */
package kr.co.norlanex.elbevik.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

public class PlayerController extends PlayerLoading {
	private Context context;
	private SysUtil util;

	private Resources res;
	private SeekBar seekBar;
	private String ipType;
	private AnimationDrawable loading;
	/**
	 * Selects between the XML animation and the timer-driven frames in setIpType, loading and
	 * stop.
	 */
	private boolean XMLLOAD = true;

	/**
	 * Frame arrays for the timer path: six frames for "P" and four each for "T" and the default.
	 */
	private int[] pororoRes = { R.drawable.loading_pororo_n1, R.drawable.loading_pororo_n2, R.drawable.loading_pororo_n3,
			R.drawable.loading_pororo_n4, R.drawable.loading_pororo_n5, R.drawable.loading_pororo_n6};

	private int[] tayoRes = { R.drawable.loading_tayo_n1, R.drawable.loading_tayo_n2, R.drawable.loading_tayo_n3,
			R.drawable.loading_tayo_n4};
	
	private int[] defRes = { R.drawable.loading_all_n1, R.drawable.loading_all_n2, R.drawable.loading_all_n3,
			R.drawable.loading_all_n4};

	public PlayerController(Context context) {
		super();
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.util = new SysUtil(context);
		this.res = context.getResources();
	}

	public void setOnPlayerSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	/**
	 * Makes the image and the background transparent so the timer frames start on an empty screen.
	 */
	public void clear() {
		if (screen != null) {
			screen.setImageResource(android.R.color.transparent);
			screen.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * Sets the background colour, then the seek thumb, then the animation, and returns this so
	 * calls can be chained.
	 */
	public PlayerController setIpType(String ipType) {
		this.ipType = ipType;
		loadBackground(ipType);
		loadSeekBar(ipType);
		if(XMLLOAD){
			loadXmlAmination(ipType);
		}else{
			loadAmination(ipType);
		}

		return this;
	}

	public void loading() {
		if(XMLLOAD){
			xmlLoading();
		}else{
			clear();
			super.loading();
		}
	}

	public void stop() {
		if(XMLLOAD){
			// Stops the AnimationDrawable that xmlLoading stored in loading when its posted
			// runnable ran.
			loading.stop();
		}else{
			super.stop();
		}
	}

	private void loadBackground(String ipType) {
		if (screen == null) {
			return;
		}
		Logger.debug(Logger.DEBUG.INFO, "IP_TYPE : [" + ipType + "]");

		// null and any unknown code both fall back to the default colour.
		if (ipType == null) {
			screen.setBackgroundColor(res.getColor(R.color.playerBgDefault));
		} else if ("P".equals(ipType)) {
			Logger.debug(Logger.DEBUG.DEBUG, "PORORO");
			screen.setBackgroundColor(res.getColor(R.color.playerBgPororo));
		} else if ("T".equals(ipType)) {
			Logger.debug(Logger.DEBUG.DEBUG, "TAYO");
			screen.setBackgroundColor(res.getColor(R.color.playerBgTayo));
		} else if ("C".equals(ipType)) {
			Logger.debug(Logger.DEBUG.DEBUG, "CHIRO");
			screen.setBackgroundColor(res.getColor(R.color.playerBgChiro));
		}  else {
			screen.setBackgroundColor(res.getColor(R.color.playerBgDefault));
			Logger.debug(Logger.DEBUG.DEBUG, "DEFAULT");
		}
	}
	
	private void loadXmlAmination(String ipType) {
		if (screen == null) {
			return;
		}

		if (ipType == null) {
			util.setImageResource(screen, R.anim.play_loading);
		} else if ("P".equals(ipType)) {
			util.setImageResource(screen, R.anim.play_loading_pororo);
		} else if ("T".equals(ipType)) {
			util.setImageResource(screen, R.anim.play_loading_tayo);
		}else if ("C".equals(ipType)) {
			util.setImageResource(screen, R.anim.play_loading_chiro);
		} else {
			util.setImageResource(screen, R.anim.play_loading);
		}
	}

	private void xmlLoading() {

		try {
			screen.post(new Runnable() {
				@Override
				public void run() {
					// Reads the drawable inside the posted runnable, so it runs on the UI thread.
					// The cast requires that setIpType has already put an AnimationDrawable into
					// the screen.
					loading = (AnimationDrawable) screen.getDrawable();
					loading.start();
				}
			});
		} catch (OutOfMemoryError e) {
			Logger.e("OutOfMemory", e);
		}


	}
	
	private void loadAmination(String ipType) {
		if (screen == null) {
			return;
		}

		// Only "P" and "T" have their own frames; "C", null and unknown codes all use defRes.
		if (ipType == null) {
			setPlayRes(defRes);
		} else if ("P".equals(ipType)) {
			setPlayRes(pororoRes);
		} else if ("T".equals(ipType)) {
			setPlayRes(tayoRes);
		} else if ("C".equals(ipType)) {
			setPlayRes(defRes);
		} else {
			setPlayRes(defRes);
		}
	}

	private void loadSeekBar(String ipType) {
		if (seekBar == null) {
			return;
		}

		Drawable seek;
		// Every branch loads the same handle drawable.
		if (ipType == null) {
			seek = res.getDrawable(R.drawable.player_handle);
		} else if ("P".equals(ipType)) {
			seek = res.getDrawable(R.drawable.player_handle);
		} else if ("T".equals(ipType)) {
			seek = res.getDrawable(R.drawable.player_handle);
		} else if ("C".equals(ipType)) {
			seek = res.getDrawable(R.drawable.player_handle);
		} else {
			seek = res.getDrawable(R.drawable.player_handle);
		}
		// Bounds are set to the intrinsic size so the thumb is drawn at its natural dimensions.
		seek.setBounds(new Rect(0, 0, seek.getIntrinsicWidth(), seek.getIntrinsicHeight()));
		seekBar.setThumb(seek);

		seekBar.invalidate();
	}
}
