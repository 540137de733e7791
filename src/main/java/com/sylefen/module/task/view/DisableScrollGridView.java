/*
 * A GridView that takes the height of all its rows instead of the height its parent offers.
 */
package com.sylefen.module.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部内容的高度测量，放在可滚动的页面里整体显示
 */
public class DisableScrollGridView extends GridView {

	public DisableScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
		// bits hold the mode. AT_MOST with that size lets the grid grow as tall as its content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
