/*
 * Shows a themed loading animation for the video player inside an ImageView. A one-letter type
 * code picks the background color, the still first frame, the seek-bar thumb and the animation
 * frames: "P", "T", "C", or anything else including null, which falls back to the default set.
 * setIpType must run before loading(), which posts the start of the animation onto the view's
 * queue, and before stop(). The AnimationDrawable held in loading is the state shared by setup,
 * start and stop, and relese() drops it. A seek bar handed over through setOnPlayerSeekBar only
 * gets its thumb if it is set before setIpType.
 */
package kr.co.norlanex.elbevik.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;

import kr.co.norlanex.elbevik.global.R;
import kr.co.norlanex.elbevik.util.Logger;
import kr.co.norlanex.elbevik.util.SysUtil;

public class PlayerLoadingView extends ImageView {
	private Context context;

	/**
	 * Chooses between two animation sources. When set, the animation comes from an XML resource
	 * and is read back from getDrawable() in loading(). Otherwise it is an AnimationDrawable built
	 * in code from the frame arrays below.
	 */
	private boolean XMLLOAD = false;
	private SysUtil util;
	private Resources res;
	private AnimationDrawable loading;

	/**
	 * Frame resources for each type. The first entry of each array also serves as the still image
	 * that loadBackground shows.
	 */
	private int[] pororoRes = { R.drawable.loading_pororo_n1, R.drawable.loading_pororo_n2,
			R.drawable.loading_pororo_n3, R.drawable.loading_pororo_n4, R.drawable.loading_pororo_n5,
			R.drawable.loading_pororo_n6 };
	private int[] tayoRes = { R.drawable.loading_tayo_n1, R.drawable.loading_tayo_n2, R.drawable.loading_tayo_n3,
			R.drawable.loading_tayo_n4 };
	private int[] defRes = { R.drawable.loading_all_n1, R.drawable.loading_all_n2, R.drawable.loading_all_n3,
			R.drawable.loading_all_n4 };
	private SeekBar seekBar;
	private String ipType;

	public PlayerLoadingView(Context context) {
		super(context);
		init(context);
	}

