/*
 * Robolectric tests of ChatActivity2 in which user 7 chats with member 8, who is connected through
 * a Peer, while the stub back end serves the group list and the upload reply. The first test
 * checks what reaches member 8 for text, a face, a shared course and a picture. The second checks
 * history per group, loading older messages and scrolling when a message arrives. The third checks
 * that a chat destroyed by the system leaves no receiver behind and keeps what came in. Each test
 * logs in and opens the hub through hub("7") before opening a chat.
 */
package com.sylefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.chatNew.ChatActivity2;
import com.sylefen.manager.util.StringUtil;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Group chat: what one member sends reaches another, and each group's history is kept. */
public class GroupChatTest extends ChatAppTest {

	@Test
	public void aTextAFaceACourseAndAnImageReachAnotherMember() throws Exception {
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"));
		// Canned reply to the picture upload; the picture message is expected to carry these
		// paths.
		serve("demo/UpLoadForChat", "{\"fileurl\":\"chat/1.jpg\",\"smallimage\":\"chat/1s.jpg\",\"bigimage\":\"chat/1b.jpg\"}");
		hub("7");
		try (Peer li = new Peer(8)) {
			ChatActivity2 chat = open(101, "产品讨论");
			say(chat, "hello 大家好");
			JsonObject got = li.nextContent(3);
			assertEquals("hello 大家好", got.get("msgContent").getAsString());
			assertEquals(101, got.get("groupId").getAsInt());
			// The sender is the user logged in by hub("7").
			assertEquals(7, got.get("sender").getAsInt());

			chat.findViewById(R.id.extraBtn).performClick();
			chat.findViewById(R.id.choseFace).performClick();
			GridView faces = (GridView) dialog().findViewById(R.id.gridView);
			// Face cell 1 goes out as the code [f001], sent as plain message content.
			faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
			chat.findViewById(R.id.ib_send).performClick();
			assertEquals("[f001]", li.nextContent(3).get("msgContent").getAsString());
			// The sender's nick is shown above each message text.
			assertTrue(all((ListView) chat.findViewById(R.id.mainView)).contains("张三\nhello 大家好\n"));

			chat.findViewById(R.id.extraBtn).performClick();
			chat.findViewById(R.id.findCourse).performClick();
			ShadowActivity.IntentForResult course = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(SearchCourseActivity.class.getName(), course.intent.getComponent().getClassName());
			// The result code here is RESULT_CANCELED, yet a course share is expected from the
			// extras alone.
			shadowOf(chat).receiveResult(course.intent, Activity.RESULT_CANCELED, new Intent().putExtra("courseID", "c7")
					.putExtra("courseJsonStr", COURSE));
			got = li.nextContent(3);
			assertEquals(2, got.get("type").getAsInt());
			assertEquals("分享了一个课程", got.get("msgContent").getAsString());
			// The true content arrives URL-encoded twice, so it is decoded twice before the course
			// title can be found.
			assertTrue(StringUtil.decodeUtf8(StringUtil.decodeUtf8(got.get("msgTrueContent").getAsString())).contains("高效会议"));

			sendPicture(chat);
			// The upload runs in the background, so the test waits for the request before checking
			// its fields.
			waitUntil(() -> server.last("demo/UpLoadForChat") != null);
			StubServer.Request upload = server.last("demo/UpLoadForChat");
			assertEquals("1", upload.fields.get("type"));
			assertEquals("jpg", upload.fields.get("suffix"));
			assertTrue(upload.fields.get("file").endsWith(".jpg>"));
			waitIdle();
			got = li.nextContent(3);
			// Type 1 is the picture message, and its true content holds the paths from the upload
			// reply.
			assertEquals(1, got.get("type").getAsInt());
			assertTrue(StringUtil.decodeUtf8(got.get("msgTrueContent").getAsString()).contains("\"smallimage\":\"chat/1s.jpg\""));
			tap(chat.getWindow().getDecorView(), "返回");
		}
	}

