/*
 * Passes straight through to DisplayUtil.getWindowWidth for the given activity and adds no logic
 * of its own.
 */
package com.sylefen.manager.customview;

import android.app.Activity;

import com.sylefen.manager.util.DisplayUtil;

/**
 * Screen width for the tab strips.
 */
public class BaseTools {

	public static int getWindowsWidth(Activity activity) {
		return DisplayUtil.getWindowWidth(activity);
	}
}
