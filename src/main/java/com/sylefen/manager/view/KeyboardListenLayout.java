/*
 * Reports keyboard changes from height changes alone: after the first layout, any change in its
 * height counts as the keyboard showing when smaller and hiding when larger. This works only if
 * the window resizes for the keyboard.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘显示与隐藏的根布局：窗口随键盘改变大小时，高度变小说明键盘弹出，变回说明键盘收起。
 */
public class KeyboardListenLayout extends RelativeLayout {

	public interface OnKeyboardStateChangedListener {
		void onKeyboardStateChanged(boolean isKeybordShow);
	}

	private OnKeyboardStateChangedListener listener;

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is no keyboard change.
		if (listener != null && oldh != 0 && h != oldh) {
			// Any shrink counts: 1800 to 1000 px reports true, and back to 1800 reports false; a
			// height change from another cause is reported the same way.
			listener.onKeyboardStateChanged(h < oldh);
		}
	}
}
