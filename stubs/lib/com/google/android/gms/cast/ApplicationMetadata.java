/*
 * Stand-in for com.google.android.gms.cast.ApplicationMetadata of the Google Cast SDK: the id and
 * name of the receiver app running on the cast device.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
	private final String mApplicationId;
	private final String mName;

	public ApplicationMetadata(String applicationId, String name) {
		mApplicationId = applicationId;
		mName = name;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public String getName() {
		return mName;
	}
}
