/*
 * Stand-in for the in-app billing inventory (not served from Maven Central): a(sku) tells whether
 * the sku is owned.
 */
package com.b.a;

import java.util.HashSet;
import java.util.Set;

public class f {

	private final Set<String> owned;

	f(Set<String> owned) {
		this.owned = new HashSet<String>(owned);
	}

	public boolean a(String sku) {
		return owned.contains(sku);
	}
}
