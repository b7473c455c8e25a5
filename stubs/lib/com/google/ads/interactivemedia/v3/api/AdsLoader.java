// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// requests ads; every request is answered with an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {

	interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}

	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void addAdsLoadedListener(AdsLoadedListener listener);

	void requestAds(AdsRequest request);
}
