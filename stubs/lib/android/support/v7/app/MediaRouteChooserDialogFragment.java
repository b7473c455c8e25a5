/*
 * Stand-in for android.support.v7.app.MediaRouteChooserDialogFragment of the mediarouter-v7
 * support library: lists the cast devices the MediaRouter knows and selects the one tapped.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
		for (MediaRouter.RouteInfo route : MediaRouter.getInstance(getActivity()).getRoutes()) {
			// Every route but the default is listed; unlike the support library, no route selector
			// or enabled check filters them.
			if (!route.isDefault()) {
				routes.add(route);
			}
		}
		String[] names = new String[routes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = routes.get(i).getName();
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Cast to")
				.setItems(names, (dialog, which) -> routes.get(which).select())
				.create();
	}
}
