/*
 * Exercises the app's entry screen. Start-up applies the config values and creates the database
 * and folders. A first run walks through the guide pages before the login screen, and a logged-in
 * user goes straight to the tabs. Tags fetched from QueryTag.action are kept in the local table
 * even when a later reply is empty.
 */
package com.sylefen.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sylefen.AppTest;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.data.DBTagHelper;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.module.task.util.C;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideActivityTest extends AppTest {

	@Test
	public void startAppliesCfgAndPreparesTheApp() {
		// These read the globals as they stand before the test body runs; no activity is started
		// in this test.
		assertEquals("http://127.0.0.1:18080/demo/", ConstValue.WEB_ADDRESS);
		assertEquals("http://127.0.0.1:18080/front/", ConstValue.WEB_ADDRESS_NEW);
		assertEquals(15469, ConstValue.SOCKETPORT);
		assertEquals("http://127.0.0.1:18080/demo/fronttask/", C.TASK_INTERFACE_PRE);
		assertEquals(20, DownloadManager.MAX_DOWNLOAD_COURSE_NUM);
		assertEquals("1.0", ConstValue.VERSION);
		assertNotNull(((ContextUtil) app()).getDbUtils());
		assertTrue(new File(ConstValue.SCHO_DOWNLOAD).isDirectory());
		assertTrue(new File(ConstValue.SCHO_CRASH).isDirectory());
	}

	@Test
	public void firstRunShowsTheGuideAndLeavingItsLastPageGoesOn() throws Exception {
		GuideActivity guide = start(null);
		View pages = guide.findViewById(R.id.ScrollLayout);
		assertNotNull(pages);
		swipeLeft(pages);
		swipeLeft(pages);
		// Two swipes only turn pages; nothing starts until the third swipe leaves the last one.
		assertNull(nextStarted());
		swipeLeft(pages);
		assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

		// a later run skips the guide
		start(null);
		assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aLoggedInUserLandsOnTheTabs() throws Exception {
		skipGuide();
		loginAs("7");
		start("relogin");
		assertEquals(TabManager.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void tagsFromTheBackEndAreStoredAndAnEmptyReplyKeepsThem() throws Exception {
		skipGuide();
		serve("demo/QueryTag.action", "[\"管理\",\"销售\"]");
		start(null);
		waitUntil(() -> server.last("QueryTag.action") != null);
		waitIdle();
		assertEquals(Arrays.asList("管理", "销售"), tags());

		serve("demo/QueryTag.action", "[]");
		// Clearing the recorded requests makes the next wait see only the second start's query.
		server.clear();
		start(null);
		waitUntil(() -> server.last("QueryTag.action") != null);
		waitIdle();
		// The empty reply leaves the two earlier tags in place instead of wiping the table.
		assertEquals(Arrays.asList("管理", "销售"), tags());
	}

	private GuideActivity start(String flag) {
		Intent intent = new Intent(app(), GuideActivity.class);
		if (flag != null) {
			intent.putExtra("flag", flag);
		}
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		// Runs three seconds of simulated main-looper time, so delayed posts from start-up fire
		// before the caller checks them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return a;
	}

	private void skipGuide() {
		// Marks the guide as seen under the current version key; the first-run test shows that a
		// second start then skips it.
		app().getSharedPreferences("firstused", 0).edit().putBoolean(ConstValue.VERSION, false).commit();
	}

	private List<String> tags() {
		List<String> list = new ArrayList<String>();
		DBTagHelper db = new DBTagHelper(app());
		db.readAll(list);
		db.close();
		return list;
	}
}
