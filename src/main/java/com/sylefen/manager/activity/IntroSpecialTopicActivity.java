/*
 * Displays the fixed intro_special_topic layout; back(View) accepts a clicked view and simply
 * finishes the activity.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;

public class IntroSpecialTopicActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_special_topic);
	}
	
	public void back(View v) {
		finish();
	}
	
}
