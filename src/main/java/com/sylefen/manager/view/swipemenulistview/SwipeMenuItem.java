/*
 * A plain holder read when a row's buttons are built. The width starts at zero, so an item without
 * setWidth takes no space in the row.
 */
package com.sylefen.manager.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a background, an icon in its centre and a width in pixels.
 */
public class SwipeMenuItem {

	private Context context;
	private Drawable background;
	private Drawable icon;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * Resolves the drawable immediately through the item's context, so an unknown resource id
	 * fails here rather than when the row is drawn.
	 */
	public void setIcon(int resId) {
		this.icon = context.getResources().getDrawable(resId);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
