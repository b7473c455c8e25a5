package com.jalvodex.player.control;

import android.view.SurfaceHolder;

import com.jalvodex.util.PlayerLogger;

/**
 * Base surface callback of the player: logs the surface's changes.
 * Subclasses call these through super before notifying their own listeners.
 */
public class SurfaceMaker implements SurfaceHolder.Callback {
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		PlayerLogger.playerLog("surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		PlayerLogger.playerLog("surfaceChanged [" + format + " | " + width + " | " + height + "]");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		PlayerLogger.playerLog("surfaceDestroyed");
	}
}
