/*
 * Inflates intro_task on top of BaseActivity with no other setup; back(View) has the form of a
 * click handler declared in a layout.
 */
package com.sylefen.module.task.activity;

import android.os.Bundle;
import android.view.View;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;

/**
 * Static screen showing the task rules (intro_task layout); back simply closes it.
 */
public class IntroTaskActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_task);
	}

	public void back(View v) {
		finish();
	}
}
