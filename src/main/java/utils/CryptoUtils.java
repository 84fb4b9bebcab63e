/*
 * Encrypts a string into printable text; each call builds its own key, cipher and Base64 result
 * and keeps no state.
 */
package utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	/**
	 * Encrypts text with AES under key (its UTF-8 bytes, zero-padded or cut to 16) and returns the
	 * cipher text in Base64.
	 */
	public static String encrypt(String key, String text) throws Exception {
		SecretKeySpec secret = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secret);
		// PKCS5 padding fills whole 16-byte blocks: 5 bytes of text become 16 bytes, then 24
		// Base64 characters on one line.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
