/*
 * Builds the tab host for a logged-in user and checks the five tabs by tag and target class. It
 * also checks that setup starts CheckNewService, and that an activity result reaching TabManager
 * is passed on to the current tab.
 */
package com.sylefen.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sylefen.AppTest;
import com.sylefen.manager.service.CheckNewService;
import com.sylefen.module.task.activity.TasksCustomsHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

public class TabManagerTest extends AppTest {

	/** A tab that takes the results TabManager hands on. */
	public static class ResultTab extends Activity implements TabManager.OnTabActivityResultListener {
		/**
		 * Holds the data of the last result passed on; it is null until then.
		 */
		Intent result;

		@Override
		public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
			result = data;
		}
	}

	@Test
	public void showsATabForEachScreenOfTheTabsAssetAndHandsResultsToTheCurrentTab() {
		loginAs("7");
		TabManager tabs = Robolectric.buildActivity(TabManager.class).setup().get();
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		String[][] expected = { { "学习", HomePageActivity2.class.getName() }, { "哈佛", HafoCourseActivity.class.getName() },
				{ "闯关", TasksCustomsHome.class.getName() }, { "圈子", "com.sylefen.manager.activity.WeiboIndexActivity" },
				{ "我", "com.sylefen.manager.activity.UserCenterActivity" } };
		for (String[] tab : expected) {
			// Two targets are given as class-name strings rather than class literals; either form
			// must match exactly.
			assertEquals(tab[1], shadowOf(host.getSpecByTag(tab[0])).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(CheckNewService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// Built without setup: only an instance is needed to receive the forwarded call.
		ResultTab current = Robolectric.buildActivity(ResultTab.class).get();
		shadowOf(tabs).setCurrentActivity(current);
		Intent data = new Intent("next");
		tabs.onActivityResult(100, Activity.RESULT_OK, data);
		// The same Intent object must arrive, not a copy.
		assertSame(data, current.result);
	}
}
