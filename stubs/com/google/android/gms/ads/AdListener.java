/*
 * Stand-in for the AdMob ad listener (Google Mobile Ads SDK, not served from Maven Central).
 */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the SDK's other callbacks are absent.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
