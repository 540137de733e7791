/*
 * Pops up the special-topic menu with two entries, past topics and topic rules. A click on either
 * entry dismisses the menu and starts the matching activity with a plain intent that carries no
 * extras.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sylefen.manager.activity.HistorySpecial_TopicActivity;
import com.sylefen.manager.activity.IntroSpecialTopicActivity;
import com.sylefen.manager.activity.R;

/**
 * 专题的菜单：往期专题、专题规则。
 */
public class SpecialTopicMenuDialog extends Dialog {

	public SpecialTopicMenuDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_topic_menu_dialog);
		open(R.id.history_special_topic, HistorySpecial_TopicActivity.class);
		open(R.id.intro_special_topic, IntroSpecialTopicActivity.class);
	}

	/**
	 * The Intent is created at click time from the stored class, using the dialog's context.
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
