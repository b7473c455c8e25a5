/*
 * Stand-in for the resource class of the Google Play services library (com.google.android.gms.R).
 * Library R classes are generated when an app is built; only the raw id the sample player passes on
 * is here.
 */
package com.google.android.gms;

public final class R {
	public static final class raw {
		public static final int gtm_analytics = 0x7f100000;
	}
}
