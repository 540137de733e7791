package com.sylefen.manager.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.TabConfig;
import com.sylefen.manager.service.CheckNewService;
import com.sylefen.module.task.util.CommonUtils;

/**
 * The main screen: one tab per entry of the "tabs" asset, each showing the activity its class
 * name gives. Starts the polling for new messages.
 */
public class TabManager extends TabActivity {

	/** A tab's activity that wants the results of activities started through this screen. */
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		TabHost tabHost = getTabHost();
		for (TabConfig config : JSONArray.parseArray(CommonUtils.getFromAssets(this, "tabs"), TabConfig.class)) {
			Class<?> c;
			try {
				c = Class.forName(config.getClassName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			View tab = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
			((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(getResources().getIdentifier(config.getIcon(), "drawable", getPackageName()));
			((TextView) tab.findViewById(R.id.tab_label)).setText(config.getTitle());
			tabHost.addTab(tabHost.newTabSpec(config.getTitle()).setIndicator(tab).setContent(new Intent(this, c)));
		}
		startService(new Intent(this, CheckNewService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
	}
}
