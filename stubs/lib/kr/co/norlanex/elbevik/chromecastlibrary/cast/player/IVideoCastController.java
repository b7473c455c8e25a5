/*
 * Stand-in for the Cast Companion Library's IVideoCastController (the app's copy of the library,
 * with the app's onCompleteVideo and closeActivity): what the cast controller fragment asks of
 * the screen that shows the remote playback.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.cast.player;

import android.graphics.Bitmap;

public interface IVideoCastController {
	void showLoading(boolean visible);

	void adjustControllersForLiveStream(boolean isLive);

	/** One of MediaStatus.PLAYER_STATE_*. */
	void setPlaybackStatus(int state);

	void updateSeekbar(int position, int duration);

	void setImage(Bitmap bitmap);

	void setLine1(String text);

	void setLine2(String text);

	void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener);

	void setStreamType(int streamType);

	void updateControllersStatus(boolean enabled);

	/** The media on the receiver has finished or was stopped. */
	void onCompleteVideo();

	void closeActivity();
}
