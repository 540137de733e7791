/*
 * Deletes the decrypted copy of a cached image as soon as a load completes, fails or is cancelled,
 * so that file does not outlast the load. It acts only when the global ImageLoader's disk cache is
 * a SecureDiskCache, and it ignores any error during deletion.
 */
package com.sylefen.manager.secure;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class SecureImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {		
		deleteImageFile(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {		
		deleteImageFile(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		deleteImageFile(imageUri);
	}

	public void deleteImageFile(String imageUri) {
		try {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DiskCache diskCache = imageLoader.getDiskCache();
			// Other disk cache types make no decrypted copies, so nothing is deleted for them.
			if(diskCache instanceof SecureDiskCache) {
				SecureDiskCache sdc = ((SecureDiskCache)diskCache);
				File imageFile = new File(sdc.getFilePath(imageUri) + FileSecUtil.DECRYPT_TEMP_FILE_TYPE);
				imageFile.delete();
			}
		} catch (Exception e) {
		}
	}
}
