// Stand-in for the share SDK's ShareSDK (cn.sharesdk, not served by any registry):
// initSDK is called before sharing; the stand-in share service needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	/**
	 * Does nothing here, whereas ShareSDK's initSDK sets the SDK up before sharing.
	 */
	public static void initSDK(Context context) {
	}
}
