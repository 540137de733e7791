/*
 * Builds the TabActivity's tabs from the JSON array in the "tabs" asset, each with an inflated
 * indicator and an intent naming its activity class. Each indicator's badge view is kept by class
 * name, so one receiver can update the counts of the three tabs it knows by fixed class name; a
 * tab for any other class gets no count. onCreate registers that receiver and starts
 * CheckNewService, and onDestroy unregisters it. Activity results go to the current tab's activity
 * if it implements OnTabActivityResultListener.
 */
package com.sylefen.manager.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.TabConfig;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.service.CheckNewService;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.module.task.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen: one tab per entry of the "tabs" asset, each showing the activity its class
 * name gives. Starts the polling for new messages and shows its counts on the tabs they belong to.
 */
public class TabManager extends TabActivity {

	/** Each tab's badge (new_actions), by the class name of its activity. */
	private final Map<String, TextView> badges = new HashMap<String, TextView>();

	/** CheckNewMsg's broadcasts: new courses for the study tab, chat, topics, number games and
	 * questions for the circle, letters and friend requests for the user centre. */
	private final BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All five actions run the same refresh from CheckNewMsg's static counters, so the
			// broadcast's own extras are never read.
			showBadge("com.sylefen.manager.activity.HomePageActivity2", CheckNewMsg.newCourseCounts);
			// Example: 2 chat messages, 0 topics, 1 number game and 3 questions show 6 on the
			// circle tab.
			showBadge("com.sylefen.manager.activity.WeiboIndexActivity", CheckNewMsg.newQYHCMsgs
					+ CheckNewMsg.newSpecial_Topic + CheckNewMsg.newNum_Game + CheckNewMsg.newQACount);
			showBadge("com.sylefen.manager.activity.UserCenterActivity", CheckNewMsg.newPrivateLetter + CheckNewMsg.newAddFriendInfo);
		}
	};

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
			// Inflated with a null parent, since the TabHost attaches it as the indicator.
			View tab = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
			((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(getResources().getIdentifier(config.getIcon(), "drawable", getPackageName()));
			((TextView) tab.findViewById(R.id.tab_label)).setText(config.getTitle());
			// The title doubles as the tab's tag.
			tabHost.addTab(tabHost.newTabSpec(config.getTitle()).setIndicator(tab).setContent(new Intent().setClassName(this, config.getClassName())));
			// Keyed by class name, so a later entry for the same class replaces the earlier badge.
			badges.put(config.getClassName(), (TextView) tab.findViewById(R.id.new_actions));
		}
		IntentFilter filter = new IntentFilter();
		// Each suffix gets ConstValue.PACKAGE_NAME in front; senders must use the same full action
		// string.
		for (String action : new String[] { ".newCourse", ".chatNewActions", ".QANewtActions", ".privateLetterActions", ".addFriendInfoNum" }) {
			filter.addAction(ConstValue.PACKAGE_NAME + action);
		}
		registerReceiver(newMsgReceiver, filter);
		// The polling service is started every time this screen is created.
		startService(new Intent(this, CheckNewService.class));
	}

	private void showBadge(String className, int count) {
		TextView badge = badges.get(className);
		if (badge != null) {
			// The count is written even when it is zero, but the view is then hidden.
			badge.setText(Integer.toString(count));
			badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newMsgReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// getCurrentActivity is the selected tab's activity; other tabs never see the result.
		Activity current = getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
	}
}
