// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), an ad service with no ads to serve:
// the error an ad request ends in.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

	public enum AdErrorCode {
		VAST_EMPTY_RESPONSE
	}

	private final AdErrorCode errorCode;

	public AdError(AdErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public AdErrorCode getErrorCode() {
		return errorCode;
	}
}
