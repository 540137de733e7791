/*
 * Turns text into AES ciphertext carried as single-line Base64 text, and back again. Each call
 * builds a fresh Cipher from FileSecUtil.SEC_KEY. Both directions use UTF-8 and NO_WRAP, which is
 * what lets the text round-trip.
 */
package com.sylefen.manager.secure;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings kept in the local databases (AES with FileSecUtil's key, Base64 text).
 * null passes through both ways.
 */
public class StringSecUtil {

	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure ends here as an unchecked exception, never as a null result. That
			// includes text that is not valid Base64 or was encrypted under another key.
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String secret) {
		if (secret == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(secret, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		// getBytes() uses the platform default charset. The resulting length must be one AES
		// accepts, or init throws.
		cipher.init(mode, new SecretKeySpec(FileSecUtil.SEC_KEY.getBytes(), "AES"));
		return cipher;
	}
}
