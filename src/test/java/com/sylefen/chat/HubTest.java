/*
 * Robolectric tests of MainChatNewActivity for user 7. The first checks which groups each page
 * lists, that a message from member 8 marks its group's row, and that tapping a row opens
 * ChatActivity2 for that group. The second checks that a hub destroyed by the system, not
 * finished, unregisters its addGroupRequest and groupmes receivers.
 */
package com.sylefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.chatNew.ChatActivity2;
import com.sylefen.manager.chatNew.MainChatNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The chat hub: the user's groups and the public groups, kept up to date by new messages. */
public class HubTest extends ChatAppTest {

	@Test
	public void showsMyGroupsAndThePublicOnesAndMarksANewMessage() throws Exception {
		// 101 has user 7 as a member; 102 has 8 alone; 103 has 0 as its fourth argument and must
		// not appear on the public page.
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"), group(102, "销售一组", 8, 1, "8:李四"),
				group(103, "内部小组", 8, 0, "8:李四"));
		MainChatNewActivity hub = hub("7");
		String mine = texts(page(hub, 0));
		// Each row shows the group's member count before "/100", so 101 shows 2.
		assertTrue(mine, mine.contains("产品讨论\n2/100\n") && mine.contains("创建群组"));
		assertFalse(mine, mine.contains("销售一组"));
		String open = texts(page(hub, 1));
		assertTrue(open, open.contains("产品讨论\n") && open.contains("销售一组\n1/100\n创建时间：2015-01-01\n销售一组的简介"));
		assertFalse(open, open.contains("内部小组"));

		try (Peer li = new Peer(8)) {
			li.send(3, 101, "{\"type\":0,\"groupId\":101,\"groupName\":\"产品讨论\",\"msgContent\":\"开会了\","
					+ "\"msgTrueContent\":\"开会了\",\"sender\":8,\"senderHeadImgUrl\":\"\",\"senderNick\":\"李四\"}");
			waitUntil(() -> texts(page(hub, 0)).contains("开会了"));
		}
		ListView list = (ListView) page(hub, 0);
		String row = texts(row(list, 0));
		// The marked row reads name, member count, an unread count of 1, then the latest text.
		assertTrue(row, row.startsWith("产品讨论\n2/100\n1\n") && row.contains("开会了"));
		row(list, 0).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity2.class.getName(), chat.getComponent().getClassName());
		assertEquals(101, chat.getIntExtra("groupId", 0));
	}

	@Test
	public void aHubClosedByTheSystemStopsListening() throws Exception {
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"));
		loginAs("7");
		int requests = receiversFor(ConstValue.PACKAGE_NAME + ".addGroupRequest").size();
		int messages = receiversFor(ConstValue.PACKAGE_NAME + ".groupmes").size();
		// Built without hub(), so the baseline counts above are taken before this screen registers
		// anything.
		ActivityController<MainChatNewActivity> hub = Robolectric.buildActivity(MainChatNewActivity.class).setup();
		waitUntil(() -> ((ListView) page(hub.get(), 0)).getAdapter() != null);
		waitIdle();
		hub.pause().stop().destroy();
		assertEquals(requests, receiversFor(ConstValue.PACKAGE_NAME + ".addGroupRequest").size());
		assertEquals(messages, receiversFor(ConstValue.PACKAGE_NAME + ".groupmes").size());
	}
}
