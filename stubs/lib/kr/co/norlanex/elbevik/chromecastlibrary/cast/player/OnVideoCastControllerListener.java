/*
 * Stand-in for the Cast Companion Library's OnVideoCastControllerListener (the app's copy of the
 * library): what the screen showing the remote playback passes on to the cast controller fragment.
 */
package kr.co.norlanex.elbevik.chromecastlibrary.cast.player;

import android.view.View;
import android.widget.SeekBar;

import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.CastException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.NoConnectionException;
import kr.co.norlanex.elbevik.chromecastlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public interface OnVideoCastControllerListener extends SeekBar.OnSeekBarChangeListener {
	void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException, NoConnectionException;

	/** The screen was recreated and found the fragment it had. */
	void onConfigurationChanged();
}
