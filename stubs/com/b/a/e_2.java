/*
 * Stand-in for the in-app billing result (not served from Maven Central): b() is success, c() is
 * failure.
 */
package com.b.a;

public class e_2 {

	private final int response;
	private final String message;

	public e_2(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean b() {
		return response == d_2.OK;
	}

	public boolean c() {
		return !b();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
