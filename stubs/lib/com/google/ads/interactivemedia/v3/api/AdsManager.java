// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// plays loaded ads (never handed out, since nothing loads).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void addAdEventListener(AdEvent.AdEventListener listener);

	void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void removeAdEventListener(AdEvent.AdEventListener listener);

	void destroy();

	void init();

	void start();
}
