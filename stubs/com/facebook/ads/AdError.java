/*
 * Stand-in for the Audience Network load error (Facebook Audience Network SDK, not served from
 * Maven Central). The stand-in ads never fail, so nothing creates one.
 */
package com.facebook.ads;

/**
 * Holds no error code or message, unlike the SDK's AdError.
 */
public class AdError {
}
