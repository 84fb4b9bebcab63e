/*
 * Stand-in for an in-app billing purchase (not served from Maven Central): b() is its sku.
 */
package com.b.a;

public class g {

	private final String sku;

	g(String sku) {
		this.sku = sku;
	}

	public String b() {
		return sku;
	}
}
