/*
 * Tests the login flow: the chooser's two entries and its close broadcast, logging in with an SMS
 * code, the phone-number checks, picking a channel after login, and the HTTP codes that end a
 * session. Each test serves the replies it needs and drives the activity through its views. It
 * then checks what reached the back end and what the app stored or started. smsPdu builds the raw
 * SMS that the code-filling test broadcasts.
 */
package com.sylefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.ChooseLoginActivity;
import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.LoginActivity;
import com.sylefen.manager.activity.LoginOrRegisterActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.RequestLoginActivity;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.util.SchoSet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AccountTest {

	@Test
	public void chooserOpensLoginAndTheRegisterOfTheRawCfgAndClosesOnBroadcast() {
		LoginOrRegisterActivity a = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		click(a, R.id.rl_login);
		assertEquals(LoginActivity.class.getName(), nextStarted(a));
		click(a, R.id.rl_register);
		assertEquals(RequestLoginActivity.class.getName(), nextStarted(a));

		// The finish broadcast's action is the package name plus .finishActivity; the chooser must
		// be finishing once the looper has delivered it.
		a.sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".finishActivity"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void smsCodeLoginAsksForACodeFillsItFromTheSmsAndOpensTheTabs() throws Exception {
		// Both checks on the number reply ok so the code request goes through. The login reply
		// carries the userid and matchcode the app keeps.
		serve("demo/IsHavingForUser.action", "ok");
		serve("demo/GetCheckNum.action", "ok");
		serve("demo/LoginCheckNum.action", "{\"logintyle\":\"ok\",\"userid\":\"7\",\"matchcode\":\"3\"}");
		serve("demo/QueryPersonalInfo_1", PROFILE);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

		type(a, R.id.et_user_name, "13800001111");
		click(a, R.id.btn_check_num);
		// Waits for the code request, then checks that the existence check carried the typed
		// number and that the code request was of login type.
		waitUntil(() -> server.last("GetCheckNum.action") != null);
		assertEquals("13800001111", server.last("IsHavingForUser.action").fields.get("user.username"));
		assertEquals("login", server.last("GetCheckNum.action").fields.get("type"));
		// After sending, the button shows a countdown; only its prefix is checked because the
		// seconds change.
		assertTrue(text(a, R.id.btn_check_num).startsWith("已发送短信("));

		// Robolectric delivers this like an incoming SMS; the app's receiver reads the pdus extra
		// and puts the digits from the body into the code field.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { smsPdu("您的验证码是4821，请勿告诉他人【思酷】") });
		a.sendBroadcast(sms);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("4821", text(a, R.id.et_check_num));

		click(a, R.id.btn_login);
		// Login finishes the activity. The fields sent show the code path (nopassword yes). userID
		// 7 comes from the LoginCheckNum reply and companyID 31 from PROFILE.
		waitUntil(a::isFinishing);
		Map<String, String> sent = server.last("LoginCheckNum.action").fields;
		assertEquals("yes", sent.get("nopassword"));
		assertEquals("4821", sent.get("checkNum"));
		assertEquals(TabManager.class.getName(), nextStarted(a));
		assertEquals("7", SchoSet.get(a, "userID", ""));
		assertEquals("31", SchoSet.get(a, "companyID", ""));
	}

	@Test
	public void anEmptyOrMalformedPhoneNumberIsRefusedBeforeSending() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Two invalid inputs are tried, an empty number and a malformed one. Each is refused with
		// its own toast and sends no request.
		type(a, R.id.et_user_name, "");
		click(a, R.id.btn_check_num);
		assertEquals("请输入手机号码！", toast());
		type(a, R.id.et_user_name, "2380000111");
		click(a, R.id.btn_check_num);
		assertEquals("请输入有效的手机号！", toast());
		// Idles so that any queued request would have reached the server before the null check.
		waitIdle();
		assertNull(server.last("IsHavingForUser.action"));
	}

	@Test
	public void pickingAChannelSetsItsIdAndTokenLoadsTheProfileAndOpensTheTabs() throws Exception {
		// The stored xsb_token 55 is expected to end up as the long encode in the personal
		// preferences once the market channel is picked.
		loginAs("7");
		SchoSet.set(app(), "xsb_token", "55");
		serve("demo/QueryPersonalInfo_1", PROFILE);
		ChooseLoginActivity a = Robolectric.buildActivity(ChooseLoginActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.manager_view).getVisibility());

		click(a, R.id.market_view);
		waitUntil(() -> server.last("QueryPersonalInfo_1") != null);
		waitIdle();
		// Picking market sets the static CHANNEL_ID to 1 and sends the same value as channelid.
		assertEquals("1", ConstValue.CHANNEL_ID);
		assertEquals("1", server.last("QueryPersonalInfo_1").fields.get("channelid"));
		SharedPreferences p = a.getSharedPreferences("personal", Context.MODE_PRIVATE);
		assertEquals(55L, p.getLong("encode", 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.v4).getVisibility());
		assertEquals(TabManager.class.getName(), nextStarted(a));
	}

	@Test
	public void switchingChannelSendsTheNewChannelsToken() throws Exception {
		loginAs("7");
		SchoSet.set(app(), "jlh_token", "17593836503040");
		SchoSet.set(app(), "xsb_token", "1111");
		serve("demo/QueryPersonalInfo_1", PROFILE);
		ChooseLoginActivity a = Robolectric.buildActivity(ChooseLoginActivity.class).setup().get();
		click(a, R.id.manager_view);
		waitUntil(() -> server.last("QueryPersonalInfo_1") != null);
		waitIdle();
		// Clearing drops the first request, so the wait below sees only the one sent after
		// switching.
		server.clear();
		click(a, R.id.market_view);
		waitUntil(() -> server.last("QueryPersonalInfo_1") != null);
		// The header carries the token stored under xsb_token for the market channel, not the
		// jlh_token used for manager.
		assertEquals("1111", server.last("QueryPersonalInfo_1").headers.get("X-auth-token"));
	}

	@Test
	public void http801EndsTheLoginAnd811ReportsTheAccountOverdue() throws Exception {
		loginAs("7");
		// An empty reply with a .status file next to it; the test expects that file to set the
		// HTTP code the back end answers with.
		serve("demo/QueryPersonalInfo_1", "");
		serve("demo/QueryPersonalInfo_1.status", "801");
		Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userID", "9")).setup();
		// peek leaves the intent queued so that nextStarted below can take it.
		waitUntil(() -> shadowOf((android.app.Application) app()).peekNextStartedActivity() != null);
		Intent relogin = nextStarted();
		assertEquals(GuideActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals("relogin", relogin.getStringExtra("flag"));
		// Code 801 clears the stored user id, returns to GuideActivity with flag relogin, and
		// shows the expired-login toast.
		assertEquals("", SchoSet.get(app(), "userID", ""));
		assertEquals("登录已失效，请重新登录", toast());

		// Logs in again because the 801 path cleared the user. Only the status file is rewritten,
		// so the same empty reply now comes with 811.
		loginAs("7");
		serve("demo/QueryPersonalInfo_1.status", "811");
		Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userID", "9")).setup();
		waitUntil(() -> shadowOf((android.app.Application) app()).peekNextStartedActivity() != null);
		assertEquals(GuideActivity.class.getName(),
				nextStarted().getComponent().getClassName());
		assertEquals("您的账号已过期，请充值后重新登录", toast());
	}

	/** An SMS-DELIVER PDU in UCS-2 carrying TEXT. */
	static byte[] smsPdu(String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x00); // no service centre
		o.write(0x04); // SMS-DELIVER
		o.write(0x0B); // sender: 11 digits
		o.write(0x81);
		o.writeBytes(new byte[] { 0x01, 0x69, 0x00, 0x00, 0x00, (byte) 0xF0 });
		o.write(0x00); // protocol
		o.write(0x08); // UCS-2
		o.writeBytes(new byte[] { 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00 });
		// UTF-16BE matches UCS-2 for these characters, and with data coding 0x08 the length byte
		// counts octets, two per character. write keeps only the low byte, so the text must stay
		// under 256 octets.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		o.write(ud.length);
		o.writeBytes(ud);
		return o.toByteArray();
	}
}
