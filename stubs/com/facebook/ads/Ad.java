/*
 * Stand-in for the Audience Network ad type (Facebook Audience Network SDK, not served from Maven
 * Central).
 */
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad.
 */
public interface Ad {
}
