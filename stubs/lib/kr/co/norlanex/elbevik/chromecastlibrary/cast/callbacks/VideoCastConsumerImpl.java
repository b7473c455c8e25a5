/*
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl (the app's copy of the library):
 * the callbacks a VideoCastManager sends its registered consumers, each doing nothing here, so
 * that a consumer overrides only those it needs.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	public void onApplicationDisconnected(int errorCode) {
	}

	/** True lets the manager go on with its own failure handling. */
	public boolean onApplicationConnectionFailed(int errorCode) {
		return true;
	}

	public void onApplicationStatusChanged(String appStatus) {
	}

	public void onRemoteMediaPlayerStatusUpdated() {
	}

	public void onVolumeChanged(double value, boolean isMute) {
	}

	public void onApplicationStopFailed(int errorCode) {
	}

	public void onRemovedNamespace() {
	}

	public void onDataMessageSendFailed(int errorCode) {
	}

	public void onDataMessageReceived(String message) {
	}

	public void onDisconnected() {
	}

	public void onRemoteMediaPlayerMetadataUpdated() {
	}

	public void onFailed(int resourceId, int statusCode) {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectivityRecovered() {
	}

	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}
}
