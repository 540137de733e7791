/*
 * Encrypts and decrypts whole files with AES through javax.crypto streams, using a string key's
 * raw bytes as the key. encrypt and decrypt run on the calling thread. encryptAsyn and decryptAsyn
 * do the same work in AsyncTasks, which report start, progress and end through EncryptCallback and
 * DecryCallback on the UI thread. The synchronous decrypt can also post DecryptProgressEvent
 * objects on the default EventBus as it writes. Callers pair an encrypted file with its decrypted
 * copy by path and suffix.
 */
package com.sylefen.manager.secure;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FileSecUtil {	
	/**
	 * 加密文件扩展名
	 */
	public static final String SEC_FILE_TYPE = ".schosec";
	/**
	 * 解密后的临时文件类型
	 */
	public static final String DECRYPT_TEMP_FILE_TYPE = ".4p";
	
	/**
	 * 加解密密钥
	 */
	public static final String SEC_KEY = "YOUR_AES_KEY_16B";

	/**
	 * 加密文件
	 * @param sourceFile
     * @param destFilePath
	 * @param key
	 * @return
	 * @throws IOException 
	 * @throws InvalidKeyException 
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public File encrypt(File sourceFile, String destFilePath, String key) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		FileInputStream fis = new FileInputStream(sourceFile);
		File encryptFile = new File(destFilePath);
		FileOutputStream fos = new FileOutputStream(encryptFile);
		
		// The key string's bytes become the AES key, so their count must be a valid AES key length
		// (16, 24 or 32 bytes) or init throws InvalidKeyException.
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		// Ciphertext is written as plain bytes go in, but the final padded block is written only
		// by close, so the output file is complete only after cos.close() returns.
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		int b;
		byte[] d = new byte[512];
		while ((b = fis.read(d)) != -1) {
			cos.write(d, 0, b);
		}
		cos.flush();
		cos.close();
		fis.close();
		
		return encryptFile;
	}
	
	/**
	 * 异步加密文件
	 * @param sourceFile
     * @param destFilePath
	 * @param key
	 * @param callback
	 */
	public void encryptAsyn(File sourceFile, String destFilePath, String key, EncryptCallback callback) {
		new EncryptFile(sourceFile, destFilePath, key, callback).execute();
	}
	
	/**
	 * 解密文件
	 * @param sourceFile
     * @param destFilePath
	 * @param key
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IOException
	 */
	public File decrypt(File sourceFile, String destFilePath, String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		// Uses a 1024-byte buffer and posts no EventBus events.
		return decrypt(sourceFile, destFilePath, key, 1024, false);
	}
	
	/**
	 * 解密文件
	 * @param sourceFile 源文件
     * @param destFilePath 目标文件
	 * @param key 密钥
	 * @param bufferSize 缓冲区大小
	 * @param isPostProgressEvent 是否通过EventBus发送解密进度
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IOException
	 */
	public File decrypt(File sourceFile, String destFilePath, String key, int bufferSize, boolean isPostProgressEvent) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		// Progress is measured against the encrypted source's length, e.g. with a 2048-byte
		// source, after 1024 decrypted bytes percent is 100*1024/2048 = 50.
		long fileLength = sourceFile.length();
		FileInputStream fis = new FileInputStream(sourceFile);
		File decryptFile = new File(destFilePath);
		FileOutputStream fos = new FileOutputStream(decryptFile);
		
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sks);
		CipherInputStream cis = new CipherInputStream(fis, cipher);
		int b;
		long progress = 0;
		int percent;
		byte[] d = new byte[bufferSize];
		while ((b = cis.read(d)) != -1) {
			fos.write(d, 0, b);
			progress += b;
			// Multiplying before dividing keeps the integer result from truncating to 0, and the
			// long arithmetic avoids overflow for large files.
			percent = (int)(100 * progress / fileLength);
			if(isPostProgressEvent) {
				DecryptProgressEvent event = new DecryptProgressEvent();
				event.current = progress;
				event.total = fileLength;
				event.percent = percent;
				// One event is posted per read, so a smaller bufferSize gives finer but more
				// frequent progress events.
				EventBus.getDefault().post(event);
			}
		}
		fos.flush();
		fos.close();
		cis.close();
		
		return decryptFile;
	}
	
	/**
	 * 异步解密文件
	 * @param sourceFile
     * @param destFilePath
	 * @param key
	 * @param decryCallback
	 */
	public void decryptAsyn(File sourceFile, String destFilePath, String key, DecryCallback decryCallback) {
		decryptAsyn(sourceFile, destFilePath, key, 1024, decryCallback);
	}
	
	/**
	 * 异步解密文件
	 * @param sourceFile 源文件
     * @param destFilePath 目标文件
	 * @param key 密钥
	 * @param bufferSize 缓冲区大小
	 * @param decryCallback
	 */
	public void decryptAsyn(File sourceFile, String destFilePath, String key, int bufferSize, DecryCallback decryCallback) {
		new DecryptFile(sourceFile, destFilePath, key, decryCallback, bufferSize).execute();
	}
	
	/**
	 * Runs the decrypt loop off the UI thread and reports through publishProgress, using the first
	 * value as a tag: a byte count with a percent for progress, -1 with the exception for failure,
	 * -2 for success.
	 */
	class DecryptFile extends AsyncTask<Void, Object, File> {
		private File sourceFile;
		private String filePath;
		private String key;
		private DecryCallback callback;
		/**
		 * Stays true unless doInBackground catches an exception; onPostExecute passes it to
		 * onFinish.
		 */
		private boolean success = true;
		private int bufferSize;

		public DecryptFile(File sourceFile, String destFilePath, String key, DecryCallback decryCallback, int bufferSize) {
			this.sourceFile = sourceFile;
			this.filePath = destFilePath;
			this.key = key;
			this.callback = decryCallback;
			this.bufferSize = bufferSize;
		}

		@Override
		protected void onPreExecute() {
			callback.onStart();
		}
		
		@Override
		protected File doInBackground(Void... params) {
			File decryptFile = null;
			try {
				long fileLength = sourceFile.length();
				FileInputStream fis = new FileInputStream(sourceFile);
				decryptFile = new File(filePath);
				FileOutputStream fos = new FileOutputStream(decryptFile);
				
				SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, sks);
				CipherInputStream cis = new CipherInputStream(fis, cipher);
				int b;
				long progress = 0;
				long percent;
				byte[] d = new byte[bufferSize];
				while ((b = cis.read(d)) != -1) {
					fos.write(d, 0, b);
					progress += b;
					percent = 100 * progress / fileLength;
					// Both values are boxed to Long, which matches the casts in onProgressUpdate.
					publishProgress(progress, percent);
				}
				fos.flush();
				fos.close();
				cis.close();
				
				// Published only after the streams are closed, so onSuccess follows the last
				// onLoading and comes before onFinish.
				publishProgress(-2L);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				publishProgress(-1L, e);
				// 源文件打不开时目标文件尚未创建
				if (decryptFile != null) {
					// Removes the partly written output so that a failed decryption leaves no
					// partial copy behind.
					decryptFile.delete();
				}
			}
			
			return decryptFile;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Byte counts start at 0 and only grow, so the negative tags cannot be mistaken for
			// progress.
			Long progress = (Long) values[0];
			if (progress == -1) {// 解密失败
				callback.onFailure((Exception) values[1]);
			}else if (progress == -2) {// 解密成功
				callback.onSuccess();
			} else {
				Long percent = (Long) values[1];
				// The second value passed to onLoading is the percent, e.g. 50 halfway through,
				// not a byte total.
				callback.onLoading(progress, percent);
			}
		}

		@Override
		protected void onPostExecute(File result) {
			callback.onFinish(success, result);
		}

	}
	
	/**
	 * Follows DecryptFile's flow but reports no progress: any exception sets success to false and
	 * makes the result null.
	 */
	class EncryptFile extends AsyncTask<Void, Object, File> {
		private File sourceFile;
		private String filePath;
		private String key;
		private EncryptCallback callback;
		private boolean success = true;

		public EncryptFile(File sourceFile, String destFilePath, String key, EncryptCallback encryCallback) {
			this.sourceFile = sourceFile;
			this.filePath = destFilePath;
			this.key = key;
			this.callback = encryCallback;
		}

		@Override
		protected void onPreExecute() {
			callback.onStart();
		}
		
		@Override
		protected File doInBackground(Void... params) {
			File encryptFile = null;
			try {
				FileInputStream fis = new FileInputStream(sourceFile);
				encryptFile = new File(filePath);
				FileOutputStream fos = new FileOutputStream(encryptFile);
				
				SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, sks);
				CipherOutputStream cos = new CipherOutputStream(fos, cipher);
				int b;
				byte[] d = new byte[512];
				while ((b = fis.read(d)) != -1) {
					cos.write(d, 0, b);
				}
				cos.flush();
				cos.close();
				fis.close();
			} catch (Exception e) {
				success = false;
				encryptFile = null;
			}
			
			return encryptFile;
		}

		@Override
		protected void onPostExecute(File result) {
			callback.onFinish(success, result);
		}

	}
	
	/**
	 * 加密回调接口
	 *
	 */
	public static interface EncryptCallback {
		public void onStart();		
		
		public void onFinish(boolean isSuccess, File file);
	}
	
	/**
	 * 解密回调接口
	 *
	 */
	public static interface DecryCallback {
		public void onStart();
		
		public void onLoading(long current, long total);
		
		public void onSuccess();
		
		public void onFailure(Exception exception);
		
		public void onFinish(boolean isSuccess, File file);
	}
}
