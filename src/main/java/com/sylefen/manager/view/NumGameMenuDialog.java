/*
 * A title-less menu dialog whose three rows each dismiss it and open an activity, wired in
 * onCreate once the layout is set.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sylefen.manager.activity.HistoryAnswerNumGameActivity;
import com.sylefen.manager.activity.IntroNumGameActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.RankNumGameActivity;

/**
 * 猜数字的菜单：历史答案、排行榜、游戏规则。
 */
public class NumGameMenuDialog extends Dialog {

	public NumGameMenuDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.num_game_menu_dialog);
		open(R.id.history_answer, HistoryAnswerNumGameActivity.class);
		open(R.id.rank, RankNumGameActivity.class);
		open(R.id.about, IntroNumGameActivity.class);
	}

	/**
	 * activity is final so the anonymous listener can capture it; dismissing first closes the menu
	 * before the new activity starts.
	 */
	private void open(int id, final Class<?> activity) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				getContext().startActivity(new Intent(getContext(), activity));
			}
		});
	}
}
