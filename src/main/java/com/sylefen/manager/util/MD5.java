/*
 * Builds the lowercase hex MD5 digest of the user name followed directly by the password, with no
 * separator.
 */
package com.sylefen.manager.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要：登录与修改密码发送的是账号加密码的 MD5，而不是密码本身。
 */
public class MD5 {

	/** 32 位小写十六进制的 MD5(username + password)。 */
	public static String getMD5password(String username, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((username + password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes each byte 0-255 and %02x pads it to two digits, so 10 gives "0a"
				// and -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