	@Test
	public void eachGroupKeepsItsHistoryOlderMessagesLoadOnAskAndANewOneShowsAtTheBottom() throws Exception {
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"), group(102, "销售一组", 8, 1, "7:张三", "8:李四"));
		hub("7");
		try (Peer li = new Peer(8)) {
			// Twelve messages, so a page of ten leaves two older ones behind the load-more row.
			for (int i = 1; i <= 12; i++) {
				li.send(3, 101, text(101, "消息" + i));
			}
			li.send(3, 102, text(102, "别的群"));
			// Waits until the chat server holds 13 messages of type 46, one for each message sent
			// above.
			waitUntil(() -> chatServer.received().stream().filter(m -> m.get("type").getAsInt() == 46).count() == 13);
			waitIdle();

			ChatActivity2 chat = open(101, "产品讨论");
			ListView list = (ListView) chat.findViewById(R.id.mainView);
			String shown = all(list);
			// The first page holds the newest ten, 消息3 to 消息12, under 点击加载更多; 消息1, 消息2 and the
			// other group's message stay hidden.
			assertTrue(shown, shown.startsWith("点击加载更多\n") && shown.contains("消息3\n") && shown.contains("消息12\n"));
			assertFalse(shown, shown.contains("消息2\n") || shown.contains("别的群"));
			// Adapter item 0 is the load-more row, and tapping it adds 消息1 and 消息2 above 消息3.
			list.getAdapter().getView(0, null, list).performClick();
			waitIdle();
			shown = all(list);
			assertTrue(shown, shown.indexOf("消息1\n") < shown.indexOf("消息3\n") && shown.indexOf("消息2\n") > 0);

			li.send(3, 101, text(101, "see you"));
			waitUntil(() -> all(list).contains("see you"));
			// A new arrival scrolls the list so that its last item is visible.
			assertEquals(list.getCount() - 1, list.getLastVisiblePosition());

			say(chat, "我也说一句");
			tap(chat.getWindow().getDecorView(), "返回");
		}
		// A fresh screen reads the stored history, so both the received message and the user's own
		// message are still there after closing.
		ChatActivity2 again = open(101, "产品讨论");
		String shown = all((ListView) again.findViewById(R.id.mainView));
		assertTrue(shown, shown.contains("see you\n") && shown.contains("我也说一句\n"));
		ChatActivity2 other = open(102, "销售一组");
		shown = all((ListView) other.findViewById(R.id.mainView));
		// Group 102 shows only its own message, none of group 101's.
		assertTrue(shown, shown.contains("别的群\n") && !shown.contains("消息"));
		again.finish();
		other.finish();
	}

	@Test
	public void aChatClosedByTheSystemKeepsWhatCameIn() throws Exception {
		groups(group(101, "产品讨论", 8, 1, "7:张三", "8:李四"));
		hub("7");
		// Baseline count of groupmes receivers, compared after the system destroys the chat.
		int listening = receiversFor(ConstValue.PACKAGE_NAME + ".groupmes").size();
		try (Peer li = new Peer(8)) {
			ActivityController<ChatActivity2> chat = Robolectric.buildActivity(ChatActivity2.class,
					new Intent().putExtra("groupId", 101).putExtra("name", "产品讨论")).setup();
			li.send(3, 101, text(101, "还在吗"));
			waitUntil(() -> all((ListView) chat.get().findViewById(R.id.mainView)).contains("还在吗"));
			// Destroyed without finish, as when the system reclaims the screen.
			chat.pause().stop().destroy();
			assertEquals(listening, receiversFor(ConstValue.PACKAGE_NAME + ".groupmes").size());
		}
		ChatActivity2 again = open(101, "产品讨论");
		assertTrue(all((ListView) again.findViewById(R.id.mainView)).contains("还在吗\n"));
		again.finish();
	}

	/** A course as the course search hands it back. */
	private static final String COURSE = "{\"module_content_ID\":\"c7\",\"maintitle\":\"高效会议\",\"subtitle\":\"\","
			+ "\"moduleTag\":\"公开课\",\"abilityTag\":\"沟通\",\"content\":\"会议的开法\",\"time\":\"\",\"extraImgUrl\":\"\","
			+ "\"note_count\":\"0\",\"favo_count\":\"0\",\"module_id\":\"1\",\"module_content_url\":\"\"}";

	private ChatActivity2 open(int groupId, String name) {
		return Robolectric.buildActivity(ChatActivity2.class, new Intent().putExtra("groupId", groupId).putExtra("name", name))
				.setup().get();
	}

	private static void say(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_input)).setText(text);
		chat.findViewById(R.id.ib_send).performClick();
	}

	/** A message of member 8 to the group, as the app writes it. */
	/** A text message as a member's app sends it: its true content URL-encoded. */
	private static String text(int groupId, String text) throws Exception {
		// The text goes in unescaped, so it must contain no quote or backslash; msgContent is raw
		// while msgTrueContent is URL-encoded.
		return "{\"type\":0,\"groupId\":" + groupId + ",\"groupName\":\"\",\"msgContent\":\"" + text + "\",\"msgTrueContent\":\""
				+ URLEncoder.encode(text, "UTF-8") + "\",\"sender\":8,\"senderHeadImgUrl\":\"\",\"senderNick\":\"李四\"}";
	}
}
