/*
 * Shows the fixed intro_num_game layout; back(View) takes a click and closes the screen.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.view.View;

public class IntroNumGameActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_num_game);
	}
	
	public void back(View v) {
		finish();
	}
}
