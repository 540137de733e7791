/*
 * Keeps image-loader disk cache entries encrypted and gives the loader decrypted copies. Both save
 * methods write the image to a .tmp file, encrypt it into the cache file that getFile names for
 * the URI, then delete the temp file. get decrypts that cache file into a sibling file with the
 * DECRYPT_TEMP_FILE_TYPE suffix, reusing it if it already exists. SecureImageLoadingListener
 * deletes that decrypted copy when loading ends.
 */
package com.sylefen.manager.secure;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 安全图片缓存<br>
 * 将原始图片加密
 */
public class SecureDiskCache extends BaseDiscCache {
	
	private static final String TAG = "SecureDiscCache";
	
	private static final String TEMP_IMAGE_POSTFIX = ".tmp";
	
	/**
	 * Every constructor sets this, one FileSecUtil per cache.
	 */
	private FileSecUtil fileSecUtil = null;
	
	/**
	 * Constructor
	 * 
	 * @param cacheDir Directory for file caching
	 */
	public SecureDiskCache(File cacheDir) {
		super(cacheDir);
		fileSecUtil = new FileSecUtil();
	}

	/**
	 * @param cacheDir Directory for file caching
	 * @param reserveCacheDir null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 */
	public SecureDiskCache(File cacheDir, File reserveCacheDir) {
		super(cacheDir, reserveCacheDir);
		fileSecUtil = new FileSecUtil();
	}

	/**
	 * @param cacheDir Directory for file caching
	 * @param reserveCacheDir null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 * @param fileNameGenerator {@linkplain com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator Name generator} for cached files
	 */
	public SecureDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
		fileSecUtil = new FileSecUtil();
	}
	
	@Override
	public File get(String imageUri) {
		Log.v(TAG, "get->" + imageUri);
		File sourceFile = getFile(imageUri);
		// The decrypted copy sits next to the encrypted entry, e.g. an entry at .../abc has its
		// copy at .../abc plus DECRYPT_TEMP_FILE_TYPE.
		File imageFile = new File(sourceFile.getAbsolutePath() + FileSecUtil.DECRYPT_TEMP_FILE_TYPE);
		
		// 如果以解密的文件不存在，尝试解密原始文件
		if(imageFile == null || !imageFile.exists()) {
			imageFile = null;
			
			try {
				// Decrypts with a 64-byte buffer and EventBus progress turned on, so
				// DecryptProgressEvent subscribers see image decryption; any failure, including a
				// missing cache entry, makes get return null.
				imageFile = fileSecUtil.decrypt(sourceFile, sourceFile.getAbsolutePath() + FileSecUtil.DECRYPT_TEMP_FILE_TYPE, FileSecUtil.SEC_KEY, 64, true);
			} catch (Exception e) {
			}
		}
		
		return imageFile;
	}
	
	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		Log.v(TAG, "save with stream->" + imageUri);
		
		File imageFile = getFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
		boolean loaded = false;
		try {
			// The stream is first copied to a plain temp file because encrypt reads from a File,
			// not a stream.
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
			} finally {
				IoUtils.closeSilently(os);
			}
		} finally {
			IoUtils.closeSilently(imageStream);
			// Encryption runs only after a complete copy, and an encryption error turns the result
			// to false.
			if (loaded) {
				try {
					fileSecUtil.encrypt(tmpFile, imageFile.getAbsolutePath(), FileSecUtil.SEC_KEY);
				} catch (Exception e) {
					loaded = false;
				}
			}
			
			// Inside finally, so the plain temp file is always deleted whether the save worked or
			// not.
			tmpFile.delete();
		}
		
		Log.v(TAG, "save with stream->" + loaded);
		return loaded;		
	}
	
	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		Log.v(TAG, "save with bitmap->" + imageUri);
		File imageFile = getFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(compressFormat, compressQuality, os);
		} finally {
			IoUtils.closeSilently(os);
			if (savedSuccessfully) {
				try {
					fileSecUtil.encrypt(tmpFile, imageFile.getAbsolutePath(), FileSecUtil.SEC_KEY);
				} catch (Exception e) {
					savedSuccessfully = false;
				}
			}
			tmpFile.delete();
		}
		
		// The bitmap is recycled here, so callers must not use it after save returns.
		bitmap.recycle();
		Log.v(TAG, "save with bitmap->" + savedSuccessfully);
		return savedSuccessfully;		
	}
	
	/**
	 * Gives the encrypted entry's path so that other classes can build the decrypted copy's name
	 * from it.
	 */
	public String getFilePath(String imageUri) {
		return getFile(imageUri).getAbsolutePath();
	}
}
