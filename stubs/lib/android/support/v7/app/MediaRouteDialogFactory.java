/*
 * Stand-in for android.support.v7.app.MediaRouteDialogFactory of the mediarouter-v7 support
 * library: makes the dialogs a MediaRouteButton shows, the device chooser while no cast device is
 * selected and the route controller while one is.
 */
package android.support.v7.app;

public class MediaRouteDialogFactory {
	private static final MediaRouteDialogFactory sDefault = new MediaRouteDialogFactory();

	public static MediaRouteDialogFactory getDefault() {
		return sDefault;
	}

	public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
		return new MediaRouteChooserDialogFragment();
	}

	public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
		return new MediaRouteControllerDialogFragment();
	}
}
