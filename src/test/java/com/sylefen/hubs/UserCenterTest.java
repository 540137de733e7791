/*
 * Checks the user centre screen as a logged-in user. The header is filled from the
 * QueryPersonalInfo_1 reply, and the company is saved for other screens. Each entry row starts its
 * screen. The exit button, after a confirm dialog, clears the stored login and returns to the
 * guide with the relogin flag.
 */
package com.sylefen.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylefen.account.AccountTest;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.AboutUsActivity;
import com.sylefen.manager.activity.ChangePWActivity;
import com.sylefen.manager.activity.DiaryActivity;
import com.sylefen.manager.activity.FeedBackActivity;
import com.sylefen.manager.activity.FootPrintListActivity;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.IntegralIntroduceActivity;
import com.sylefen.manager.activity.IntroduceActivity;
import com.sylefen.manager.activity.PerfectDataActivity;
import com.sylefen.manager.activity.PersonalInfoActivity;
import com.sylefen.manager.activity.PrivateLetterActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SchoNoticeActivity;
import com.sylefen.manager.activity.UserCenterActivity;
import com.sylefen.manager.activity.VoucherCenterActivity;
import com.sylefen.manager.contact.ContactActivity;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.util.SchoSet;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user centre tab: the profile summary and the screens its entries open. */
public class UserCenterTest extends AccountTest {

	@Test
	public void showsTheProfileFromTheBackEndAndEachEntryOpensItsScreen() throws Exception {
		loginAs("7");
		serve("demo/QueryPersonalInfo_1", PROFILE);
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The profile arrives asynchronously; an empty name field means the reply has not been
		// applied yet.
		waitUntil(() -> text(a, R.id.tv_user_name).length() > 0);
		assertEquals("7", server.last("QueryPersonalInfo_1").fields.get("userid"));
		assertEquals("张三", text(a, R.id.tv_user_name));
		assertEquals("lv3", text(a, R.id.tv_level));
		// The score lines are built from the reply's numbers and fixed labels, so a change to
		// either breaks these exact matches.
		assertEquals("（总积分180.0）", text(a, R.id.tv_total_score));
		assertEquals("当前等级积分 80.0，距下一级还需 120.0", text(a, R.id.tv_score));
		assertEquals("签名：天天向上", text(a, R.id.tv_user_sign));
		// the company is kept for the other screens, its id as the string UserInfo reads
		assertEquals("示例公司", SchoSet.get(app(), "company", ""));
		assertEquals("31", UserInfo.getCompanyId());

		// History, favourites and comments all open FootPrintListActivity, so only the class is
		// checked here, not which list each one chose.
		Object[][] entries = { { R.id.civ_user_header, PersonalInfoActivity.class },
				{ R.id.rl_message, PrivateLetterActivity.class }, { R.id.ll_history, FootPrintListActivity.class },
				{ R.id.ll_fav, FootPrintListActivity.class }, { R.id.ll_comment, FootPrintListActivity.class },
				{ R.id.ll_contacts, ContactActivity.class }, { R.id.rl_download, CourseDownloadMainActivity.class },
				{ R.id.rl_charge, VoucherCenterActivity.class }, { R.id.rl_add_class, PerfectDataActivity.class },
				{ R.id.rl_knowledge, IntroduceActivity.class }, { R.id.rl_change_password, ChangePWActivity.class },
				{ R.id.rl_notice, SchoNoticeActivity.class }, { R.id.rl_point, IntegralIntroduceActivity.class },
				{ R.id.rl_feedback, FeedBackActivity.class }, { R.id.rl_diary, DiaryActivity.class },
				{ R.id.rl_about_us, AboutUsActivity.class } };
		for (Object[] entry : entries) {
			assertTrue(a.findViewById((Integer) entry[0]).isShown());
			click(a, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), nextStarted(a));
		}
	}

	@Test
	public void logoutClearsTheLoginAndGoesBackToTheGuide() throws Exception {
		loginAs("7");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// Lets the start-up requests and posts settle before the exit click.
		waitIdle();
		click(a, R.id.btn_exit);
		assertEquals("确定退出账号？", dialogMessage());
		// Only the dialog's OK button logs out; every check below depends on it.
		dialog().findViewById(R.id.btn_ok).performClick();

		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The relogin flag is what GuideActivity receives on the way back.
		assertEquals("relogin", guide.getStringExtra("flag"));
		// The stored user id goes back to the empty default, so a later start finds no login.
		assertEquals("", SchoSet.get(app(), "userID", ""));
		assertTrue(a.isFinishing());
	}
}
