/*
 * Pairs each child page of a MyScrollLayout with the dot ImageView at the same index in a
 * LinearLayout, and keeps exactly one dot disabled to mark the page on screen. The layout reports
 * page changes through OnViewChange, and a position past the last page closes the screen.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylefen.manager.listener.OnViewChangeListener;
import com.sylefen.manager.view.MyScrollLayout;

/**
 * The guide pages of the first start shown again from About (产品介绍); swiping past the last page
 * returns to About.
 */
public class Guide2Activity extends BaseActivity implements OnViewChangeListener {

	private ImageView[] imgs;
	private int count;
	private int currentItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new);

		MyScrollLayout mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		LinearLayout pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		count = mScrollLayout.getChildCount();
		// Expects the dot row to have at least as many children as there are pages, all of them
		// ImageViews.
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
		}
		currentItem = 0;
		// The disabled dot marks the current page; all others stay enabled.
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	@Override
	public void OnViewChange(int position) {
		// With 4 pages, position 4 finishes the screen, while 0 to 3 move the marker.
		if (position > count - 1) {
			finish();
		} else if (position >= 0 && currentItem != position) {
			imgs[currentItem].setEnabled(true);
			imgs[position].setEnabled(false);
			currentItem = position;
		}
	}
}
