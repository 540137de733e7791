/*
 * Starts CheckNewService directly with Robolectric and advances the main looper clock so its
 * scheduled polls run. One test checks the counts the polls put on the TabManager tabs. Another
 * checks that an overdue answer clears the stored user and starts GuideActivity to log in again.
 * The last checks that after logout and a new login no poll is sent for the old user.
 */
package com.sylefen.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.activity.UserCenterActivity;
import com.sylefen.manager.service.CheckNewService;
import com.sylefen.manager.util.SchoSet;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The polling for new messages (CheckNewService), its counts on the main tabs and the expiry check. */
public class CheckNewTest extends AppTest {

	@Test
	public void unreadLettersFriendRequestsAndNewActionsShowOnTheirTabs() throws Exception {
		loginAs("7");
		// Two letters have state 0.
		serve("demo/QueryLetterForReceiver.action", "[{\"id\":1,\"state\":0},{\"id\":2,\"state\":0},{\"id\":3,\"state\":1}]");
		serve("demo/QueryDC_AddFriendInfo.action", "[{\"type\":0,\"time\":\"2015-05-01 10:00\",\"senderHeadimgUrl\":\"\","
				+ "\"senderId\":9,\"senderName\":\"李四\",\"receiveId\":7,\"msgContent\":\"加个好友\"}]");
		serve("demo/QueryNewActions.action", "{\"newQYHCMsgs\":2,\"newSpecial_Topic\":1,\"newNum_Game\":0,"
				+ "\"newQACount\":1,\"newCourseCounts\":5}");
		TabManager main = Robolectric.buildActivity(TabManager.class).setup().get();
		waitIdle();
		Robolectric.buildService(CheckNewService.class).create();
		// The short sleep lets the service's own work start before the main looper is advanced by
		// three seconds.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView me = badge(main, "我");
		// 3 equals the two unread letters plus the one friend request; 4 equals 2+1+0+1 of the
		// first four action counts.
		waitUntil(() -> "3".equals(me.getText().toString()) && "4".equals(badge(main, "圈子").getText().toString()));

		assertEquals("7", server.last("QueryLetterForReceiver.action").fields.get("letter.receiver"));
		assertEquals(View.VISIBLE, me.getVisibility());
		assertEquals(View.VISIBLE, badge(main, "圈子").getVisibility());
		// 5 is newCourseCounts.
		assertEquals("5", badge(main, "学习").getText().toString());
		// The 哈佛 tab gets no count from this answer and stays hidden.
		assertEquals(View.GONE, badge(main, "哈佛").getVisibility());
	}

	@Test
	public void anOverdueAccountIsLoggedOut() throws Exception {
		loginAs("7");
		serve("demo/IsOverdue.action", "overdue");
		Robolectric.buildService(CheckNewService.class).create();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The relogin activity is started on the application, so it is read from the application's
		// shadow.
		waitUntil(() -> shadowOf((Application) app()).peekNextStartedActivity() != null);

		assertEquals("7", server.last("IsOverdue.action").fields.get("user.userid"));
		Intent relogin = nextStarted();
		assertEquals(GuideActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals("relogin", relogin.getStringExtra("flag"));
		// Logging out leaves userID empty.
		assertEquals("", SchoSet.get(app(), "userID", ""));
	}

	@Test
	public void loggingOutEndsThePollingAndTheNextLoginsServicePollsForTheNewUser() throws Exception {
		loginAs("7");
		ServiceController<CheckNewService> old = Robolectric.buildService(CheckNewService.class).create();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> server.last("IsOverdue.action") != null);
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		a.findViewById(R.id.btn_exit).performClick();
		dialog().findViewById(R.id.btn_ok).performClick();
		Intent stopped = shadowOf((Application) app()).getNextStoppedService();
		assertEquals(CheckNewService.class.getName(), stopped.getComponent().getClassName());
		old.destroy(); // as the system ends a stopped service

		// Clearing the recorded requests lets the check below see only what was sent after 8
		// logged in.
		server.clear();
		loginAs("8");
		Robolectric.buildService(CheckNewService.class).create(); // as the next TabManager starts it
		Thread.sleep(100);
		// Advancing 21 minutes gives polls due in that time the chance to run, so a leftover poll
		// for 7 would show up among the requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
		waitUntil(() -> server.last("IsOverdue.action") != null);
		waitIdle();
		assertTrue(requests().stream().noneMatch(r -> "7".equals(r.fields.get("user.userid"))));
		assertEquals("8", server.last("IsOverdue.action").fields.get("user.userid"));
	}

	private static TextView badge(TabManager main, String tab) {
		// The count view is found inside the indicator view of the tab spec whose tag is TAB.
		return (TextView) shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tab)).getIndicatorAsView().findViewById(R.id.new_actions);
	}
}
