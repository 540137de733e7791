/*
 * Checks connectivity through ConnectivityManager. The static checks only answer. The instance
 * methods also react for the user: CheckNetworkAvailable shows a toast, and CheckNetworkAndSet
 * offers a dialog. Both instance methods use the context given to the constructor for toasts,
 * dialogs and starting activities.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.sylefen.manager.view.SchoDialog;

/**
 * 网络状态检测。
 */
public class CheckNetwork {

	private Context context;

	public CheckNetwork(Context context) {
		this.context = context;
	}

	/**
	 * Whether a network is connected; without one the user is told so.
	 */
	public boolean CheckNetworkAvailable() {
		if (IsNetworkAvailable(context)) {
			return true;
		}
		ToastUtil.show(context, "网络连接不可用，请检查网络设置");
		return false;
	}

	/**
	 * Without a network, asks the user whether to open the network settings.
	 */
	public void CheckNetworkAndSet() {
		if (IsNetworkAvailable(context)) {
			return;
		}
		// Only the OK button gets a listener here; how cancel closes the dialog is up to
		// SchoDialog.
		final SchoDialog dialog = new SchoDialog(context, "网络设置", "网络连接不可用，是否进行设置？", "设置", "取消");
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		dialog.show();
	}

	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, for example with all radios
		// off. That is why the null test comes before isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean IsWifiAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network counts. With Wi-Fi joined but a mobile network active, this
		// returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
