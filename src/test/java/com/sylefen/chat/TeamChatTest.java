/*
 * Drives ChatWithSchoActivity, opened from the hub's team row, against peer 9 in group 839. A
 * typed text reaches the peer under code 35. A picture first shows locally with a spinner; after
 * the stub upload it is sent as a type 1 message and the spinner goes. The peer's replies under
 * code 35 appear as bubbles, and a new activity still shows them after the chat was left with back
 * and destroyed.
 */
package com.sylefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.chatNew.ChatWithSchoActivity;
import com.sylefen.manager.chatNew.MainChatNewActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The team chat: the user writes to the team's group (839) and sees the team's answers. */
public class TeamChatTest extends ChatAppTest {

	@Test
	public void aTextAndAnImageGoToTheTeamWhoseAnswerShows() throws Exception {
		// Group 839 is not public (0) and has 7 and peer 9 as members.
		groups(group(839, "团队", 9, 0, "7:张三", "9:客服"));
		// Stub answer for the picture upload; the test only waits for its request to arrive.
		serve("demo/UpLoadForChat", "{\"fileurl\":\"chat/2.jpg\",\"smallimage\":\"chat/2s.jpg\",\"bigimage\":\"chat/2b.jpg\"}");
		MainChatNewActivity hub = hub("7");
		row((ListView) page(hub, 0), -1).performClick(); // the team, the head of my groups
		Intent team = nextStarted();
		assertEquals(ChatWithSchoActivity.class.getName(), team.getComponent().getClassName());
		try (Peer staff = new Peer(9)) {
			ChatWithSchoActivity chat = Robolectric.buildActivity(ChatWithSchoActivity.class, team).setup().get();
			((EditText) chat.findViewById(R.id.et_input)).setText("课程打不开");
			chat.findViewById(R.id.ib_send).performClick();
			assertEquals("课程打不开", staff.nextContent(35).get("msgContent").getAsString());

			sendPicture(chat);
			// the picture shows at once, with the spinner, while it is uploaded
			LinearLayout bubbles = (LinearLayout) chat.findViewById(R.id.mainView);
			// The newest bubble is the last child of mainView.
			View preview = bubbles.getChildAt(bubbles.getChildCount() - 1);
			ImageView picture = (ImageView) preview.findViewById(R.id.message_chat_right_image);
			assertNotNull(picture.getDrawable());
			assertEquals(View.VISIBLE, preview.findViewById(R.id.upload_progress).getVisibility());
			picture.performClick();
			// Tapping the picture starts a viewer whose larg_img_path extra names a local file
			// that exists.
			assertTrue(new File(nextStarted().getStringExtra("larg_img_path")).isFile());
			waitUntil(() -> server.last("demo/UpLoadForChat") != null);
			waitIdle();
			// type 1 marks the picture message, where the texts carry type 0.
			assertEquals(1, staff.nextContent(35).get("type").getAsInt());
			assertEquals(View.GONE, preview.findViewById(R.id.upload_progress).getVisibility());

			staff.send(35, 839, "{\"type\":0,\"groupId\":839,\"groupName\":\"\",\"msgContent\":\"请重新登录试试\","
					+ "\"msgTrueContent\":\"请重新登录试试\",\"sender\":9,\"senderHeadImgUrl\":\"\",\"senderNick\":\"客服\"}");
			waitUntil(() -> texts(bubbles).contains("请重新登录试试"));
			assertTrue(texts(bubbles).contains("客服\n请重新登录试试\n"));
			tap(chat.getWindow().getDecorView(), "返回");

			// Left by the system back key, the chat still keeps what came in.
			ActivityController<ChatWithSchoActivity> again = Robolectric.buildActivity(ChatWithSchoActivity.class, team).setup();
			staff.send(35, 839, "{\"type\":0,\"groupId\":839,\"groupName\":\"\",\"msgContent\":\"好了\","
					+ "\"msgTrueContent\":\"好了\",\"sender\":9,\"senderHeadImgUrl\":\"\",\"senderNick\":\"客服\"}");
			waitUntil(() -> texts(again.get().findViewById(R.id.mainView)).contains("好了"));
			// onBackPressed and then destroy end this instance before the third one is built, so
			// the last assertion passes only if the message outlives the activity.
			again.get().onBackPressed();
			again.pause().stop().destroy();
			ChatWithSchoActivity later = Robolectric.buildActivity(ChatWithSchoActivity.class, team).setup().get();
			assertTrue(texts(later.findViewById(R.id.mainView)).contains("客服\n好了\n"));
		}
	}
}
