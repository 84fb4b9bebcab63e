/*
 * Stand-in for the store's in-app billing service interface (not served from Maven Central).
 * No store runs here: a_3.a gives no service for no binder, and otherwise a service that answers
 * every query with RESPONSE_CODE 3 (billing unavailable).
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;

public interface a_2 {

	/** Sku details query. */
	Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle);

	final class a_3 {

		private a_3() {
		}

		public static a_2 a(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// Every non-null binder gets this same canned service, and the binder itself is never
			// called.
			return new a_2() {
				@Override
				public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
					Bundle answer = new Bundle();
					answer.putInt("RESPONSE_CODE", 3);
					return answer;
				}
			};
		}
	}
}
