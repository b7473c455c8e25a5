// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// the SDK settings handed to the loader.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
