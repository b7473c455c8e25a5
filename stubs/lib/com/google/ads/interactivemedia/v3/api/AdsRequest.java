// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// one ad request.
package com.google.ads.interactivemedia.v3.api;

public interface AdsRequest {

	void setAdTagUrl(String url);

	void setAdDisplayContainer(AdDisplayContainer container);
}
