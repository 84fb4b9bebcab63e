/*
 * Stand-in for the Audience Network banner view (Facebook Audience Network SDK, not served from
 * Maven Central). It fetches and shows no ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	/**
	 * The placement id and size are ignored, and the height is always 50 dp.
	 */
	public AdView(Context context, String placementId, AdSize size) {
		super(context);
	}

	/** As wide as it may be and 50 dp high, the banner's size; it draws nothing. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				Math.round(50 * getResources().getDisplayMetrics().density));
	}

	public void loadAd() {
	}

	/** Releases the banner; the stand-in holds nothing. */
	public void destroy() {
	}
}
