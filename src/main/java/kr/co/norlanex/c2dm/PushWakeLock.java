package kr.co.norlanex.c2dm;

import android.content.Context;
import android.os.PowerManager;

/**
 * One process-wide partial wake lock that keeps the CPU running while a push message is handled.
 * Releasing when nothing is held does nothing.
 */
public class PushWakeLock {
	private static PowerManager.WakeLock cpuWakeLock;

	public static synchronized void acquireCpuWakeLock(Context context) {
		if (cpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "elbevik:push");
		cpuWakeLock.acquire();
	}

	public static synchronized void releaseCpuLock() {
		if (cpuWakeLock != null) {
			if (cpuWakeLock.isHeld()) {
				cpuWakeLock.release();
			}
			cpuWakeLock = null;
		}
	}
}
