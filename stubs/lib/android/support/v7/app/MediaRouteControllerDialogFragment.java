/*
 * Stand-in for android.support.v7.app.MediaRouteControllerDialogFragment of the mediarouter-v7
 * support library: names the selected cast device and disconnects from it by selecting the
 * phone's own route again. Subclasses may add to the AlertDialog it builds.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

public class MediaRouteControllerDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final MediaRouter router = MediaRouter.getInstance(getActivity());
		return new AlertDialog.Builder(getActivity())
				.setTitle(router.getSelectedRoute().getName())
				.setPositiveButton("Disconnect", (dialog, which) -> router.getDefaultRoute().select())
				.create();
	}
}
