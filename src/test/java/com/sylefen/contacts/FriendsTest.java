/*
 * Tests the contacts flow against a stub server: the friend list with its letter index, searching
 * for a user and sending a friend request, and agreeing to or refusing a pending request. Each
 * test logs in as user 7 through the inherited helpers and registers the replies it needs before
 * it builds an activity. Robolectric does not run a started activity, so the tests read the
 * started intent and build the next screen from it. Friend requests travel as a JSON `infocontent`
 * field whose `type` is 0 for a request, 2 for agreeing and 1 for refusing.
 */
package com.sylefen.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.account.AccountTest;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.contact.AddFriendAvtivity;
import com.sylefen.manager.contact.AddFriendUserInfoActivity;
import com.sylefen.manager.contact.AddInfoActivity;
import com.sylefen.manager.contact.ContactActivity;
import com.sylefen.manager.util.CheckNewMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FriendsTest extends AccountTest {

	/**
	 * Four friends served as the buddy list: user 3's nick has a space in it, and users 5 and 6
	 * both start with W, so the index shows three headers for four rows.
	 */
	private static final String FRIENDS = "[{\"account\":3,\"nick\":\"安 琪\",\"headimg_url\":\"\"},"
			+ "{\"account\":4,\"nick\":\"Bob\",\"headimg_url\":\"\"},"
			+ "{\"account\":5,\"nick\":\"王明\",\"headimg_url\":\"\"},"
			+ "{\"account\":6,\"nick\":\"吴芳\",\"headimg_url\":\"\"}]";

	@Test
	public void friendListIsIndexedByFirstLetterAndARowOpensTheFriendsPageWithoutAddFriend() throws Exception {
		// User 7 is both the requester of the list and, in the next test, the id that must be
		// refused as "self".
		loginAs("7");
		serve("demo/QueryBuddyList.action", FRIENDS);
		ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lvContact);
		// The adapter is only set once the list reply has been parsed, so later row lookups wait
		// for it.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("7", server.last("QueryBuddyList.action").fields.get("user.userid"));

		// Rows 0 to 2 each start a new letter (A, B, W), so each shows its header.
		assertEquals("A", catalog(list, 0));
		assertEquals("B", catalog(list, 1));
		assertEquals("W", catalog(list, 2));
		// Row 3 is the second W friend, so its header is hidden and `catalog` returns null.
		assertNull(catalog(list, 3));
		// The nick is served as "安 琪" but found as "安琪", so the row shows it with its space
		// removed.
		assertNotNull(find(list, "安琪"));

		// Touching W on the index bar shows the letter and brings the first W friend to the top.
		View sideBar = a.findViewById(R.id.sideBar);
		// 22.5/26 of the height is the middle of the 23rd of 26 equal bands, which is W in A to Z;
		// touching it must select row 2, the first W friend.
		float y = sideBar.getHeight() * (22.5f / 26);
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		waitIdle();
		assertEquals(2, list.getSelectedItemPosition());

		// Tapping row "王明" must open that friend's page for user id 5.
		tap(list, "王明");
		Intent friend = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("5", friend.getStringExtra("userID"));
		assertEquals("no", friend.getStringExtra("needADDBtn"));
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, friend).setup().get();
		assertNull(find(page.getWindow().getDecorView(), "加好友"));
	}

	@Test
	public void theMenuFindsAUserByNameAndSendsAFriendRequest() throws Exception {
		loginAs("7");
		serve("demo/QueryBuddyList.action", FRIENDS);
		// The search result mixes a stranger (9), an existing friend (5, also in FRIENDS) and the
		// logged-in user (7), so each refusal rule is hit once.
		serve("demo/QueryUserForUsername.action", "[{\"account\":9,\"headimg_url\":\"\",\"nick\":\"张三\"},"
				+ "{\"account\":5,\"headimg_url\":\"\",\"nick\":\"王明\"},"
				+ "{\"account\":7,\"headimg_url\":\"\",\"nick\":\"我自己\"}]");
		serve("demo/SaveDC_AddFriendInfo.action", "ok");
		ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
		waitUntil(() -> ((ListView) c.findViewById(R.id.lvContact)).getAdapter() != null);
		click(c, R.id.showHead);
		dialog().findViewById(R.id.findFriend).performClick();
		assertEquals(AddFriendAvtivity.class.getName(), nextStarted(c));

		// Built separately because the click in `ContactActivity` only records the intent.
		AddFriendAvtivity a = Robolectric.buildActivity(AddFriendAvtivity.class).setup().get();
		// Searching with an empty name is refused by a toast before any request is sent.
		tap(a, "查找");
		assertEquals("不能为空", toast());
		type(a, R.id.input_name, "张");
		tap(a, "查找");
		ListView found = (ListView) a.findViewById(R.id.friend_list);
		waitUntil(() -> find(found, "张三") != null);
		assertEquals("张", server.last("QueryUserForUsername.action").fields.get("user.name"));

		add(found, "我自己");
		assertEquals("不能添加自己！", toast());
		add(found, "王明");
		assertEquals("你已经添加了此好友,不用重复添加！", toast());
		assertNull(server.last("SaveDC_AddFriendInfo.action"));
		// Only the stranger's add sends a request: type 0, from 7 to 9.
		add(found, "张三");
		waitUntil(() -> dialogMessage() != null);
		assertEquals("请求已发送成功，等待对方答复！", dialogMessage());
		JSONObject request = new JSONObject(server.last("SaveDC_AddFriendInfo.action").fields.get("infocontent"));
		assertEquals(0, request.getInt("type"));
		assertEquals(7, request.getInt("senderId"));
		assertEquals(9, request.getInt("receiveId"));
	}

	@Test
	public void aFriendRequestIsAgreedToOrRefusedWithAReason() throws Exception {
		loginAs("7");
		// Two pending requests addressed to user 7, from users 9 and 10; the time strings let the
		// detail page know which request it answers.
		serve("demo/QueryDC_AddFriendInfo.action", "[" + request(9, "张三", "1714550400000") + ","
				+ request(10, "李四", "1714550500000") + "]");
		// The shared PROFILE reply gets an `integralname` field inserted in front of its `lvl`
		// key, for the detail page to read.
		serve("demo/QueryPersonalInfo_1", PROFILE.replace("\"lvl\"", "\"integralname\":\"学徒\",\"lvl\""));
		serve("demo/SaveDC_AddFriendInfo.action", "ok");
		// The check counts pending requests into the static `newAddFriendInfo`, which the agree
		// and refuse steps then lower by one each: 2, then 1, then 0.
		new CheckNewMsg(app()).CheckAddFriendInfo();
		waitUntil(() -> CheckNewMsg.newAddFriendInfo == 2);

		AddInfoActivity info = Robolectric.buildActivity(AddInfoActivity.class).setup().get();
		ListView requests = (ListView) info.findViewById(R.id.listView);
		assertNotNull(find(requests, "申请加你为好友"));
		tap(requests, "张三");
		Intent open = shadowOf(info).getNextStartedActivity();
		assertEquals(AddFriendUserInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("9", open.getStringExtra("userID"));

		// The name, company and integral shown come from the profile reply for user 9.
		AddFriendUserInfoActivity u = Robolectric.buildActivity(AddFriendUserInfoActivity.class, open).setup().get();
		waitUntil(() -> text(u, R.id.username).equals("张三"));
		assertEquals("示例公司", text(u, R.id.company));
		assertEquals("积分180", text(u, R.id.user_integral));
		// Agreeing sends type 2 to the requester without asking for a reason.
		tap(u, "同意");
		waitUntil(() -> "消息发送成功！".equals(dialogMessage()));
		JSONObject agreed = new JSONObject(server.last("SaveDC_AddFriendInfo.action").fields.get("infocontent"));
		assertEquals(2, agreed.getInt("type"));
		assertEquals(9, agreed.getInt("receiveId"));
		assertEquals(1, CheckNewMsg.newAddFriendInfo);

		// The second page is built by hand with the user id and time of request 10, as the list
		// would pass them.
		AddFriendUserInfoActivity r = Robolectric.buildActivity(AddFriendUserInfoActivity.class,
				new Intent().putExtra("userID", "10").putExtra("time", "1714550500000")).setup().get();
		waitIdle();
		tap(r, "拒绝");
		// Confirming the refuse dialog with an empty reason is refused by a toast and sends
		// nothing.
		dialog().findViewById(R.id.ok).performClick();
		assertEquals("内容不能为空", toast());
		((EditText) dialog().findViewById(R.id.msg_text)).setText("不认识");
		dialog().findViewById(R.id.ok).performClick();
		waitIdle();
		// A refusal with a reason sends type 1 with the text as `msgContent` and closes the page.
		assertTrue(r.isFinishing());
		JSONObject refused = new JSONObject(server.last("SaveDC_AddFriendInfo.action").fields.get("infocontent"));
		assertEquals(1, refused.getInt("type"));
		assertEquals(10, refused.getInt("receiveId"));
		assertEquals("不认识", refused.getString("msgContent"));
		assertEquals(0, CheckNewMsg.newAddFriendInfo);
		// the closed page shows no dialog for the reply
		assertFalse(dialog().isShowing());
	}

	/**
	 * Builds one pending request of type 0 from `senderId` to user 7, with an empty message;
	 * `time` is kept as a string in the JSON.
	 */
	private static String request(int senderId, String name, String time) {
		return "{\"type\":0,\"time\":\"" + time + "\",\"senderHeadimgUrl\":\"\",\"senderId\":" + senderId
				+ ",\"senderName\":\"" + name + "\",\"receiveId\":7,\"msgContent\":\"\"}";
	}

	/** Taps the add button of the search result named NAME. */
	private static void add(ListView results, String name) {
		((View) find(results, name).getParent()).findViewById(R.id.add).performClick();
	}

	/** The index letter shown over ROW, or null when the row has none. */
	private static String catalog(ListView list, int row) {
		// `getChildAt` counts from the first visible row, so the adapter position is shifted by
		// `getFirstVisiblePosition`; a row scrolled out of view has no child here.
		TextView tv = (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.contactitem_catalog);
		// A hidden header counts as no letter, which is how a row that shares its predecessor's
		// letter is told apart.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}
}
