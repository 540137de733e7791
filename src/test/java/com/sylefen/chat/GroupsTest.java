/*
 * Robolectric tests of the group screens, with user 7 logged in through hub("7") and the stub back
 * end answering group, friend and member requests. The first test follows creating a group from
 * the hub menu through the friend picker and the create screen with a photo, and checks the fields
 * sent and the new entry on the hub. The second follows the group info screen: a removal that
 * fails and then succeeds, adding a friend, and dissolving the group, which closes the open chat.
 * The third checks that an info screen destroyed by the system leaves no receiver registered.
 */
package com.sylefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.chatNew.ChatActivity2;
import com.sylefen.manager.chatNew.GroupCreatInfoActivity;
import com.sylefen.manager.chatNew.GroupInfoActivity;
import com.sylefen.manager.chatNew.MainChatNewActivity;
import com.sylefen.manager.chatNew.SelectToChatActivity;
import com.sylefen.manager.chatNew.SelectToChatActivityForFix;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Creating a group, its members, and dissolving it. */
public class GroupsTest extends ChatAppTest {

	@Test
	public void aGroupIsCreatedWithPickedFriendsAndAPhotoAndThenListed() throws Exception {
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"));
		// Two friends; the picker is expected to show 李四, then the letter W and 王五.
		friends("8:李四:L", "9:王五:W");
		serve("demo/CreateGroupForChat", "{\"fileurl\":\"group/104.jpg\",\"bigimage\":\"\",\"smallimage\":\"\"}");
		MainChatNewActivity hub = hub("7");
		tap(page(hub, 0), "＋ 创建群组");
		Intent select = nextStarted();
		assertEquals(SelectToChatActivity.class.getName(), select.getComponent().getClassName());
		Activity people = Robolectric.buildActivity(SelectToChatActivity.class, select).setup().get();
		ListView buddies = (ListView) people.findViewById(R.id.buddy_list);
		waitUntil(() -> buddies.getAdapter() != null);
		assertEquals("李四\nW\n王五\n", texts(buddies));
		// Row 0 is 李四, the only friend picked.
		row(buddies, 0).findViewById(R.id.buddy_select).performClick();
		tap(people.getWindow().getDecorView(), "确定");
		ShadowActivity.IntentForResult create = shadowOf(people).getNextStartedActivityForResult();

		GroupCreatInfoActivity info = Robolectric.buildActivity(GroupCreatInfoActivity.class, create.intent).setup().get();
		// The grid lists the creator first, then the picked friend, then the 添加 and 删除 cells.
		assertEquals("张三\n李四\n添加\n删除\n", texts(info.findViewById(R.id.gridview)));
		info.findViewById(R.id.setGroupHeadImg).performClick();
		dialog().findViewById(R.id.choosepic).performClick();
		// First result: the gallery pick; a second started screen follows whose result the screen
		// reads from SCHO_TEMP.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/7")));
		// The photo file is written before the second result is delivered, because the screen
		// reads pick_photo.jpg on that result.
		try (FileOutputStream o = new FileOutputStream(new File(ConstValue.SCHO_TEMP, "pick_photo.jpg"))) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertNotNull(((ImageView) info.findViewById(R.id.group_img)).getDrawable());
		((EditText) info.findViewById(R.id.goupName)).setText("新项目组");
		((EditText) info.findViewById(R.id.goupInfo)).setText("新项目的讨论");
		// the back end puts the new group where the chat server finds it
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"), group(104, "新项目组", 7, 1, "7:张三", "8:李四"));
		info.findViewById(R.id.creatGroup).performClick();
		waitUntil(() -> "创建群组成功！".equals(toast()));
		StubServer.Request sent = server.last("demo/CreateGroupForChat");
		assertEquals("7", sent.fields.get("creater"));
		assertEquals("新项目组", sent.fields.get("groupName"));
		assertEquals("新项目的讨论", sent.fields.get("groupInfo"));
		assertEquals("1", sent.fields.get("ispublic"));
		assertTrue(sent.fields.get("groupList"), sent.fields.get("groupList").contains("\"userid\":8"));
		// The stub records the uploaded photo by file name.
		assertEquals("<file:pick_photo.jpg>", sent.fields.get("file"));
		// Creating closes both the create screen and the friend picker.
		assertTrue(info.isFinishing() && people.isFinishing());
		// The hub reloads its groups and finds 104 in the list set above.
		waitUntil(() -> texts(page(hub, 0)).contains("新项目组"));
	}

