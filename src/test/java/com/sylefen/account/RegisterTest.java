/*
 * Drives the account screens end to end under Robolectric against canned HTTP replies: a trial
 * application, a registration with a school chosen through the search screen, an invite-code start
 * and joining a class. Each test first fixes the reply of every path the screen will call, then
 * builds the activity, types and taps as a user would, and waits on the asynchronous requests. It
 * then checks both what the screen shows and the form fields the stub server recorded. A screen
 * started for a result is built from its captured intent and its result is handed back by hand, so
 * the order is pick, build, finish, then receiveResult.
 */
package com.sylefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sylefen.manager.activity.PerfectDataActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.RegisterActivity;
import com.sylefen.manager.activity.RegisterInviteCodeActivity;
import com.sylefen.manager.activity.RegisterSelectUniversityActivity;
import com.sylefen.manager.activity.RequestLoginActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.util.SchoSet;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class RegisterTest extends AccountTest {

	@Test
	public void applyingForATrialAccountVerifiesThePhoneSendsTheDetailsAndLogsIn() throws Exception {
		// With the phone check answering UnRegist, the next tap is expected to open the trial form
		// on page02 instead of logging in.
		serve("demo/TakeCheckNumForUser.action", "UnRegist");
		serve("demo/SaveUserVipAndTrial.action", "{\"result\":\"success\",\"reason\":\"申请成功，欢迎试用\"}");
		// The login reply is an error, so the test asserts only the fields the login request
		// carried, not what follows it.
		serve("demo/LoginCheckNum.action", "{\"logintyle\":\"error\",\"errorstr\":\"审核中\"}");
		RequestLoginActivity a = Robolectric.buildActivity(RequestLoginActivity.class).setup().get();

		type(a, R.id.phone_num, "13800001111");
		type(a, R.id.check_Num, "4821");
		tap(a, "下一步");
		// The page change follows the asynchronous phone check, so it is awaited rather than
		// asserted at once.
		waitUntil(() -> a.findViewById(R.id.page02).isShown());
		type(a, R.id.user_name, "张三");
		type(a, R.id.company_name, "示例公司");
		// A malformed address must be caught before submission: this tap shows the toast, and the
		// next tap with a valid address reaches page03.
		type(a, R.id.email, "bad-mail");
		tap(a, "下一步");
		assertEquals("请输入有效的邮箱地址", toast());
		type(a, R.id.email, "zs@example.com");
		tap(a, "下一步");
		assertTrue(a.findViewById(R.id.page03).isShown());
		// The key entry view is GONE for a trial application, and the request below carries an
		// empty card.code to match.
		assertEquals(View.GONE, a.findViewById(R.id.key_view).getVisibility());

		tap(a, "提交");
		waitUntil(() -> "申请成功，欢迎试用".equals(dialogMessage()));
		// server.last gives the most recent request to a path, so these checks see the submission
		// just made.
		Map<String, String> sent = server.last("SaveUserVipAndTrial.action").fields;
		assertEquals("trial", sent.get("type"));
		assertEquals("张三", sent.get("user.name"));
		assertEquals("", sent.get("card.code"));

		// The login request is awaited after the dialog's OK is clicked, and it must reuse the
		// code 4821 typed on the first page as checkNum.
		dialog().findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> server.last("LoginCheckNum.action") != null);
		assertEquals("4821", server.last("LoginCheckNum.action").fields.get("checkNum"));
	}

	@Test
	public void registeringPicksASchoolThroughTheSearchAndStartsStudy() throws Exception {
		// The full list holds two schools and the hot list one, so the screen's two modes can be
		// told apart. It first shows the single hot school under 热门大学, and typing 测试 filters the
		// full list down to 测试学院 under the search title.
		serve("front/school/0", "{\"code\":200,\"result\":{\"version\":2,\"schools\":["
				+ "{\"id\":5,\"name\":\"示例大学\",\"companyId\":9},{\"id\":6,\"name\":\"测试学院\",\"companyId\":10}]}}");
		serve("front/school/hot/0", "{\"code\":200,\"result\":{\"version\":2,\"hots\":[{\"id\":5,\"name\":\"示例大学\",\"companyId\":9}]}}");
		// registForZhide returns userId 8, which is expected to be passed on as userid to
		// QueryPersonalInfo_1 before TabManager opens.
		serve("front/user/registForZhide", "{\"result\":\"success\",\"userId\":\"8\",\"token\":\"99\"}");
		serve("demo/QueryPersonalInfo_1", PROFILE);

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.tv_university);
		// The school picker is started for a result, and its intent is captured so the picker can
		// be built from it and its result handed back.
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(RegisterSelectUniversityActivity.class.getName(), pick.intent.getComponent().getClassName());

		RegisterSelectUniversityActivity sel = Robolectric.buildActivity(RegisterSelectUniversityActivity.class, pick.intent).setup().get();
		ListView list = (ListView) sel.findViewById(R.id.lv_university);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("热门大学", text(sel, R.id.tv_title));
		type(sel, R.id.et_search, "测试");
		assertEquals("以下是搜索结果", text(sel, R.id.tv_title));
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(sel.isFinishing());
		// Picking a row finishes the picker with result code 100, and the test delivers that code
		// and the result intent to the register screen itself.
		assertEquals(100, shadowOf(sel).getResultCode());

		shadowOf(reg).receiveResult(pick.intent, 100, shadowOf(sel).getResultIntent());
		assertEquals("测试学院", text(reg, R.id.tv_university));
		type(reg, R.id.et_phone_num, "13800001111");
		type(reg, R.id.et_check_num, "4821");
		click(reg, R.id.btn_register);
		waitUntil(reg::isFinishing);
		Map<String, String> sent = server.last("registForZhide").fields;
		// companyId 10 belongs to 测试学院 in the list served above, which proves that the searched
		// school was sent and not the hot one (companyId 9).
		assertEquals("10", sent.get("companyId"));
		assertEquals("13800001111", sent.get("phone"));
		assertEquals("8", server.last("QueryPersonalInfo_1").fields.get("userid"));
		assertEquals(TabManager.class.getName(), nextStarted(reg));
	}

	@Test
	public void anInviteCodeIsCheckedAndStartsStudy() throws Exception {
		// The reply carries token 99, which is expected to be stored as the long encode in the
		// personal preferences.
		serve("front/user/invitecode", "{\"loginType\":\"ok\",\"userId\":\"8\",\"matchCode\":3,\"token\":\"99\"}");
		serve("demo/QueryPersonalInfo_1", PROFILE);
		RegisterInviteCodeActivity a = Robolectric.buildActivity(RegisterInviteCodeActivity.class,
				new Intent().putExtra("nickname", "小张").putExtra("openid", "op1").putExtra("type", 2)).setup().get();
		assertEquals("小张", text(a, R.id.tv_user_nick_name));

		// Whitespace alone counts as empty, so two spaces must raise the toast.
		type(a, R.id.et_invite_code, "  ");
		click(a, R.id.btn_start);
		assertEquals("邀请码不能为空", toast());

		type(a, R.id.et_invite_code, "K2X9");
		click(a, R.id.btn_start);
		waitUntil(a::isFinishing);
		assertEquals("K2X9", server.last("invitecode").fields.get("invite_code"));
		// The type extra 2 from the starting intent is forwarded as the type field, as a string.
		assertEquals("2", server.last("invitecode").fields.get("type"));
		assertEquals(99L, a.getSharedPreferences("personal", 0).getLong("encode", 0));
		assertEquals(TabManager.class.getName(), nextStarted(a));
	}

	@Test
	public void joiningAClassWithoutThirdPartyLoginShowsTheMatchedTeacherAndClass() throws Exception {
		// verification 1 is expected to be saved through SchoSet, and the reason's teacher and
		// class are spliced into the dialog text checked below.
		serve("front/user/joinSchoolForZhide", "{\"result\":\"success\",\"verification\":1,\"userId\":\"8\","
				+ "\"reason\":{\"teacher\":\"王老师\",\"class\":\"一班\"}}");
		PerfectDataActivity a = Robolectric.buildActivity(PerfectDataActivity.class).setup().get();
		// Joining before a school is chosen must stop at the toast.
		click(a, R.id.btn_join);
		assertEquals("学校不能为空", toast());

		click(a, R.id.layout_school_more);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The picker's result is supplied directly with the name and companyId extras this screen
		// reads, so the picker itself is never built.
		shadowOf(a).receiveResult(pick.intent, 100, new Intent().putExtra("name", "示例大学").putExtra("companyId", 9));
		type(a, R.id.et_student_num, "2023001");
		type(a, R.id.et_name, "张三");
		click(a, R.id.btn_join);
		waitUntil(() -> dialogMessage() != null);
		assertEquals("你已跟“王老师”成功匹配，并加入了“一班”班级。快跟同学们一起玩起来吧！", dialogMessage());
		Map<String, String> sent = server.last("joinSchoolForZhide").fields;
		assertEquals("示例大学", sent.get("schoolName"));
		// Without a third-party login the activity has no openid extra, so openid is sent empty
		// and type is sent as 0.
		assertEquals("", sent.get("openid"));
		assertEquals("0", sent.get("type"));
		assertEquals(1, SchoSet.get(a, "verification", 0));
	}
}
