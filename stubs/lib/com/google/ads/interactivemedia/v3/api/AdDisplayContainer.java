// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// where ads would be drawn.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public interface AdDisplayContainer {

	void setPlayer(VideoAdPlayer player);

	void setAdContainer(ViewGroup container);

	void setCompanionSlots(Collection<CompanionAdSlot> slots);
}
