/*
 * Stand-in for the AdMob ad request (Google Mobile Ads SDK, not served from Maven Central).
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * Builds an empty request; this Builder has no setters.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
