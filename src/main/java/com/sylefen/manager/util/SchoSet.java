/*
 * Static helpers that write and read single values in the app's private "personal"
 * SharedPreferences file; each set commits before returning, so a later get sees the value.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and login data, kept in the "personal" preferences that UserInfo reads.
 */
public class SchoSet {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("personal", Context.MODE_PRIVATE);
	}

	public static void set(Context context, String key, String value) {
		// commit writes synchronously; its boolean result is not checked.
		sp(context).edit().putString(key, value).commit();
	}

	public static void set(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static void set(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	public static String get(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static int get(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}
}
