/*
 * Builds a general prompt dialog from one full constructor. The shorter constructors feed it
 * defaults: title "提示", buttons "确定" and "取消", and empty checkbox text. Only the value 1 hides the
 * cancel button, and only the value 2 can show the checkbox, so any other type looks like type 0.
 * All views are looked up in the constructor, so the setters work before show().
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * 通用提示框。type 0：确定与取消两个按钮；type 1：只有一个确定按钮；type 2：两个按钮加一个复选框
 * （如“不再提醒”）。没有设置监听的按钮只关闭对话框；设置了监听的按钮由监听自己关闭。
 */
public class SchoDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvMessage;
	private CheckBox cbSetting;
	private Button btnOk;
	private Button btnCancel;

	/** 确认框：确定、取消。 */
	public SchoDialog(Context context, String msg) {
		this(context, 0, "提示", msg, "确定", "取消", "");
	}

	/** type 1 为只有确定按钮的提示框。 */
	public SchoDialog(Context context, int type, String msg) {
		// Every type except 1 keeps the cancel button. Passing 2 here still hides the checkbox,
		// because its text is empty.
		this(context, type, "提示", msg, "确定", "取消", "");
	}

	public SchoDialog(Context context, int type, String title, String msg) {
		this(context, type, title, msg, "确定", "取消", "");
	}

	public SchoDialog(Context context, String title, String msg, String okText, String cancelText) {
		this(context, 0, title, msg, okText, cancelText, "");
	}

	/** type 2：带复选框，checkBoxText 为复选框的文字。 */
	public SchoDialog(Context context, int type, String title, String msg, String checkBoxText) {
		this(context, type, title, msg, "确定", "取消", checkBoxText);
	}

	public SchoDialog(Context context, int type, String title, String msg, String okText, String cancelText,
			String checkBoxText) {
		// The content is set in the constructor, not in onCreate as the menu dialogs do, so
		// findViewById returns real views at once.
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.scho_dialog);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		cbSetting = (CheckBox) findViewById(R.id.cb_setting);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

		// A null or empty title removes the title row instead of leaving a blank line.
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		tvMessage.setText(msg);
		btnOk.setText(okText);
		btnCancel.setText(cancelText);
		btnCancel.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
		// Both conditions are needed. A type-2 dialog built with empty checkbox text shows no
		// checkbox, so only the constructors that take checkBoxText can show one.
		if (type == 2 && !TextUtils.isEmpty(checkBoxText)) {
			cbSetting.setText(checkBoxText);
		} else {
			cbSetting.setVisibility(View.GONE);
		}

		// One shared listener closes the dialog from either button. setOkListener and
		// setCancelListener replace it for their own button rather than adding to it.
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		btnOk.setOnClickListener(dismiss);
		btnCancel.setOnClickListener(dismiss);
	}

	public void setOkListener(View.OnClickListener listener) {
		btnOk.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		btnCancel.setOnClickListener(listener);
	}

	/**
	 * Has an effect only when the checkbox was shown, that is type 2 with non-empty text; a hidden
	 * checkbox cannot be toggled by the user.
	 */
	public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
		cbSetting.setOnCheckedChangeListener(listener);
	}

	public void setMessage(String msg) {
		tvMessage.setText(msg);
	}
}
