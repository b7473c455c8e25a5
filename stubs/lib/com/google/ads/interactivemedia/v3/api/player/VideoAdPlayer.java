// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// the player that would show linear ads. No ad is ever served, so nothing is asked of it.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
