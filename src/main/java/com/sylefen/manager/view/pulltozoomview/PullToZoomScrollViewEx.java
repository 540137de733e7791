/*
 * Passes both constructors straight to the library's PullToZoomScrollViewEx and adds no behaviour,
 * so layouts can name the view in this package.
 */
package com.sylefen.manager.view.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-zoom scroll view of the user pages: the served library's view (header, zoom and
 * content layouts given as attributes) under the name the layouts and screens use.
 */
public class PullToZoomScrollViewEx extends com.ecloud.pulltozoomview.PullToZoomScrollViewEx {

	public PullToZoomScrollViewEx(Context context) {
		super(context);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
