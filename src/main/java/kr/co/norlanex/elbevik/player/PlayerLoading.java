/*
 * Runs a frame-by-frame loading animation on an ImageView using a java.util.Timer. Both
 * setOnPlayerScreen and setPlayRes must be called before loading(), which otherwise does nothing.
 * loading() schedules a task every 800 ms, and that task posts moveAnimation to the screen's UI
 * thread; stop() cancels the task and the Timer.
 */
package kr.co.norlanex.elbevik.player;

import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerLoading {
	protected ImageView screen;

	private int[] playRes = null;
	private int totalCount = 0;
	private int pos = 0;
	private Timer timer;
	private TimerTask loadTask;

	public void setOnPlayerScreen(ImageView screen) {
		this.screen = screen;
	}

	protected int[] getPlayRes() {
		return playRes;
	}

	protected void setPlayRes(int[] playRes) {
		// Restarts the cycle from the first frame and caches the length; playRes must be non-null
		// here.
		this.playRes = playRes;
		this.pos = 0;
		this.totalCount = playRes.length;
	}

	protected void loading() {
		if (playRes == null || screen == null) {
			return;
		}

		loadTask = new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run off the UI thread, so each frame change is posted to the view.
				screen.post(new Runnable() {
					@Override
					public void run() {
						moveAnimation();
					}
				});
			}
		};
		timer = new Timer();
		// First frame at once, then one every 800 ms; four frames take 3200 ms per cycle.
		timer.schedule(loadTask, 0, 800);
	}

	protected void stop() {
		// Returns without doing anything when loading never started a timer.
		if (playRes == null || screen == null || timer == null) {
			return;
		}

		loadTask.cancel();
		timer.cancel();
		loadTask = null;		
		timer = null;
	}

	private void moveAnimation() {
		if (playRes == null) {
			return;
		}
		
		// With 4 frames, ticks show 0,1,2,3, then wrap to 0 with pos moved on to 1, so each tick
		// shows the next frame.
		if (pos < totalCount) {
			screen.setImageResource(playRes[pos]);
			pos++;
		} else {
			pos = 0;
			screen.setImageResource(playRes[pos]);
			pos++;
		}
	}
}
