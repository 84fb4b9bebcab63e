/*
 * Holds ad callbacks used across screens; the banner listener turns the ad library's load callback
 * into a message on a Handler, so the screen reacts on that handler's thread.
 */
package com.garnobex.photolabeffect3d;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listeners shared by the screens.
 */
public class AdListeners {

	/**
	 * Tells the screen's handler with AdManager.AD_LOADED once its banner has loaded, so the ad bar
	 * shows.
	 */
	public static class BannerListener extends AdListener {

		private final Handler handler;

		public BannerListener(Context context, Handler handler) {
			// The handler must not be null, since onAdLoaded sends to it unchecked.
			this.handler = handler;
		}

		@Override
		public void onAdLoaded() {
			handler.sendEmptyMessage(AdManager.AD_LOADED);
		}
	}
}
