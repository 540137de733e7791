/*
 * Tests the circle tab: each tile must be visible and start its own screen, and the tab's
 * receivers must be unregistered after it is destroyed. On channel 13 the exam and survey tiles
 * are gated twice: first locally by the "verification" school setting, then by the back end's
 * `canUseExam` reply, whose `flag` decides and whose `msg` is shown when it refuses.
 * `ConstValue.CHANNEL_ID` is a static set before login and before the tab is built.
 */
package com.sylefen.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylefen.account.AccountTest;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.NumGameActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SpecialTopicActivity;
import com.sylefen.manager.activity.WeiboIndexActivity;
import com.sylefen.manager.chatNew.MainChatNewActivity;
import com.sylefen.manager.exam.ExamMainActivity;
import com.sylefen.manager.exam.SurveyMainActivity;
import com.sylefen.manager.qa.QAMainActivity;
import com.sylefen.manager.util.SchoSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The circle tab: its tiles, and the join and permission gate of channel 13. */
public class CircleTest extends AccountTest {

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		loginAs("7");
		ActivityController<WeiboIndexActivity> circle = Robolectric.buildActivity(WeiboIndexActivity.class).setup();
		WeiboIndexActivity a = circle.get();
		// Pairs of tile view id and the activity class that tile must start.
		Object[][] tiles = { { R.id.ll_topic, SpecialTopicActivity.class }, { R.id.ll_qa, QAMainActivity.class },
				{ R.id.ll_enterprise, MainChatNewActivity.class }, { R.id.ll_exam, ExamMainActivity.class },
				{ R.id.ll_survey, SurveyMainActivity.class }, { R.id.ll_guess_number, NumGameActivity.class } };
		for (Object[] tile : tiles) {
			assertTrue(a.findViewById((Integer) tile[0]).isShown());
			click(a, (Integer) tile[0]);
			// `getNextStartedActivity` removes the intent it returns, so each loop pass sees only
			// the start caused by its own tile.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
		}
		// the badges stop listening when the tab is gone
		circle.pause().stop().destroy();
		// After the controller destroys the tab, no receiver is left for the chat action that
		// feeds the badges.
		assertTrue(receiversFor(ConstValue.PACKAGE_NAME + ".chatNewActions").isEmpty());
	}

	@Test
	public void onChannel13ExamsNeedAJoinedClassAndTheBackEndsConsent() throws Exception {
		ConstValue.CHANNEL_ID = "13";
		loginAs("7");
		WeiboIndexActivity a = Robolectric.buildActivity(WeiboIndexActivity.class).setup().get();
		click(a, R.id.ll_exam);
		// Without the setting, the exam tile only shows the join-class message: nothing starts and
		// no request goes out.
		assertEquals(a.getString(R.string.join_class_msg), dialogMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(requests().isEmpty());

		// With "verification" at 1 the local gate passes and the decision moves to the back end.
		SchoSet.set(app(), "verification", 1);
		serve("front/exam/canUseExam", "{\"flag\":false,\"msg\":\"本班暂未开放考试\"}");
		click(a, R.id.ll_exam);
		waitUntil(() -> "本班暂未开放考试".equals(dialogMessage()));
		// The check sends the logged-in user and the current channel id.
		assertEquals("7", server.last("exam/canUseExam").fields.get("userId"));
		assertEquals("13", server.last("exam/canUseExam").fields.get("channelId"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// With `flag` true the survey tile starts its screen; the start comes after the
		// asynchronous reply, hence the wait on `peekNextStartedActivity`, which leaves the intent
		// for `nextStarted`.
		serve("front/exam/canUseExam", "{\"flag\":true}");
		click(a, R.id.ll_survey);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(SurveyMainActivity.class.getName(), nextStarted(a));
	}
}
