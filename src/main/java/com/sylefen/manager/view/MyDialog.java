/*
 * A picker dialog on the shared R.layout.dialog with its texts as defined there: the choosepic and
 * camerapic rows each dismiss the dialog and then pass their code to the PickPhotoListener, and
 * cancel only dismisses.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.listener.PickPhotoListener;

/**
 * 选图方式对话框：从相册选（告诉监听 0）、拍照（1）或取消。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme, final PickPhotoListener listener) {
		super(context, theme);
		setContentView(R.layout.dialog);
		findViewById(R.id.choosepic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the dialog is already closed when the
				// listener acts on the choice.
				dismiss();
				listener.pickphotoListener(0);
			}
		});
		findViewById(R.id.camerapic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.pickphotoListener(1);
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
