// Stand-in for the share SDK's resource helper R (cn.sharesdk, not served by any registry):
// finds a string resource of the app by its name.
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {

	private R() {
	}

	/** The id of the app's string resource with that name, 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
