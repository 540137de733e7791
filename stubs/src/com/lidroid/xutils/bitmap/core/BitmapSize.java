// Stand-in for the com.lidroid.xutils library's BitmapSize (not served by any registry):
// a width and height, as BitmapCommonUtils.getScreenSize gives it to BitmapDisplayConfig.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
