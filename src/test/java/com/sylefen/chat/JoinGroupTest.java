/*
 * Runs the join flow from both sides over Peer connections. As requester 7, the user opens a
 * public group from the hub and asks to join. The user also searches groups by name from the menu,
 * then receives a refusal that raises the hub's badge and is listed in ChatSysInfo. As creator 7,
 * the user gets a request from peer 9, the requester's profile is fetched from the stub server,
 * and agreeing answers the peer and adds 9 to the stored groups.
 */
package com.sylefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.chatNew.AddGroupUserInfoActivity;
import com.sylefen.manager.chatNew.ChatSysInfo;
import com.sylefen.manager.chatNew.GroupInfoAddActivity;
import com.sylefen.manager.chatNew.MainChatNewActivity;
import com.sylefen.manager.chatNew.SearchFriendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Joining a public group: the request goes to the group's creator, whose answer comes back. */
public class JoinGroupTest extends ChatAppTest {

	@Test
	public void aPublicGroupIsFoundAndAskedForAndTheRefusalIsShown() throws Exception {
		// Both groups name 8 third, and the join requests for 102 arrive at Peer(8).
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"), group(102, "销售一组", 8, 1, "8:李四"));
		MainChatNewActivity hub = hub("7");
		try (Peer li = new Peer(8)) {
			// Row 1 of the public page is 102, the second group listed there.
			row((ListView) page(hub, 1), 1).performClick();
			Intent preview = nextStarted();
			assertEquals(GroupInfoAddActivity.class.getName(), preview.getComponent().getClassName());
			Activity group = Robolectric.buildActivity(GroupInfoAddActivity.class, preview).setup().get();
			String shown = texts(group.getWindow().getDecorView());
			assertTrue(shown, shown.contains("销售一组\n1/100\n创建时间：2015-01-01\n销售一组的简介\n"));
			tap(group.getWindow().getDecorView(), "申请加入");
			// Requests are read with code 20, the same code peer 9 uses later to send one to
			// creator 7; they carry the group and the requester's account and nick.
			JsonObject asked = li.nextContent(20);
			assertEquals(102, asked.get("GroupId").getAsInt());
			assertEquals(7, asked.get("account").getAsInt());
			assertEquals("张三", asked.get("nick").getAsString());

			tap(hub.getWindow().getDecorView(), "菜单");
			dialog().findViewById(R.id.FindFrend).performClick();
			Activity search = Robolectric.buildActivity(SearchFriendActivity.class, nextStarted()).setup().get();
			ListView found = (ListView) search.findViewById(R.id.friend_list);
			// find only types the name and taps; the results load asynchronously, hence the waits
			// after each call.
			find(search, "产品");
			waitUntil(() -> found.getAdapter() != null);
			assertEquals("产品讨论\n申请加入\n", texts(found));
			row(found, 0).findViewById(R.id.add).performClick();
			// 7 is already a member of 101, so the add is refused with this toast.
			assertEquals("你已经加入了此群，不用重复添加！", toast());
			find(search, "没有的群");
			waitUntil(() -> "没有找到此群！".equals(toast()));
			find(search, "销售");
			waitUntil(() -> texts(found).startsWith("销售一组"));
			row(found, 0).findViewById(R.id.add).performClick();
			// Asking from the search page sends a second request for 102, like the one from the
			// preview page.
			assertEquals(102, li.nextContent(20).get("GroupId").getAsInt());

			// The refusal comes back under code 21, addressed to 7, with the reason the info page
			// shows.
			li.send(21, 7, "{\"result\":\"no\",\"reason\":\"人满了\",\"GroupId\":102}");
			TextView badge = (TextView) hub.findViewById(R.id.new_info);
			waitUntil(() -> badge.isShown());
			assertEquals("1", badge.getText().toString());
		}
		tap(hub.getWindow().getDecorView(), "菜单");
		assertEquals("1", ((TextView) dialog().findViewById(R.id.info_new)).getText().toString());
		dialog().findViewById(R.id.addCheckInfo).performClick();
		ActivityController<ChatSysInfo> info = Robolectric.buildActivity(ChatSysInfo.class, nextStarted()).setup();
		String shown = texts(info.get().findViewById(R.id.listView));
		assertTrue(shown, shown.startsWith("销售一组\n") && shown.contains("拒绝原因：人满了\n已拒绝\n"));
		// Leaving the info page hides the hub's badge once the main looper is idle.
		tap(info.get().getWindow().getDecorView(), "返回");
		waitIdle();
		assertTrue(!badge(hub).isShown());
	}

	@Test
	public void theCreatorSeesTheRequesterAndAgrees() throws Exception {
		// Here 7 is both the creator and the only member, so peer 9's request is addressed to 7.
		groups(group(101, "产品讨论", 7, 1, "7:张三"));
		serve("demo/QueryPersonalInfo_1", "{\"name\":\"王五\",\"sex\":\"男\",\"company\":\"示例公司\",\"headurl\":\"\","
				+ "\"signatrue\":\"多学习\",\"integralname\":\"新手\",\"lvl\":\"2\",\"integral\":\"150\",\"criterion\":\"100\","
				+ "\"nextcriterion\":\"200\"}");
		MainChatNewActivity hub = hub("7");
		try (Peer wang = new Peer(9)) {
			wang.send(20, 7, "{\"GroupId\":101,\"GroupName\":\"产品讨论\",\"headimg_url\":\"\",\"account\":9,\"nick\":\"王五\"}");
			waitUntil(() -> badge(hub).isShown());
			// Built without an intent, the info page still lists the request the hub received.
			ActivityController<ChatSysInfo> info = Robolectric.buildActivity(ChatSysInfo.class).setup();
			ListView list = (ListView) info.get().findViewById(R.id.listView);
			assertTrue(texts(list), texts(list).startsWith("王五\n") && texts(list).contains("申请加入“产品讨论”\n待处理\n"));
			row(list, 0).performClick();
			Intent requester = nextStarted();
			assertEquals(AddGroupUserInfoActivity.class.getName(), requester.getComponent().getClassName());
			Activity user = Robolectric.buildActivity(AddGroupUserInfoActivity.class, requester).setup().get();
			waitUntil(() -> ((TextView) user.findViewById(R.id.username)).length() > 0);
			// the requester's id comes first; SendService adds the user's own after it
			String asked = server.last("demo/QueryPersonalInfo_1").body;
			assertTrue(asked, asked.startsWith("userid=9&"));
			String shown = texts(user.getWindow().getDecorView());
			assertTrue(shown, shown.contains("王五\n示例公司\n") && shown.contains("多学习"));

			tap(user.getWindow().getDecorView(), "同意");
			JsonObject answer = wang.nextContent(22);
			assertEquals("产品讨论", answer.get("GroupName").getAsString());
			// Agreeing adds 9 with its nick to the stored groups, besides answering under code 22.
			assertTrue(groupsNow(), groupsNow().contains("{\"account\":9,\"nick\":\"王五\""));
			// Pausing and resuming reloads the list, which then shows the request as agreed.
			info.pause().resume();
			assertTrue(texts(list).contains("申请加入“产品讨论”\n已同意\n"));
		}
	}

	private static TextView badge(Activity hub) {
		return (TextView) hub.findViewById(R.id.new_info);
	}

	private static void find(Activity search, String name) {
		((EditText) search.findViewById(R.id.input_name)).setText(name);
		tap(search.getWindow().getDecorView(), "查找");
	}
}
