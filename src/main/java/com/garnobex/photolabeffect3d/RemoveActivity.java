/*
 * Shows the screen for unlocking the filters, with labels and buttons sized from the shared
 * AdManager screen metrics, and buys the single product id in skuUnlock. onCreate starts two
 * billing paths side by side. The first binds to the Play billing service, and its connection
 * callback fetches the product details so the price appears on unlockButton. The second creates
 * iabHelper, whose setup callback starts the inventory check that may set purchased. A tap on
 * unlockButton closes the screen if purchased is already true; otherwise it passes skuUnlock,
 * request code 10001 and mPurchaseFinishedListener to iabHelper, and onDestroy tears both paths
 * down.
 */
package com.garnobex.photolabeffect3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.d_2;
import com.b.a.e_2;
import com.b.a.f;
import com.b.a.g;
import com.garnobex.cameraeffect3d.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.PreferenceManager;

public class RemoveActivity extends Activity implements View.OnClickListener {

	TextView titleText, title1Text, unlockButton, title3Text, hiddenButton;
	FrameLayout adBar;
	private AdView adView;
	AdManager appState = AdManager.getInstance();

	com.a.a.a.a_2 billingService;
	ServiceConnection serviceConnection;
	/**
	 * Product id used by every billing step: the details query, the inventory check, the purchase
	 * request and the match in mPurchaseFinishedListener.
	 */
	String skuUnlock = "sku_unlock_filters";
	Bundle skuDetailsBundle = new Bundle();
	/**
	 * Starts false; only mGotInventoryListener or mPurchaseFinishedListener set it to true, and
	 * nothing resets it, so a tap before the inventory check ends takes the purchase path.
	 */
	boolean purchased;