	@Test
	public void theCreatorSeesTheMembersRemovesOneAddsAFriendAndDissolvesTheGroup() throws Exception {
		// The third argument is 7 here, the logged-in user, where the other tests use 8.
		groups(group(101, "产品讨论", 7, 1, "7:张三", "8:李四"));
		friends("8:李四:L", "9:王五:W");
		// Adding members is served; deleting is not yet, so the first removal fails.
		serve("demo/SaveUserForGroup.action", "1");
		MainChatNewActivity hub = hub("7");
		ChatActivity2 chat = Robolectric.buildActivity(ChatActivity2.class,
				new Intent().putExtra("groupId", 101).putExtra("name", "产品讨论")).setup().get();
		tap(chat.getWindow().getDecorView(), "群资料");
		ShadowActivity.IntentForResult detail = shadowOf(chat).getNextStartedActivityForResult();
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, detail.intent).setup().get();
		GridView grid = (GridView) info.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals("张三\n李四\n添加\n删除\n", texts(grid));
		assertEquals("产品讨论", ((EditText) info.findViewById(R.id.goupName)).getText().toString());
		assertEquals("产品讨论的简介", ((EditText) info.findViewById(R.id.goupInfo)).getText().toString());

		// A removal that the server does not confirm lets go of the screen and keeps the member.
		row(grid, 3).performClick();
		// Row 3 is the 删除 cell, which is tapped first; row 1 is 李四, whose delete mark is then
		// tapped.
		row(grid, 1).findViewById(R.id.deleteImage).performClick();
		waitUntil(() -> "删除失败！".equals(toast()));
		assertFalse(dialog().isShowing());
		assertTrue(texts(grid).contains("李四"));
		serve("demo/DeleteUserForGroup.action", "1");
		// Now served, so the same removal goes through.
		row(grid, 1).findViewById(R.id.deleteImage).performClick();
		waitUntil(() -> !texts(grid).contains("李四"));
		StubServer.Request deleted = server.last("demo/DeleteUserForGroup.action");
		assertEquals("101", deleted.fields.get("group.id"));
		assertEquals("8", deleted.fields.get("group.userlist"));

		// With 李四 gone the grid is 张三, 添加, 删除, so row 1 is now 添加.
		row(grid, 1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		Activity friends = Robolectric.buildActivity(SelectToChatActivityForFix.class, pick.intent).setup().get();
		ListView buddies = (ListView) friends.findViewById(R.id.buddy_list);
		waitUntil(() -> buddies.getAdapter() != null);
		// Row 1 of the picker is 王五, since row 0 is 李四 again.
		row(buddies, 1).findViewById(R.id.buddy_select).performClick();
		tap(friends.getWindow().getDecorView(), "确定");
		// Robolectric does not deliver results between screens, so the picker's result is handed
		// to the info screen here.
		shadowOf(info).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		waitUntil(() -> texts(grid).contains("王五"));
		StubServer.Request added = server.last("demo/SaveUserForGroup.action");
		// Member ids are sent with a trailing comma, so one pick gives "9,".
		assertEquals("9,", added.fields.get("group.userlist"));
		assertEquals("add", added.fields.get("action"));

		tap(info.getWindow().getDecorView(), "解散该群");
		dialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("解散群组成功！", toast());
		// Waits for the chat server to record a message of type 26 before checking the group list.
		waitUntil(() -> chatServer.last(26) != null);
		assertFalse(groupsNow().contains("产品讨论"));
		// The info screen's result, handed to the chat, makes the chat for the dissolved group
		// finish.
		shadowOf(chat).receiveResult(detail.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(chat.isFinishing());
		waitUntil(() -> !texts(page(hub, 0)).contains("产品讨论"));
	}

	@Test
	public void aGroupInfoScreenClosedByTheSystemStopsListening() throws Exception {
		groups(group(101, "产品讨论", 7, 1, "7:张三", "8:李四"));
		hub("7");
		// Baseline count of getGroupInfoResult receivers before the info screen opens.
		int listening = receiversFor(ConstValue.PACKAGE_NAME + ".getGroupInfoResult").size();
		ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
				new Intent().putExtra("groupId", 101)).setup();
		waitUntil(() -> ((GridView) info.get().findViewById(R.id.gridview)).getAdapter() != null);
		// Destroyed without finish, as when the system reclaims the screen.
		info.pause().stop().destroy();
		assertEquals(listening, receiversFor(ConstValue.PACKAGE_NAME + ".getGroupInfoResult").size());
	}
}
