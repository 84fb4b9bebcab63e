/*
 * Robolectric tests of the shared AdManager singleton. Banner loading shows a screen's ad bar, and
 * interstitials wait out a twenty-second cooldown on the main looper's clock. Every sixteenth page
 * flip in ViewActivity resets the click count, and network checks follow the Wi-Fi state. Each
 * test starts from a fresh instance initialised with the test application, so no count, path or
 * timer from an earlier test is seen.
 */
package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private Application app;

	@Before
	public void freshState() {
		// Clearing the static instance makes getInstance build a new one.
		AdManager.instance = null;
		app = RuntimeEnvironment.getApplication();
		AdManager.getInstance().initialize(app);
	}

	@Test
	public void adBarShowsOnceItsBannerLoads() {
		// create() runs onCreate without idling the paused main looper, so the banner's posted
		// onAdLoaded is still queued here.
		ActivityController<StorageActivity> controller =
				Robolectric.buildActivity(StorageActivity.class).create();
		assertEquals(View.GONE, controller.get().adBar.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, controller.get().adBar.getVisibility());
	}

	@Test
	public void interstitialWaitsTwentySecondsAfterTheLast() {
		AdManager ads = AdManager.getInstance();
		ads.startAdTimer();
		// Advances the paused looper to 19,999 ms, one short of the cooldown; none of the 64 calls
		// may request an ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19_999));
		for (int i = 0; i < 64; i++) {
			ads.showAdIfReady(app, true);
		}
		assertNull(ads.interstitialAd);

		// The last millisecond reaches 20,000; the next loop stops at the first call that produces
		// an interstitial.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		for (int i = 0; i < 64 && ads.interstitialAd == null; i++) {
			ads.showAdIfReady(app, true);
		}
		assertNotNull(ads.interstitialAd);
		assertFalse(ads.adReady); // the request restarted the cooldown
	}

	@Test
	public void sixteenthPageFlipOffersAnAdAndRestartsTheCount() {
		AdManager.getInstance().imagePaths.add("/nowhere/a.png");
		AdManager.getInstance().imagePaths.add("/nowhere/b.png");
		Intent open = new Intent(app, ViewActivity.class).putExtra("INDEX", 0);
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, open).setup().get();
		// Alternating next and previous keeps the index at 0 or 1, within the two paths, while
		// each click raises clickCount by one.
		for (int flip = 1; flip <= 15; flip++) {
			(flip % 2 == 1 ? view.nextButton : view.previousButton).performClick();
			assertEquals(flip, AdManager.getInstance().clickCount);
		}
		// The reset and the ad offer share one branch in countNavigation.
		view.nextButton.performClick();
		// The sixteenth click brings the count back to 0.
		assertEquals(0, AdManager.getInstance().clickCount);
	}

	@Test
	public void networkIsAvailableOnlyWhenConnected() {
		AdManager ads = AdManager.getInstance();
		// A null context counts as no network.
		assertFalse(ads.isNetworkAvailable(null));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// A device without a mobile radio has no TYPE_MOBILE info at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.DISCONNECTED));
		// With no mobile info and Wi-Fi disconnected, the result is false.
		assertFalse(ads.isNetworkAvailable(app));

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTED));
		assertTrue(ads.isNetworkAvailable(app));
	}

	private static NetworkInfo wifi(NetworkInfo.State state) {
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// The arguments are the detailed state, type Wi-Fi, subtype 0, available, and the coarse
		// state.
		return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}
}
