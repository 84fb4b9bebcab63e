/*
 * Stand-in for the Audience Network interstitial (Facebook Audience Network SDK, not served from
 * Maven Central). It fetches nothing: loadAd reports onAdLoaded to the listener on the main thread,
 * and show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdLoaded(InterstitialAd.this);
				}
			}
		});
	}

	/**
	 * Calls no listener, so onInterstitialDisplayed and onInterstitialDismissed never arrive.
	 */
	public void show() {
	}
}
