/*
 * Static access to one stored purchase flag. initialize must run first: every other method uses
 * the preferences it sets and throws NullPointerException before it.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The filter unlock, kept in SharedPreferences. RemoveActivity records a purchase with a(true);
 * the lock checks all read that one flag. AdManager.initialize hands over the context at start-up.
 */
public class PreferenceManager {

	private static final String PREFERENCES = "3d_effect", KEY_PURCHASED = "purchased";

	private static SharedPreferences preferences;

	public static void initialize(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean isPurchased() {
		return preferences.getBoolean(KEY_PURCHASED, false);
	}

	public static boolean isUnlocked() {
		// isUnlocked and isProUnlocked both return this same flag.
		return isPurchased();
	}

	public static boolean isProUnlocked() {
		return isPurchased();
	}

	/** Records whether the filters are bought. */
	public static void a(boolean purchased) {
		// apply writes to disk in the background, but the new value can be read at once.
		preferences.edit().putBoolean(KEY_PURCHASED, purchased).apply();
	}
}
