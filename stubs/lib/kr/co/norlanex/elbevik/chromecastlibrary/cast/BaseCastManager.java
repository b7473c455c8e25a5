/*
 * Stand-in for the Cast Companion Library's BaseCastManager (the app's copy of the library): the
 * device side of casting. While a cast-aware screen is visible it listens to the MediaRouter
 * stand-in, which reports the in-memory TV; it connects when the user picks that device in the cast
 * button's dialog, disconnects when the route controller dialog (or the app) asks for it, and sets
 * the device volume. What happens on the receiver is left to the subclass.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.CastException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public abstract class BaseCastManager {
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	protected final String mApplicationId;
	protected final MediaRouter mMediaRouter;
	protected Context mContext;
	protected boolean mStopOnDisconnect;
	// The notification and lock-screen controls it asks for are not drawn by these stand-ins.
	private int mFeatures;
	private int mVisibilityCounter;
	private MediaRouter.RouteInfo mSelectedRoute;

	private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			onCastDeviceDetected(route);
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			if (!route.isDefault() && mSelectedRoute == null) {
				mSelectedRoute = route;
				launchApplication();
			}
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			if (route == mSelectedRoute) {
				disconnect();
			}
		}

		@Override
		public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			if (route == mSelectedRoute) {
				onVolumeChanged((double) route.getVolume() / route.getVolumeMax(), false);
			}
		}
	};

	protected BaseCastManager(Context context, String applicationId) {
		mContext = context;
		mApplicationId = applicationId;
		mMediaRouter = MediaRouter.getInstance(context);
	}

	/** The cast stand-ins need no Google Play services, so they always count as available. */
	public static boolean checkGooglePlayServices(Activity activity) {
		return true;
	}

	/** A cast device was found. */
	protected abstract void onCastDeviceDetected(MediaRouter.RouteInfo route);

	/** A cast device was selected and is now connected: start or join the receiver app on it. */
	protected abstract void launchApplication();

	/** Called while still connected, just before the connection ends. */
	protected abstract void onDisconnected(boolean stopApplication);

	protected abstract void onVolumeChanged(double volume, boolean isMute);

	/** Gives the cast button the dialogs of this manager; null keeps the library's own. */
	protected MediaRouteDialogFactory getMediaRouteDialogFactory() {
		return null;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void clearContext(Context context) {
		if (mContext == context) {
			mContext = null;
		}
	}

	public void enableFeatures(int features) {
		mFeatures = features;
	}

	public void setStopOnDisconnect(boolean stop) {
		mStopOnDisconnect = stop;
	}

	/** The in-memory TV never drops a connection by itself, so there is no lost session to rejoin. */
	public void reconnectSessionIfPossible(Context context, boolean showDialog) {
	}

	/** Looks for cast devices while at least one cast-aware screen is visible. */
	public void incrementUiCounter() {
		if (mVisibilityCounter++ == 0) {
			mMediaRouter.addCallback(mRouterCallback);
		}
	}

	public void decrementUiCounter() {
		if (--mVisibilityCounter == 0) {
			mMediaRouter.removeCallback(mRouterCallback);
		}
	}

	/** Puts a cast button into the menu item (unless the menu already gave it one) and returns the item. */
	public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
		MenuItem item = menu.findItem(menuResourceId);
		View view = MenuItemCompat.getActionView(item);
		if (!(view instanceof MediaRouteButton)) {
			view = new MediaRouteButton(mContext);
			MenuItemCompat.setActionView(item, view);
		}
		MediaRouteDialogFactory factory = getMediaRouteDialogFactory();
		if (factory != null) {
			((MediaRouteButton) view).setDialogFactory(factory);
		}
		return item;
	}

	public boolean isConnected() {
		return mSelectedRoute != null;
	}

	public String getDeviceName() {
		return mSelectedRoute == null ? null : mSelectedRoute.getName();
	}

	public void disconnect() {
		if (isConnected()) {
			onDisconnected(mStopOnDisconnect);
			mSelectedRoute = null;
			mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
		}
	}

	/** Moves the device volume (0 to 1) by delta. */
	public void incrementVolume(double delta) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		int max = mSelectedRoute.getVolumeMax();
		mSelectedRoute.requestSetVolume(mSelectedRoute.getVolume() + (int) Math.round(delta * max));
	}

	protected void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
		if (!isConnected()) {
			throw new NoConnectionException();
		}
	}
}
