/*
 * Static helpers for server text: decodeUtf8 URL-decodes only text that shows an escape, and
 * getSpString wraps text in a SpannableString and passes it to GetDrawable.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.text.SpannableString;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * 字符串工具：服务器返回内容的解码，表情文字的显示。
 */
public class StringUtil {

	/** A URL-encoded byte such as %E4, or a space encoded as "+"; text without one is taken as already decoded. */
	private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}|\\+");

	/**
	 * URL-decodes a UTF-8 reply. null passes through; text holding no %XX sequence or "+", or that
	 * cannot be decoded, comes back unchanged, so decoded text without those passes through again.
	 */
	public static String decodeUtf8(String str) {
		// Example: "a%20b" matches and decodes to "a b"; "a b" has no match and comes back as it
		// is.
		if (str == null || !ENCODED.matcher(str).find()) {
			return str;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (IllegalArgumentException e) {
			return str;
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * Text with its face codes shown as images (see GetDrawable); null shows as "".
	 */
	public static SpannableString getSpString(Context context, String str) {
		return new GetDrawable().getDrawable(context, new SpannableString(str == null ? "" : str));
	}
}
