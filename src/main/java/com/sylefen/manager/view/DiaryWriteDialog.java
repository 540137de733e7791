/*
 * A three-choice dialog built on the shared photo-picker layout R.layout.dialog: it replaces the
 * title and the two option texts, and each option dismisses the dialog and then reports its code
 * to the PickPhotoListener.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.listener.PickPhotoListener;

/**
 * 写日记的方式：拍照写日记（告诉监听 1）、只写文字（2）或取消。
 */
public class DiaryWriteDialog extends Dialog {

	public DiaryWriteDialog(Context context, int theme, final PickPhotoListener listener) {
		super(context, theme);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.setUserHead)).setText("写日记");
		// The camera row reports 1, the same code MyDialog uses for its camera row, so one
		// listener can handle both.
		TextView camera = (TextView) findViewById(R.id.camerapic);
		camera.setText("拍照写日记");
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.pickphotoListener(1);
			}
		});
		// The choosepic row, the gallery choice in MyDialog, reports 2 here, a code MyDialog never
		// sends.
		TextView text = (TextView) findViewById(R.id.choosepic);
		text.setText("写文字日记");
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.pickphotoListener(2);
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
