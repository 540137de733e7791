/*
 * A horizontal pager. onLayout places child i at i times the layout width and scrolls to the
 * current page, onInterceptTouchEvent takes a gesture from the children once the finger moves more
 * than 10 px sideways, and onTouchEvent turns the release into a page change through snapToScreen.
 * curScreen is the shared state: only snapToScreen changes it, and onLayout restores its scroll
 * position after every layout.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.manager.listener.OnViewChangeListener;

/**
 * Pages its children side by side, one screen wide each, and moves one page per horizontal swipe.
 * The listener gets the new page's index; a swipe past the last page reports the page count.
 */
public class MyScrollLayout extends ViewGroup {

	private int curScreen;
	private float downX;
	private OnViewChangeListener onViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the layout's own specs, so every page is measured at the full size
			// of the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: width 480, child 2 spans 960 to 1440, so scrolling to 960 shows it.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view after a size change, since its offset is recomputed from
		// the new width.
		scrollTo(curScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here because when a child handles the down event, onTouchEvent may never
			// see ACTION_DOWN.
			downX = ev.getX();
		}
		// Only the horizontal distance decides: down at 100 and a move to 115 intercepts, while a
		// move to 108 does not.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A swipe of more than a quarter of the width changes page: at width 480, more than
			// 120 px left goes forward and more than 120 px right goes back.
			if (dx < -getWidth() / 4f) {
				snapToScreen(curScreen + 1);
			} else if (dx > getWidth() / 4f && curScreen > 0) {
				snapToScreen(curScreen - 1);
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void snapToScreen(int whichScreen) {
		// Example: three children on page 2, a left swipe calls this with 3: no scroll and
		// curScreen stays 2, but the listener is still told 3.
		if (whichScreen < getChildCount()) {
			curScreen = whichScreen;
			scrollTo(whichScreen * getWidth(), 0);
		}
		if (onViewChangeListener != null) {
			onViewChangeListener.OnViewChange(whichScreen);
		}
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}
}
