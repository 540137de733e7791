// Stand-in for the com.lidroid.xutils library's LogUtils (not served by any registry):
// debug logging through android.util.Log, tagged with the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	public static void d(String msg) {
		Log.d(callerTag(), String.valueOf(msg));
	}

	public static void d(String msg, Throwable tr) {
		Log.d(callerTag(), String.valueOf(msg), tr);
	}

	private static String callerTag() {
		// [0] getStackTrace, [1] callerTag, [2] d, [3] the caller
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace.length < 4) {
			return "LogUtils";
		}
		String name = trace[3].getClassName();
		// The tag is only the caller's simple class name in this stub, while xUtils's LogUtils
		// also adds the method name and line number.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
