/*
 * Supplies a media route dialog factory whose controller dialog is a
 * VideoMediaRouteControllerDialogFragment.
 */
package kr.co.norlanex.elbevik.chromecast.dialog;

import android.support.v7.app.MediaRouteDialogFactory;

public class VideoMediaRouteDialogFactory extends MediaRouteDialogFactory {
    @Override
    public VideoMediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new VideoMediaRouteControllerDialogFragment();
    }
}
