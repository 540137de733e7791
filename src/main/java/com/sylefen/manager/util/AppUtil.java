/*
 * Keeps login state in the "personal" preferences file and tears it down. checkUserHadLogin treats
 * a non-empty userID there as logged in. clearPersonalInfo wipes that file and the in-memory
 * UserInfo, and stops CheckNewService. exitLogin and overdue differ only in the message. Both
 * clear at once on the caller's thread, then hop to the main thread to show the message and
 * restart at GuideActivity.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.service.CheckNewService;

/**
 * The user's login state, and what the app does when the back end ends a login (801) or reports
 * the account as expired (811). Worker threads call exitLogin and overdue with the application
 * context.
 */
public class AppUtil {

	/** Sent as the Scho-App-Info header: platform, system version, app version, channel. */
	public static String getAppInfo() {
		return "android;" + Build.VERSION.RELEASE + ";" + ConstValue.VERSION + ";" + ConstValue.CHANNEL_ID;
	}

	public static void clearPersonalInfo(Context context) {
		// Every key of the file is removed, not only userID. commit() writes before returning, so
		// a check right after sees the user as logged out.
		context.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().clear().commit();
		UserInfo.clearUserInfo();
		context.stopService(new Intent(context, CheckNewService.class));
	}

	public static boolean checkUserHadLogin(Context context) {
		return !TextUtils.isEmpty(context.getSharedPreferences("personal", Context.MODE_PRIVATE).getString("userID", ""));
	}

	/** Logs the user out and opens the welcome screen, which routes to login. */
	public static void exitLogin(Context context) {
		relogin(context, "登录已失效，请重新登录");
	}

	/** The account's time is over: the user is logged out and must log in again. */
	public static void overdue(Context context) {
		relogin(context, "您的账号已过期，请充值后重新登录");
	}

	private static void relogin(final Context context, final String msg) {
		clearPersonalInfo(context);
		// Posted to the main looper because Toast and startActivity must run there, and the caller
		// may be a worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(context, GuideActivity.class);
				intent.putExtra("flag", "relogin");
				// NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK drops every
				// screen of the old session, so back cannot return to them.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		});
	}
}
