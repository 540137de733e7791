/*
 * A LinearLayout that only stores two flags: radioButton, false by default, and checkAble, true by
 * default. Nothing here reads them, and with only the attribute constructor it is meant to be
 * inflated from XML.
 */
package com.sylefen.module.task.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomGroup extends LinearLayout {
	// 如果是单选框
	private boolean radioButton;
	// 是否可以选中
	private boolean checkAble = true;

	public CustomGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRadioButton() {
		return radioButton;
	}

	public void setRadioButton(boolean radioButton) {
		this.radioButton = radioButton;
	}

	public boolean isCheckAble() {
		return checkAble;
	}

	public void setCheckAble(boolean checkAble) {
		this.checkAble = checkAble;
	}

}
