/*
 * Adds one of two back-end base addresses from ConstValue to relative request paths; both public
 * methods go through pre, which decides whether a path needs the prefix.
 */
package com.sylefen.manager.util;

import com.sylefen.global.ConstValue;

/**
 * Completes request paths with the back end's address. Absolute URLs, null and the empty string
 * stay as they are (an empty address stays empty, so callers still see it as missing), and
 * applying a method twice changes nothing.
 */
public class UrlUtil {

	public static String preUrl(String url) {
		return pre(ConstValue.WEB_ADDRESS, url);
	}

	public static String preNewUrl(String url) {
		return pre(ConstValue.WEB_ADDRESS_NEW, url);
	}

	private static String pre(String address, String url) {
		if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// The two parts are joined as they are, so any separating slash must come from the address
		// or the path.
		return address + url;
	}
}
