// Stand-in for the share SDK's OnekeyShare (cn.sharesdk, not served by any registry):
// collects what is shared; show() hands its title, text and URL to the system's share chooser
// (Intent.ACTION_SEND) and then reports completion to the listener set with setCallback.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	/** The action code a share is reported with. */
	private static final int ACTION_SHARE = 9;

	private int notificationIcon;
	private String notificationTitle;
	private String url;
	private String title;
	private String text;
	private String imageUrl;
	private String address;
	private boolean dialogMode;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text.contains(url) ? text : text + " " + url);
		context.startActivity(Intent.createChooser(send, title));
		// Success is reported as soon as the chooser opens, whatever the user then does, whereas
		// OnekeyShare shows its own platform panel and reports each share's real outcome.
		if (callback != null) {
			callback.onComplete(new Platform(), ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
