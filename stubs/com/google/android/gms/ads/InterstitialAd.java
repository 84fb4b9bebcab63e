/*
 * Stand-in for the AdMob interstitial (Google Mobile Ads SDK, not served from Maven Central).
 * It fetches nothing: it counts as loaded once loadAd ran, and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// The ad counts as loaded at once, with no ad unit id needed, unlike the SDK.
		loaded = true;
	}

	/** Whether an ad has loaded. */
	public boolean isLoaded() {
		return loaded;
	}

	/** Shows the loaded ad; the stand-in has none to show. */
	public void show() {
	}
}
