// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// the event reporting an ad error.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {

	interface AdErrorListener {
		void onAdError(AdErrorEvent event);
	}

	AdError getError();
}
