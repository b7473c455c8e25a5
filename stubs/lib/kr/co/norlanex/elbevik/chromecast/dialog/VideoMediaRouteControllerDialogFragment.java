/*
 * Stand-in for the app's copy of the Cast Companion Library's
 * VideoMediaRouteControllerDialogFragment: the route controller dialog of the cast button, which
 * besides disconnecting shows the title of the media on the TV and pauses or resumes it.
 */
package kr.co.norlanex.elbevik.chromecast.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import kr.co.norlanex.elbevik.chromecast.CastUtil;
import kr.co.norlanex.elbevik.chromecast.VideoCastManager;
import kr.co.norlanex.elbevik.chromecastlibrary.utils.LogUtils;

public class VideoMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
	private static final String TAG = LogUtils.makeLogTag(VideoMediaRouteControllerDialogFragment.class);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
		final VideoCastManager castManager = VideoCastManager.getInstance();
		try {
			MediaInfo info = castManager.getRemoteMediaInformation();
			if (info != null && castManager.isRemoteMediaLoaded()) {
				dialog.setMessage(info.getMetadata().getString(MediaMetadata.KEY_TITLE));
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, castManager.isRemoteMoviePlaying() ? "Pause" : "Play",
						(d, which) -> {
							try {
								castManager.togglePlayback();
							} catch (Exception e) {
								CastUtil.handleException(getActivity(), e);
							}
						});
			}
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Failed to read the media on the TV", e);
		}
		return dialog;
	}
}
