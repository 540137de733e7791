/*
 * Creates the DownloadManager on first request, using the application context, and starts this
 * service at the same time; onBind returns null, so nothing can bind to it.
 */
package com.sylefen.manager.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the app's one DownloadManager; started with it, so the process keeps running while
 * courses download in the background.
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context context) {
		// The instance is static, so it outlives any activity that asked for it.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context.getApplicationContext());
			context.startService(new Intent(context, DownloadService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
