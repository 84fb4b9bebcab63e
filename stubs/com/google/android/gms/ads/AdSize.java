/*
 * Stand-in for the AdMob banner size (Google Mobile Ads SDK, not served from Maven Central).
 * SMART_BANNER, as wide as the screen, is the one size the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
