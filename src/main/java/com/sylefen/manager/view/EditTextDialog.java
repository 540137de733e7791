/*
 * A confirm-style dialog with one text field. The constructor fills in the title and button
 * labels; the caller attaches the OK action with SetOkListener and reads the input inside it with
 * GetMsgText or GetMsgTextNoCheck. The OK button does nothing until SetOkListener is called and
 * never closes the dialog itself, so the caller's listener must call dismiss.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.ToastUtil;

/**
 * 带一个输入框的对话框（写私信、填拒绝理由）。取消按钮关闭对话框；确定按钮做什么由 SetOkListener 定。
 */
public class EditTextDialog extends Dialog {

	private EditText msgText;
	private Button ok;

	public EditTextDialog(Context context, String title, String okText, String cancelText) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.edittext_dialog);
		((TextView) findViewById(R.id.title_text)).setText(title);
		msgText = (EditText) findViewById(R.id.msg_text);
		ok = (Button) findViewById(R.id.ok);
		ok.setText(okText);
		Button cancel = (Button) findViewById(R.id.cancle);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void SetOkListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}

	/** 输入的文字；没有输入时提示用户，并返回 ""。 */
	public String GetMsgText() {
		String text = msgText.getText().toString();
		// Only the exact empty string is refused; text of spaces alone passes. The caller must
		// still check for "" itself, because the toast is the only other signal.
		if (text.equals("")) {
			ToastUtil.show(getContext(), "内容不能为空");
		}
		return text;
	}

	/** 输入的文字，可以为空。 */
	public String GetMsgTextNoCheck() {
		return msgText.getText().toString();
	}
}
