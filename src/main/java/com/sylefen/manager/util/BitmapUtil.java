/*
 * Scales bitmaps, either to an exact size or to fit a chat row.
 */
package com.sylefen.manager.util;

import android.graphics.Bitmap;

/**
 * 图片缩放。
 */
public class BitmapUtil {

	/** The longer side of a picture shown in a chat row, in dp. */
	private static final int CHAT_IMG_SIDE_DP = 120;

	/** bitmap scaled to dstWidth x dstHeight. */
	public static Bitmap imageScale(Bitmap bitmap, int dstWidth, int dstHeight) {
		return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
	}

	/** bitmap scaled, keeping its proportions, so that its longer side is that of a chat picture. */
	public static Bitmap imageScaleFotChatImg(Bitmap bitmap) {
		int side = DisplayUtil.dp2px(CHAT_IMG_SIDE_DP);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w >= h) {
			// At density 2 the side is 240 px, so a 400x100 picture becomes 240x60. The max keeps
			// a very thin picture at least 1 px, since createScaledBitmap rejects 0.
			return imageScale(bitmap, side, Math.max(1, side * h / w));
		}
		return imageScale(bitmap, Math.max(1, side * w / h), side);
	}
}
