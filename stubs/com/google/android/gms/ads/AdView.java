/*
 * Stand-in for the AdMob banner view (Google Mobile Ads SDK, not served from Maven Central).
 * It fetches and shows no ad: loadAd reports a load to its listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** As wide as it may be and 50 dp high, the banner's size; it draws nothing. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				Math.round(50 * getResources().getDisplayMetrics().density));
	}

	/**
	 * This needs no ad unit id or size set first, though the SDK's loadAd throws without them, and
	 * onAdLoaded always follows.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}
}
