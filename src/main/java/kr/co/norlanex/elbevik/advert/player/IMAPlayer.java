package kr.co.norlanex.elbevik.advert.player;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.jalvodex.player.VideoPlayer;

/**
 * The linear-ad player given to the IMA display container: ad media would play on the app's own
 * jalvodex VideoPlayer surface.
 */
public class IMAPlayer extends VideoPlayer implements VideoAdPlayer {

    public IMAPlayer(Context context) {
        super(context);
    }
}
