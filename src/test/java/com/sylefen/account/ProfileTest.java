/*
 * Tests the profile screens: your own profile with a head image upload, another user's page with a
 * friend request and a letter, the password change, recharge, feedback, About with the guide pages
 * and the system introduction, and the points rules tabs. Each test serves the back-end replies
 * and drives the screen. It then checks the requests sent and what the screen or the stored state
 * shows afterwards.
 */
package com.sylefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.AboutUsActivity;
import com.sylefen.manager.activity.ChangePWActivity;
import com.sylefen.manager.activity.FeedBackActivity;
import com.sylefen.manager.activity.Guide2Activity;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.IntegralIntroduceActivity;
import com.sylefen.manager.activity.IntroduceActivity;
import com.sylefen.manager.activity.PersonalInfoActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.activity.VoucherCenterActivity;
import com.sylefen.manager.util.MD5;
import com.sylefen.manager.util.SchoSet;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ProfileTest extends AccountTest {

	@Test
	public void ownProfileShowsTheDetailsAndUploadsAPickedHeadImage() throws Exception {
		loginAs("7");
		serve("demo/QueryPersonalInfo_1", PROFILE);
		serve("demo/UpLoadHeadImg", "{\"headurl\":\"http://127.0.0.1:18080/img/7.png\"}");
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// Waits for the profile reply to fill the name before reading the other fields.
		waitUntil(() -> text(a, R.id.tv_user_name).length() > 0);
		assertEquals("张三", text(a, R.id.tv_user_name));
		assertEquals("销售部", text(a, R.id.tv_dept_value));

		// The head image choice is a dialog; choosepic starts the album pick for a result.
		click(a, R.id.ll_choice_user_head);
		dialog().findViewById(R.id.choosepic).performClick();
		ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// Delivering the pick result makes the activity start the crop, also for a result.
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop result below carries no data, so the test first writes a 20×20 JPEG to the file
		// the crop step writes to.
		File out = new File(ConstValue.SCHO_TEMP, "pick_photo.jpg");
		try (FileOutputStream o = new FileOutputStream(out)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// The toast shows the upload reply was handled. The headurl from that reply becomes
		// UserInfo's head URL.
		waitUntil(() -> "头像已更新".equals(toast()));
		assertEquals("7", server.last("UpLoadHeadImg").fields.get("userid"));
		assertEquals("http://127.0.0.1:18080/img/7.png", UserInfo.getHeadUrl());
	}

	@Test
	public void anotherUsersPageShowsTheirProfileAndSendsAFriendRequestAndALetter() throws Exception {
		loginAs("7");
		serve("demo/QueryPersonalInfo_1", PROFILE);
		serve("demo/SaveDC_AddFriendInfo.action", "ok");
		serve("demo/SaveLetter.action", "ok");
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userID", "9")).setup().get();
		// The page title is the profile name followed by 的主页, so this wait also covers the profile
		// reply.
		waitUntil(() -> text(a, R.id.tv_title).equals("张三的主页"));
		assertEquals("9", server.last("QueryPersonalInfo_1").fields.get("userid"));
		assertEquals("lv3", text(a, R.id.tv_level));
		// Built from PROFILE: integral 180 minus criterion 100 gives 80.0, and nextcriterion 300
		// minus 180 gives 120.0, both printed as floats.
		assertEquals("当前等级积分 80.0，距下一级还需 120.0", text(a, R.id.tv_score));
		assertEquals("店长", text(a, R.id.tv_job_value));

		click(a, R.id.tv_add_friend);
		waitUntil(() -> dialogMessage() != null);
		assertEquals("请求已发送成功，等待对方答复！", dialogMessage());
		// Only the first field's value is checked, and it must contain 9, the viewed user's id.
		assertTrue(server.last("SaveDC_AddFriendInfo.action").fields.values().iterator().next().contains("9"));

		// Opens the letter dialog; its ok button sends the typed text.
		click(a, R.id.iv_send_message);
		((EditText) dialog().findViewById(R.id.msg_text)).setText("你好");
		dialog().findViewById(R.id.ok).performClick();
		waitUntil(() -> "私信已发送成功！".equals(toast()));
		assertTrue(server.last("SaveLetter.action").fields.containsValue("你好"));
	}

	@Test
	public void changingThePasswordNeedsAStrongOneSendsItHashedAndLogsOut() throws Exception {
		loginAs("7");
		serve("demo/UpdatePassword.action", "ok");
		ChangePWActivity a = Robolectric.buildActivity(ChangePWActivity.class).setup().get();
		type(a, R.id.et_old_password, "Old123");
		type(a, R.id.et_new_password, "abc123");
		type(a, R.id.et_new_password_confirm, "abc123");
		click(a, R.id.btn_submit);
		// abc123 has no upper-case letter, so it is refused with a toast before any request.
		assertEquals("新密码必须包含大小写字母和数字", toast());

		type(a, R.id.et_new_password, "Abc123");
		type(a, R.id.et_new_password_confirm, "Abc123");
		click(a, R.id.btn_submit);
		waitUntil(() -> "修改密码成功,请重新登录".equals(dialogMessage()));
		// The password is sent as its MD5 form combined with the username u7 that loginAs stored.
		assertEquals(MD5.getMD5password("u7", "Abc123"), server.last("UpdatePassword.action").fields.get("user.password"));
		// Confirming the prompt logs out: GuideActivity starts next and the stored user id is
		// cleared.
		dialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(GuideActivity.class.getName(), nextStarted(a));
		assertEquals("", SchoSet.get(a, "userID", ""));
	}

	@Test
	public void rechargeShowsTheDaysTheBackEndGivesAndARefusedCardChangesNothing() throws Exception {
		loginAs("7");
		serve("demo/GetUserEndTime.action", "{\"vip\":0,\"hasday\":\"5\"}");
		serve("demo/TakeCardForUser.action", "{\"result\":\"fail\",\"reason\":\"充值卡无效\"}");
		VoucherCenterActivity a = Robolectric.buildActivity(VoucherCenterActivity.class).setup().get();
		waitUntil(() -> text(a, R.id.textinfo).length() > 0);
		// vip 0 with hasday 5 yields the trial-days line.
		assertEquals("您还有5天的试用期限，欢迎充值！", text(a, R.id.textinfo));

		// Tapping with no code shows the prompt and sends nothing. Dismissing it lets
		// dialogMessage below wait for the prompt from the reply.
		tap(a, "充值");
		assertEquals("激活码错误，请重新填写", dialogMessage());
		dialog().dismiss();
		type(a, R.id.checkNum, "CARD-1");
		tap(a, "充值");
		waitUntil(() -> dialogMessage() != null);
		assertEquals("充值卡无效", dialogMessage());
		assertEquals("CARD-1", server.last("TakeCardForUser.action").fields.get("card.code"));
		// The refused card leaves the days line unchanged and the screen open.
		assertEquals("您还有5天的试用期限，欢迎充值！", text(a, R.id.textinfo));
		assertTrue(!a.isFinishing());
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		loginAs("7");
		serve("demo/FeedbackServlet", "ok");
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Empty feedback is refused with a toast. Filled-in feedback finishes the screen once the
		// reply arrives.
		tap(a, "提交");
		assertEquals("请输入您的意见或建议", toast());
		type(a, R.id.feedback, "希望多些课程");
		tap(a, "提交");
		waitUntil(a::isFinishing);
		assertEquals("提交反馈意见成功,谢谢", toast());
		assertEquals("希望多些课程", server.last("FeedbackServlet").fields.get("content"));
	}

	@Test
	public void aboutLeadsToTheGuidePagesAgainAndToTheChannelsIntroduction() throws Exception {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("1.0", text(a, R.id.tv_app_version));
		click(a, R.id.productintro);
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(Guide2Activity.class.getName(), guide.getComponent().getClassName());
		Guide2Activity g = Robolectric.buildActivity(Guide2Activity.class, guide).setup().get();
		View pages = g.findViewById(R.id.ScrollLayout);
		// Three swipes go past the last guide page, which finishes the screen.
		for (int i = 0; i < 3; i++) {
			swipeLeft(pages);
		}
		assertTrue(g.isFinishing());

		click(a, R.id.ll_about_system);
		Intent intro = shadowOf(a).getNextStartedActivity();
		IntroduceActivity in = Robolectric.buildActivity(IntroduceActivity.class, intro).setup().get();
		assertEquals(a.getString(R.string.sys_intro_title1_2), text(in, R.id.sys_intro_manager_title1));
		// Each intro item starts collapsed and shows its content when clicked.
		assertEquals(View.GONE, in.findViewById(R.id.sys_intro_manager_content1).getVisibility());
		click(in, R.id.sys_intro_item1);
		assertEquals(View.VISIBLE, in.findViewById(R.id.sys_intro_manager_content1).getVisibility());
	}

	@Test
	public void pointsRulesShowTheTabsOfTheAsset() {
		IntegralIntroduceActivity a = Robolectric.buildActivity(IntegralIntroduceActivity.class).setup().get();
		TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
		// The first tab is selected at start. The rules tab's first child shows the
		// integral_tab3_text string.
		assertEquals("获取积分", tabs.getCurrentTabTag());
		tabs.setCurrentTabByTag("积分规则");
		assertEquals("积分规则", tabs.getCurrentTabTag());
		assertEquals(a.getString(R.string.integral_tab3_text),
				((TextView) ((android.view.ViewGroup) tabs.getCurrentView()).getChildAt(0)).getText().toString());
	}
}
