/*
 * Stand-in for android.support.v7.media.MediaRouter of the mediarouter-v7 support library. It
 * knows two routes: the phone itself (the default route) and one in-memory TV, the cast device.
 * Selecting a route and a change of the TV's volume are reported to the callbacks on the main
 * looper, and each newly added callback hears of the TV through onRouteAdded, as a discovery scan
 * reports the devices it finds.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRouter {
	private static MediaRouter sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final RouteInfo mDefaultRoute = new RouteInfo(this, "Phone", 0);
	private final RouteInfo mTvRoute = new RouteInfo(this, "Living Room TV", 10);
	private final List<RouteInfo> mRoutes = Collections.unmodifiableList(Arrays.asList(mDefaultRoute, mTvRoute));
	private final List<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();
	private RouteInfo mSelectedRoute = mDefaultRoute;

	private interface Event {
		void on(Callback callback);
	}

	private MediaRouter() {
	}

	/**
	 * The context is ignored and null is accepted; the support library throws on a null context or
	 * a call off the main thread.
	 */
	public static MediaRouter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaRouter();
		}
		return sInstance;
	}

	public List<RouteInfo> getRoutes() {
		return mRoutes;
	}

	public RouteInfo getDefaultRoute() {
		return mDefaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return mSelectedRoute;
	}

	/**
	 * A null route is stored as selected here; the support library throws IllegalArgumentException
	 * for it.
	 */
	public void selectRoute(final RouteInfo route) {
		final RouteInfo old = mSelectedRoute;
		if (route != old) {
			mSelectedRoute = route;
			post(callback -> {
				callback.onRouteUnselected(this, old);
				callback.onRouteSelected(this, route);
			});
		}
	}

	/**
	 * Unlike the support library, which also takes a route selector and does not report routes
	 * already known, this reports the TV through onRouteAdded.
	 */
	public void addCallback(final Callback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
			mHandler.post(() -> {
				if (mCallbacks.contains(callback)) {
					callback.onRouteAdded(this, mTvRoute);
				}
			});
		}
	}

	public void removeCallback(Callback callback) {
		mCallbacks.remove(callback);
	}

	private void post(final Event event) {
		mHandler.post(() -> {
			for (Callback callback : mCallbacks) {
				event.on(callback);
			}
		});
	}

	public static abstract class Callback {
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
		}
	}

	public static class RouteInfo {
		private static final int VOLUME_MAX = 20;

		private final MediaRouter mRouter;
		private final String mName;
		private int mVolume;

		RouteInfo(MediaRouter router, String name, int volume) {
			mRouter = router;
			mName = name;
			mVolume = volume;
		}

		public String getName() {
			return mName;
		}

		public boolean isDefault() {
			return this == mRouter.mDefaultRoute;
		}

		public void select() {
			mRouter.selectRoute(this);
		}

		public int getVolume() {
			return mVolume;
		}

		public int getVolumeMax() {
			return VOLUME_MAX;
		}

		public void requestSetVolume(int volume) {
			volume = Math.max(0, Math.min(volume, VOLUME_MAX));
			if (volume != mVolume) {
				mVolume = volume;
				mRouter.post(callback -> callback.onRouteVolumeChanged(mRouter, this));
			}
		}
	}
}
