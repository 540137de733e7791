package com.sylefen.manager.util;

import com.sylefen.global.ConstValue;

/**
 * Completes request paths with the back end's address. Absolute URLs and null stay as they are,
 * so applying a method twice changes nothing.
 */
public class UrlUtil {

	public static String preUrl(String url) {
		return pre(ConstValue.WEB_ADDRESS, url);
	}

	public static String preNewUrl(String url) {
		return pre(ConstValue.WEB_ADDRESS_NEW, url);
	}

	private static String pre(String address, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return address + url;
	}
}
