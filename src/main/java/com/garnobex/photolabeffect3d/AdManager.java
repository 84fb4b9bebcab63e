/*
 * Holds state shared across screens and handles the ads: a lazily created single instance keeps
 * the screen size for scaling, the image paths the viewer pages through and a shared navigation
 * counter. Interstitial offers go through showAdIfReady, which picks a network at random. A shown
 * ad calls startAdTimer, which clears adReady and sets it back after a countdown, so offers made
 * meanwhile do nothing. loadBanner places a banner in a caller's frame and passes the caller's
 * Handler to the banner listener.
 */
package com.garnobex.photolabeffect3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.garnobex.cameraeffect3d.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Random;

public class AdManager {
	
	public final String appName = "3D Effect";
	public int screenWidth = 720, screenHeight = 1280;
	
	/**
	 * Created by the first getInstance call and returned by every later one, so the fields below
	 * are shared by every activity that uses it.
	 */
	public static AdManager instance = null;
	
	public static String packageName = "";
	
	public Bitmap bitmap = null;
	
	/**
	 * ViewActivity pages through this list, so the INDEX it receives has to be a valid position in
	 * it.
	 */
	public ArrayList<String> imagePaths = new ArrayList<String>();
	
	/**
	 * ViewActivity raises clickCount on each previous or next press and resets it to 0 when it
	 * passes clickLimit. Because the object is shared, the count carries over between activity
	 * instances.
	 */
	public int clickCount = 0, clickLimit = 15;
	
	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
	
	/**
	 * Scales a size given for a 720-pixel-wide screen, using integer division: at screenWidth
	 * 1080, scale(40) gives 60; at 480, scale(25) gives 12000 / 720, truncated to 16.
	 */
	public int scale(int size) {
		return (screenWidth * size) / 720;
	}

	/**
	 * Hands the application context to PreferenceManager, whose static calls read it.
	 */
	public void initialize(Context context) {
		PreferenceManager.initialize(context);
	}
	

	/**
	 * Message code that ViewActivity's banner handler compares against msg.what before it shows
	 * the ad frame.
	 */
	public final static int AD_LOADED = 123;
	
	/**
	 * Starts true, so the first offer can show an ad before any timer has run.
	 */
	boolean adReady = true;
	
	CountDownTimer adTimer = null;
	
	// blocks further interstitials for 20 seconds
	public void startAdTimer() {
		
		try {
			// Cancelling the earlier timer keeps a single countdown running; otherwise an older
			// onFinish could set adReady back to true before the new 20 seconds have passed.
			if (adTimer != null) {
				adTimer.cancel();
				adTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		adReady = false;
		
		adTimer = new CountDownTimer(20000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {

			}
			
			@Override
			public void onFinish() {
				adReady = true;
			}
		};
		
		adTimer.start();
		
	}
	
	/**
	 * With always true, only the interstitial path runs, and it attempts a show half the time.
	 * With always false, half the calls take that path, which attempts a show a quarter of the
	 * time in all. A quarter of the calls load the Facebook ad, and a quarter do nothing.
	 */
	public void showAdIfReady(Context context, boolean always) {
		if (adReady) {
			if (always) {
				showInterstitial(context);
			} else {
				int rand = new Random().nextInt(2);
				if (rand == 1) {
					showInterstitial(context);
				} else {
					rand = new Random().nextInt(2);
					if(rand == 1) {
						showFacebookInterstitial(context);
					} 
				}
			}
		}
	}
	
	/**
	 * Builds and loads a new ad on each call. The ad only appears from onAdLoaded, so a load error
	 * leaves adReady unchanged and the next offer can try again.
	 */
	public void showFacebookInterstitial(final Context context) {
		try {
			final InterstitialAd fbInterstitial = new InterstitialAd(context, context
					.getResources().getString(R.string.interstitial_id_fb));

			fbInterstitial.setAdListener(new InterstitialAdListener() {

				@Override
				public void onLoggingImpression(Ad arg0) {

				}

				@Override
				public void onError(Ad ad, AdError arg1) {

				}

				// Starting the timer here, not before loadAd, blocks further offers only after an
				// ad has really been shown.
				@Override
				public void onAdLoaded(Ad ad) {
					fbInterstitial.show();
					startAdTimer();
				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onInterstitialDisplayed(Ad arg0) {

				}

				@Override
				public void onInterstitialDismissed(Ad arg0) {

				}
			});

			fbInterstitial.loadAd();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	com.google.android.gms.ads.InterstitialAd interstitialAd = null;
	
	/**
	 * On heads of a coin flip, this starts the timer before showing, so adReady goes false even
	 * when nothing is shown. It shows the held ad only if it has finished loading. A fresh ad is
	 * then loaded into the field for the next heads, so the first heads after start only begins a
	 * load.
	 */
	public void showInterstitial(Context context) {
		int rand = new Random().nextInt(2);
		if (rand == 1) {
			startAdTimer();
			try {
				if (interstitialAd != null) {
					if(interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadAdmobInterstitial(context);
		}
	}
	
	/**
	 * Replaces the field with a new ad object on each call, and loading runs in the background.
	 */
	public void loadAdmobInterstitial(final Context context) {
		interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getResources()
				.getString(R.string.interstitial_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	

	/**
	 * A new AdView is added at the bottom centre of adBar on every call. The handler is passed to
	 * the listener so the caller can react to messages from it.
	 */
	public void loadBanner(final Context context, FrameLayout adBar, final Handler handler) {
		AdView adView = new AdView(context);
		adView.setAdUnitId(context.getResources().getString(
				R.string.banner_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new AdListeners.BannerListener(context, handler));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		adBar.addView(adView, params);
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	
	public boolean isNetworkAvailable(Context c) {
		if (c == null)
			return false;
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The && pairs bind before ||, so this is true when either the mobile or the wifi network
		// info exists and is CONNECTED. A null context returns false above.
		return conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState() == NetworkInfo.State.CONNECTED
				|| conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState() == NetworkInfo.State.CONNECTED;
	}
}