	public PlayerLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		util = new SysUtil(context);
		res = context.getResources();
	}

	public void setOnPlayerSeekBar(SeekBar seekBar){
		this.seekBar = seekBar;
	}

	@Override
	public void setImageResource(int resId) {
		// Every image change in this class passes through here, including clear() and
		// loadBackground. An OutOfMemoryError while decoding is caught and dropped without
		// logging, so callers never see it.
		try {
			super.setImageResource(resId);
		} catch (OutOfMemoryError e) {
		}
	};

	public void clear() {
		// Setting both the image and the background to transparent hides the frame and the themed
		// color together.
		this.setImageResource(android.R.color.transparent);
		this.setBackgroundResource(android.R.color.transparent);
	}

	/**
	 * Only drops this class's reference and requests a collection. It neither stops the animation
	 * nor clears the image, so the view itself can still hold the drawable.
	 */
	public void relese() {
		if (loading != null) {
			loading = null;
		}
		System.gc();
	}

	public PlayerLoadingView setIpType(String ipType) {
		this.ipType = ipType;

		// Order matters: loadBackground first sets the still frame, then the animation step
		// replaces the image with the animated drawable. The method returns this so calls can be
		// chained.
		loadBackground(ipType);
		loadSeekBar(ipType);
		if (XMLLOAD)
			loadXmlAmination(ipType);
		else
			loadAmimation(ipType);

		return this;
	};

	public void loading() {
		// Starting is deferred through post so it runs on the UI thread after the view has handled
		// its pending work, rather than inside the caller's current step.
		this.post(new Runnable() {
			@Override
			public void run() {
				if (XMLLOAD) {
					// The cast requires that loadXmlAmination set an animation-list drawable as
					// the image.
					PlayerLoadingView.this.loading = (AnimationDrawable) PlayerLoadingView.this.getDrawable();
					PlayerLoadingView.this.loading.start();
				} else if (PlayerLoadingView.this.loading != null) {
					PlayerLoadingView.this.loading.start();
				}
			}
		});
	}

	/**
	 * Requires loading to be non-null, meaning setIpType has run and relese has not run since.
	 */
	public void stop() {
		if (XMLLOAD) {
			this.loading.stop();
		} else {
			this.loading.stop();
			clear();
		}
	}

	/**
	 * Example: "T" gives the tayo background color and tayoRes[0]. "P" gives the pororo color and
	 * pororoRes[0]. "C", null or any other code such as "X" gives the chiro color and defRes[0].
	 */
	private void loadBackground(String type) {
		try {
			Logger.debug(Logger.DEBUG.INFO,"IP_TYPE : [" + type + "]");
			if (type == null){
				Logger.debug(Logger.DEBUG.DEBUG,"DEFAULT");
				this.setBackgroundColor(res.getColor(R.color.playerBgChiro));
				this.setImageResource(defRes[0]);
			}else if ("P".equals(type)) {
				Logger.debug(Logger.DEBUG.DEBUG,"PORORO");
				this.setBackgroundColor(res.getColor(R.color.playerBgPororo));
				this.setImageResource(pororoRes[0]);
			} else if ("T".equals(type)) {
				Logger.debug(Logger.DEBUG.DEBUG,"TAYO");
				this.setBackgroundColor(res.getColor(R.color.playerBgTayo));
				this.setImageResource(tayoRes[0]);
			} else if ("C".equals(type)) {
				Logger.debug(Logger.DEBUG.DEBUG,"CHIRO");
				this.setBackgroundColor(res.getColor(R.color.playerBgChiro));
				this.setImageResource(defRes[0]);
			}else{
				Logger.debug(Logger.DEBUG.DEBUG,"DEFAULT");
				this.setBackgroundColor(res.getColor(R.color.playerBgChiro));
				this.setImageResource(defRes[0]);
			}
		} catch (OutOfMemoryError e) {
			Logger.e("loadXmlAmination", e);
		}
	}

	private void loadXmlAmination(String type) {
		try {
			if (type == null) {
				this.setImageResource(R.anim.play_loading);
			} else if ("P".equals(type)) {
				this.setImageResource(R.anim.play_loading_pororo);
			} else if ("T".equals(type)) {
				this.setImageResource(R.anim.play_loading_tayo);
			} else if ("C".equals(type)) {
				this.setImageResource(R.anim.play_loading_chiro);
			}else{
				this.setImageResource(R.anim.play_loading);
			}
		} catch (OutOfMemoryError e) {
			Logger.e("loadXmlAmination", e);
		}
	}

	/**
	 * Every branch loads the same handle drawable. Its bounds are set to its intrinsic size before
	 * setThumb, so the thumb is drawn at its natural dimensions.
	 */
	private void loadSeekBar(String type){
		if(seekBar!=null){
			Drawable seek = null;
			if (type == null) {
				seek = res.getDrawable(R.drawable.player_handle);
			} else if ("P".equals(type)) {
				seek = res.getDrawable(R.drawable.player_handle);
			} else if ("T".equals(type)) {
				seek = res.getDrawable(R.drawable.player_handle);
			} else if ("C".equals(type)) {
				seek = res.getDrawable(R.drawable.player_handle);
			}else{
				seek = res.getDrawable(R.drawable.player_handle);
			}
			seek.setBounds(new Rect(0,0,seek.getIntrinsicWidth(),seek.getIntrinsicHeight()));
			seekBar.setThumb(seek);
			seekBar.invalidate();
		}
	}

	private void loadAmimation(String type) {
		if (type == null) {
			loading = setPlayRes(defRes);
		} else if ("P".equals(type)) {
			loading = setPlayRes(pororoRes);
		} else if ("T".equals(type)) {
			loading = setPlayRes(tayoRes);
		} else if ("C".equals(type)) {
			loading = setPlayRes(defRes);
		}else{
			loading = setPlayRes(defRes);
		}

		this.setImageDrawable(loading);
	}

	/**
	 * Builds a looping animation with 400 ms per frame. Four frames make a 1.6 s cycle, and the
	 * six pororo frames make 2.4 s. A frame that throws OutOfMemoryError is logged and skipped, so
	 * the result can have fewer frames than the array.
	 */
	public AnimationDrawable setPlayRes(int[] playRes) {
		AnimationDrawable ani = new AnimationDrawable();
		for (int resource : playRes) {
			try {
				ani.addFrame(res.getDrawable(resource), 400);
			} catch (OutOfMemoryError e) {
				Logger.e("OutOfMemory", e);
			}
		}

		ani.setOneShot(false);

		return ani;
	}

}
