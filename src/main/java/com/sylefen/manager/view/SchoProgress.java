/*
 * Shows a spinner dialog with one line of text. Instances come only from createDialog, which
 * builds the view and sets the message; the default message is "加载中...". setMessage can change the
 * text while the dialog is showing.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * 加载中的进度框：转圈加一行文字。
 */
public class SchoProgress extends Dialog {

	private TextView tvMessage;

	/**
	 * Private, so every instance gets its message through createDialog.
	 */
	private SchoProgress(Context context) {
		super(context, R.style.SchoProgressDialog);
		setContentView(R.layout.scho_progress_dialog);
		tvMessage = (TextView) findViewById(R.id.tv_message);
	}

	public static SchoProgress createDialog(Context context) {
		return createDialog(context, "加载中...");
	}

	public static SchoProgress createDialog(Context context, String msg) {
		SchoProgress sp = new SchoProgress(context);
		sp.setMessage(msg);
		return sp;
	}

	public void setMessage(String msg) {
		tvMessage.setText(msg);
	}
}