	d_2 iabHelper;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.remove);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Views must exist before billing starts, because querySkuDetails writes the price into
		// unlockButton.
		initViews();
		bindBillingService();
		setupBilling();
		// Banner failures are caught and dropped, so the screen still opens without an ad.
		try {
			adView = new AdView(this,
					getResources().getString(R.string.banner_id_fb), AdSize.BANNER_HEIGHT_50);
			FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.adbar_facebook);
			bannerContainer.addView(adView);
			adView.loadAd();
		} catch (Exception e) {
		}
		// This Handler has no callback, so any message AdManager posts to it is ignored here.
		appState.loadBanner(getApplicationContext(), adBar, new Handler());
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		title1Text = (TextView) findViewById(R.id.title1);
		unlockButton = (TextView) findViewById(R.id.title2);
		title3Text = (TextView) findViewById(R.id.title3);
		hiddenButton = (TextView) findViewById(R.id.title4);
		adBar = (FrameLayout) findViewById(R.id.adbar);

		// Sizes are raw pixels from appState.scale, so they ignore the user's font-size setting.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(30));
		title1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(22));
		unlockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(25));
		title3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(25));
		hiddenButton
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(25));

		layoutButtons();

		unlockButton.setOnClickListener(this);
		hiddenButton.setOnClickListener(this);

		title3Text.setVisibility(View.GONE);
		hiddenButton.setVisibility(View.GONE);
	}

	/**
	 * Sizes buttons against a 720x1280 reference, multiplying before dividing to keep integer
	 * precision: on 1080x1920, unlockButton is 1080*550/720 = 825 wide and 825*92/550 = 138 tall,
	 * with 45 above and 75 below; hiddenButton is 825 by 195.
	 */
	private void layoutButtons() {
		int width, height;
		width = appState.screenWidth * 550 / 720;
		height = width * 92 / 550;
		LinearLayout.LayoutParams buttonPar = new LinearLayout.LayoutParams(
				width, height);
		buttonPar.topMargin = appState.screenHeight * 30 / 1280;
		buttonPar.bottomMargin = appState.screenHeight * 50 / 1280;
		unlockButton.setLayoutParams(buttonPar);

		width = appState.screenWidth * 550 / 720;
		height = width * 130 / 550;
		LinearLayout.LayoutParams buttonPar1 = new LinearLayout.LayoutParams(
				width, height);
		buttonPar1.topMargin = appState.screenHeight * 30 / 1280;
		hiddenButton.setLayoutParams(buttonPar1);
	}

	@Override
	public void onClick(View v) {
		if (v == unlockButton) {
			// An earlier purchase runs the same end steps as a new one, PreferenceManager.a(true)
			// and finish, without contacting billing again.
			if (purchased) {
				Toast.makeText(getApplicationContext(),
						"You have already Purchased!!!", Toast.LENGTH_SHORT)
						.show();
				PreferenceManager.a(true);
				finish();
			} else {
				try {
					if (iabHelper != null)
						iabHelper.a(this, skuUnlock, 10001, mPurchaseFinishedListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v == hiddenButton) {

		}
	}

	private void bindBillingService() {
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Runs on the main thread once binding succeeds and asks for the details of
				// skuUnlock alone.
				billingService = com.a.a.a.a_2.a_3.a(service);
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(skuUnlock);
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				querySkuDetails(querySkus, false);
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				// A null reference also stops onDestroy from calling unbindService.
				billingService = null;
			}
		};
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Android 5.0 and later reject implicit intents in bindService, so the package must be
		// set.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Needs RESPONSE_CODE 0 and a DETAILS_LIST of JSON strings; the entry whose productId matches
	 * skuUnlock, ignoring case, sets the label, e.g. price "$0.99" gives "Unlock All Filters for
	 * $0.99". price is read before the id check, so an entry without it ends the loop; any
	 * exception leaves the label unchanged.
	 */
	private void querySkuDetails(final Bundle querySkus, final boolean update) {
		// runOnUiThread runs the block at once when already on the main thread, as from
		// onServiceConnected, and posts it otherwise.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					skuDetailsBundle = billingService.a(3,
							getPackageName(), "inapp", querySkus);

					int response = skuDetailsBundle.getInt("RESPONSE_CODE");
					if (response == 0) {

						ArrayList<String> detailsList = skuDetailsBundle
								.getStringArrayList("DETAILS_LIST");

						for (int n = 0; n < detailsList.size(); n++) {
							JSONObject _obj = new JSONObject(detailsList
									.get(n).toString());
							String _price = _obj.getString("price");
							if (_obj.getString("productId").equalsIgnoreCase(
									skuUnlock)) {
								unlockButton.setText("Unlock All Filters for "
										+ _price);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void setupBilling() {
		Log.d("TrivialDrive", "Creating IAB helper.");
		iabHelper = new d_2(this,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");

		iabHelper.a(true);

		// Start setup; the listener receives the setup result.
		Log.d("TrivialDrive", "Starting setup.");
		// The inventory check is chained inside this callback, so it starts only after setup
		// reports back and only when result.b() is true.
		iabHelper.a(new d_2.b_2() {
			@Override
			public void a(e_2 result) {
				if (!result.b()) {
					reportError("Problem setting up in-app billing: " + result);
					return;
				}
				try {
					// Setup done, query the owned items
					iabHelper.a(mGotInventoryListener);

				} catch (Exception e) {
					reportError("Problem setting up In-App Billing");
				}

			}
		});
	}

	// Called when the inventory query finishes
	d_2.c_2 mGotInventoryListener = new d_2.c_2() {
		// When result.c() is true an alert is shown and purchased stays unchanged; otherwise
		// purchased becomes true if inventory.a(skuUnlock) holds.
		@Override
		public void a(e_2 result, f inventory) {
			// Is it a failure?
			if (result.c()) {
				reportError("Failed to query inventory: " + result);
				return;
			}
			if (inventory.a(skuUnlock)) {
				purchased = true;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		try {
			// iabHelper sees the result first and the platform default runs only when it returns
			// false; once onDestroy nulls iabHelper this throws and the exception is printed.
			if (!iabHelper.a(requestCode, resultCode, data)) {
				// not handled by the helper
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void reportError(String error) {
		showAlert("Error: " + error);
	}

	/**
	 * Shows only the generic failure toast; the text of msg is not displayed.
	 */
	void onPurchaseError(String msg) {
		showPurchaseResult(false);
	}

	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Showing a dialog on a finishing activity can fail with a window error, so the alert is
		// skipped after finish.
		if (!isFinishing())
			bld.create().show();
	}

	// Callback for when a purchase is finished
	d_2.a_2 mPurchaseFinishedListener = new d_2.a_2() {
		@Override
		public void a(e_2 result, g purchase) {
			// Only a purchase whose purchase.b() matches skuUnlock ignoring case unlocks; other
			// products fall through silently.
			if (result.c()) {
				onPurchaseError("Error purchasing: " + result);
				return;
			} else if (purchase.b().toString()
					.equalsIgnoreCase(skuUnlock)) {
				purchased = true;
				PreferenceManager.a(true);
				finish();
				// The application context keeps this toast showing after finish.
				Toast.makeText(getApplicationContext(),
						"Purchase successfully", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		try {
			onTrimMemory(TRIM_MEMORY_UI_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// System.gc only requests a collection; the runtime may ignore it.
		System.gc();
	}

	private void showPurchaseResult(boolean value) {
		try {
			onTrimMemory(TRIM_MEMORY_RUNNING_LOW);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value)
			Toast.makeText(getApplicationContext(), "Purchase successfully", Toast.LENGTH_SHORT)
					.show();
		else
			Toast.makeText(getApplicationContext(), "Purchase Fail", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// iabHelper.a() runs before the service is unbound; errors are printed so teardown still
		// reaches the memory trim.
		try {
			if (iabHelper != null) {
				iabHelper.a();
			}
			if (billingService != null) {
				unbindService(serviceConnection);
			}
			iabHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			onTrimMemory(TRIM_MEMORY_COMPLETE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

}
