/*
 * dp2px reads metrics stored by init, so init must run before any dp2px call or it throws
 * NullPointerException. The window size methods read fresh metrics on each call instead.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp to pixel conversion, from the display metrics read once at the start.
 */
public class DisplayUtil {

	private static DisplayMetrics metrics;

	public static void init(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static int dp2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel. At density 1.33, 10 dp gives 13.3 + 0.5 = 13.8,
		// which becomes 13.
		return (int) (dp * metrics.density + 0.5f);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
