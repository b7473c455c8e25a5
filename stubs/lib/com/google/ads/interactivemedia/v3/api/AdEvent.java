// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// an ads manager event.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

	interface AdEventListener {
		void onAdEvent(AdEvent event);
	}

	enum AdEventType {
		LOADED
	}

	AdEventType getType();
}
