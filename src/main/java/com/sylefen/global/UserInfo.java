/*
 * Serves the logged-in user's id, company id, auth token, account, name and avatar path from
 * static fields, each filled lazily from the "personal" shared preferences. Each getter returns
 * its cached field when that field holds a usable value. Otherwise it reads the preference, caches
 * the result and returns it; a failed read caches a fallback instead. clearUserInfo only empties
 * the cache, so the next getter call reads the preferences again.
 */
package com.sylefen.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sylefen.manager.util.ContextUtil;

/**
 * User基本信息
 */
public class UserInfo {

	private static String userId;

	private static String companyId;

	private static String encode;

	private static String account;

	private static String name;

	private static String headUrl;

	private UserInfo() {

	}

	/**
	 * 清除用户登录信息
	 */
	public static void clearUserInfo() {

		userId = null;

		companyId = null;

		encode = null;

		account = null;

		name = null;

		headUrl = null;
	}

	/**
	 * 获取userID
	 * 
	 * @return userID
	 */
	public static String getUserId() {

		// An empty cached value counts as not yet loaded, so a user with no saved "userID" causes
		// a preference read on every call.
		if (!TextUtils.isEmpty(userId)) {
			return userId;
		}

		try {

			SharedPreferences personal = ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);

			userId = personal.getString("userID", "");

		} catch (Exception e) {

			userId = "";
		}

		return userId;
	}

	/**
	 * 获取companyID
	 * 
	 * @return companyID
	 */
	public static String getCompanyId() {

		// "0" counts as not loaded here because it is both the preference default and the failure
		// fallback. A stored "0" is therefore read again on every call.
		if (!TextUtils.isEmpty(companyId) && !"0".equals(companyId)) {
			return companyId;
		}

		try {

			SharedPreferences personal = ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);

			companyId = personal.getString("companyID", "0");

		} catch (Exception e) {

			companyId = "0";
		}

		return companyId;
	}

	/**
	 * 获取X-Auth-Token
	 * 
	 * @return encode
	 */
	public static String getEncode() {

		if (!TextUtils.isEmpty(encode) && !"0".equals(encode)) {
			return encode;
		}
		try {

			SharedPreferences personal = ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);

			// The token is stored as a long and returned as its decimal string, so with nothing
			// stored the result is "0". A value saved under another type makes getLong throw, and
			// the catch turns that into "0".
			encode = String.valueOf(personal.getLong("encode", 0));

		} catch (Exception e) {

			encode = "0";
		}

		return encode;
	}

	/**
	 * 获取用户帐号
	 * 
	 * @return 用户帐号
	 */
	public static String getAccount() {

		if (!TextUtils.isEmpty(account)) {
			return account;
		}

		try {

			SharedPreferences personal = ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);

			account = personal.getString("username", "");

		} catch (Exception e) {

			account = "";
		}

		return account;
	}

	/**
	 * 获取用户姓名
	 * 
	 * @return 用户姓名
	 */
	public static String getName() {

		if (!TextUtils.isEmpty(name)) {
			return name;
		}

		try {

			SharedPreferences personal = ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);

			name = personal.getString("name", "");

		} catch (Exception e) {

			name = "";
		}

		return name;
	}

	/**
	 * 获取用户头像路径
	 * 
	 * @return 用户头像路径
	 */
	public static String getHeadUrl() {

		if (!TextUtils.isEmpty(headUrl)) {
			return headUrl;
		}

		try {

			SharedPreferences personal = ContextUtil.getInstance().getSharedPreferences("personal", Context.MODE_PRIVATE);

			headUrl = personal.getString("headurl", "");

		} catch (Exception e) {

			headUrl = "";
		}

		return headUrl;
	}

}
