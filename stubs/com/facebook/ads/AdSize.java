/*
 * Stand-in for the Audience Network banner size (Facebook Audience Network SDK, not served from
 * Maven Central).
 */
package com.facebook.ads;

public final class AdSize {

	/**
	 * This is the only size here, and it carries no dimensions.
	 */
	public static final AdSize BANNER_HEIGHT_50 = new AdSize();

	private AdSize() {
	}
}
