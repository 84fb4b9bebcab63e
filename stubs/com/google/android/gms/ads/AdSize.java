/*
 * Stand-in for the AdMob banner size (Google Mobile Ads SDK, not served from Maven Central).
 * g is the one size the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize g = new AdSize();

	private AdSize() {
	}
}
