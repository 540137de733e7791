/*
 * Drives a three-step activity flow for the host Activity: choose album or camera, crop, then
 * decode. Every step goes out through startActivityForResult and comes back through this class's
 * onActivityResult. Album and camera both lead to crop, and only the crop result reaches
 * PickResult. One temp file is shared by all steps and all picks. The camera writes it, crop
 * overwrites it, and GetImageFile exposes it after a decode succeeds.
 */
package com.sylefen.manager.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.listener.PickPhotoListener;
import com.sylefen.manager.view.MyDialog;

import java.io.File;

/**
 * 取一张图片：从相册或相机取图，按 setPickParam 的比例和大小裁剪，存入临时文件，再交给 PickResult。
 * 所在的 Activity 须把 onActivityResult 转给这里。
 */
public class PickPhoto {

	/**
	 * The host forwards every result; these codes must not clash with the host's own request
	 * codes.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CROP = 3;

	/** 取到图片后要做的事。 */
	public interface PickResult {
		void doWhat(Bitmap photo);
	}

	private Activity activity;
	private PickResult pickResult;
	/**
	 * Each new pick overwrites this same file.
	 */
	private File imageFile = new File(ConstValue.SCHO_TEMP, "pick_photo.jpg");
	private boolean picked = false;
	private int aspectX = 1, aspectY = 1, outputX = 200, outputY = 200;

	public PickPhoto(Activity activity, PickResult pickResult) {
		this.activity = activity;
		this.pickResult = pickResult;
	}

	/** 裁剪的宽高比与输出大小。 */
	public void setPickParam(int aspectX, int aspectY, int outputX, int outputY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	/** 让用户选择相册或相机。 */
	public void pick() {
		MyDialog dialog = new MyDialog(activity, R.style.ConfirmDialog, new PickPhotoListener() {
			@Override
			public void pickphotoListener(int i) {
				// The camera and crop write into this folder, so it must exist first.
				imageFile.getParentFile().mkdirs();
				// 0 opens the album and 1 the camera; any other choice starts nothing.
				if (i == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, REQUEST_ALBUM);
				} else if (i == 1) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
					activity.startActivityForResult(intent, REQUEST_CAMERA);
				}
			}
		});
		dialog.setOwnerActivity(activity);
		dialog.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling any step stops the flow and leaves picked as it was.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM:
			if (data != null && data.getData() != null) {
				crop(data.getData());
			}
			break;
		case REQUEST_CAMERA:
			// Cleared because the file now holds an uncropped camera shot.
			picked = false;
			crop(Uri.fromFile(imageFile));
			break;
		case REQUEST_CROP:
			// Crop wrote its output to imageFile (EXTRA_OUTPUT), so the picture is read from
			// there. A file that fails to decode leaves picked unchanged and PickResult uncalled.
			Bitmap photo = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			if (photo != null) {
				picked = true;
				pickResult.doWhat(photo);
			}
			break;
		default:
			break;
		}
	}

	/** 取到的图片文件；还没有取到图片时为 null。 */
	public File GetImageFile() {
		return picked ? imageFile : null;
	}

	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// With return-data false the result is not sent back inside the Intent; it is read from
		// the EXTRA_OUTPUT file instead.
		intent.putExtra("return-data", false);
		// For a camera shot, source and output are the same file, so the crop replaces the shot.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
