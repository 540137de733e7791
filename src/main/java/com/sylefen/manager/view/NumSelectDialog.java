/*
 * A digit picker for one cell of the number game. The constructor only stores the list, the index
 * and the listener; onCreate shows the cell's "maximagePath" image through ImageLoaderUtil and
 * wires the nine digit buttons and ok_btn. Every choice goes through select, which reports to the
 * listener and then dismisses.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.listener.NumSelectListener;

import java.util.List;
import java.util.Map;

/**
 * 猜数字：为一格选数字。显示该格的大图，点 1-9 把数字交给监听者，点清除交给监听者 null。
 */
public class NumSelectDialog extends Dialog {

	/**
	 * Index i holds the button for digit i + 1, so this order decides which digit each button
	 * reports.
	 */
	private static final int[] NUM_IDS = { R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6,
			R.id.num7, R.id.num8, R.id.num9 };

	private List<Map<String, Object>> list;
	private int position;
	private NumSelectListener listener;

	public NumSelectDialog(List<Map<String, Object>> list, int position, Context context, int theme,
			NumSelectListener listener) {
		super(context, theme);
		this.list = list;
		// position must be a valid index into list by the time onCreate runs, or list.get throws.
		this.position = position;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.num_pic_select_show);
		ImageView showpic = (ImageView) findViewById(R.id.showpic);
		ImageLoaderUtil.displayImage((String) list.get(position).get("maximagePath"), showpic,
				R.drawable.daily_bg_smallphoto_);
		for (int i = 0; i < NUM_IDS.length; i++) {
			// A separate final value per pass gives each listener its own digit; index 0 reports
			// "1" and index 8 reports "9".
			final String num = String.valueOf(i + 1);
			findViewById(NUM_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					select(num);
				}
			});
		}
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button with id ok_btn carries the clear action and reports null instead of a
				// digit.
				select(null);
			}
		});
	}

	private void select(String num) {
		// The listener runs before dismiss, so it is called while the dialog is still showing.
		listener.NumSelectOnClickListener(num);
		dismiss();
	}
}
