/*
 * Stand-in for the in-app billing helper (not served from Maven Central). No store is reachable
 * here, so it answers unpaid: setup succeeds, the inventory holds no purchase and a purchase flow
 * ends in failure. Only a test's own call to setOwnedForTest makes it answer paid.
 */
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class d_2 {

	/** Told when a purchase flow ends. */
	public interface a_2 {
		void a(e_2 result, g purchase);
	}

	/** Told when setup ends. */
	public interface b_2 {
		void a(e_2 result);
	}

	/** Told when an inventory query ends. */
	public interface c_2 {
		void a(e_2 result, f inventory);
	}

	static final int OK = 0, BILLING_UNAVAILABLE = 3;

	private static final Set<String> owned = new HashSet<String>();

	private boolean debugLogging;

	/**
	 * The context and key are dropped here, while the real helper keeps them and checks purchase
	 * signatures with the key.
	 */
	public d_2(Context context, String base64PublicKey) {
	}

	/** For tests only: the store now holds a purchase of exactly these skus. */
	public static void setOwnedForTest(String... skus) {
		owned.clear();
		owned.addAll(Arrays.asList(skus));
	}

	/** Turns debug logging on or off. */
	public void a(boolean enable) {
		debugLogging = enable;
	}

	/** Setup. */
	public void a(b_2 listener) {
		// This binds to no service and reports success at once, on the calling thread.
		log("Setup");
		listener.a(new e_2(OK, "Setup successful."));
	}

	/** Inventory query. */
	public void a(c_2 listener) {
		log("Querying inventory");
		listener.a(new e_2(OK, "Inventory refresh successful."), new f(owned));
	}

	/** Purchase flow. */
	public void a(Activity activity, String sku, int requestCode, a_2 listener) {
		log("Purchase flow for " + sku);
		if (owned.contains(sku)) {
			listener.a(new e_2(OK, "Success"), new g(sku));
		} else {
			listener.a(new e_2(BILLING_UNAVAILABLE, "Billing service unavailable on device."),
					null);
		}
	}

	/**
	 * Activity result handling: the stand-in starts no store screen, so no result is its own.
	 */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Dispose. */
	public void a() {
		log("Disposing");
	}

	private void log(String message) {
		if (debugLogging) {
			Log.d("IabHelper", message);
		}
	}
}
