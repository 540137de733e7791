/*
 * Tests PrivateLetterActivity for user 7 against a stub server. The inbox loads on start and
 * counts letters with state 0 as new. Reading one marks it read on the server and hides the count,
 * and its dialog posts a reply to the letter's sender. The outbox loads only when its tab is
 * clicked and names each letter after its receiver.
 */
package com.sylefen.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.account.AccountTest;
import com.sylefen.manager.activity.PrivateLetterActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LettersTest extends AccountTest {

	/**
	 * Builds one letter as JSON; state 0 is unread, and the fixed datetime, image and company are
	 * not checked.
	 */
	private static String letter(int id, int sender, int receiver, String content, int state, String name) {
		return "{\"id\":" + id + ",\"sender\":" + sender + ",\"receiver\":" + receiver + ",\"content\":\"" + content
				+ "\",\"datetime\":\"2024-05-01 10:00\",\"state\":" + state + ",\"name\":\"" + name
				+ "\",\"image\":\"\",\"company\":\"示例公司\"}";
	}

	@Test
	public void readingAnInboxLetterMarksItReadAndAnEmptyReplyIsRefused() throws Exception {
		loginAs("7");
		serve("demo/QueryLetterForReceiver.action",
				"[" + letter(11, 9, 7, "周五开会", 0, "张三") + "," + letter(12, 10, 7, "收到", 1, "李四") + "]");
		serve("demo/UpdateLetterState.action", "ok");
		serve("demo/SaveLetter.action", "ok");
		PrivateLetterActivity a = Robolectric.buildActivity(PrivateLetterActivity.class).setup().get();
		// Only letter 11 has state 0, so the count is 1.
		waitUntil(() -> text(a, R.id.newLetterNum).equals("1"));
		assertEquals("7", server.last("QueryLetterForReceiver.action").fields.get("letter.receiver"));

		// Tapping the letter's text both posts the state update and opens the reply dialog.
		tap(a.findViewById(R.id.contentView), "周五开会");
		waitUntil(() -> server.last("UpdateLetterState.action") != null);
		assertEquals("11", server.last("UpdateLetterState.action").fields.get("letter.id"));
		assertEquals(View.GONE, a.findViewById(R.id.newLetterNum).getVisibility());

		Dialog reply = dialog();
		assertEquals("张三", ((TextView) reply.findViewById(R.id.name)).getText().toString());
		reply.findViewById(R.id.reply).performClick();
		reply.findViewById(R.id.submit).performClick();
		// The empty reply is refused without a request, since SaveLetter is posted once in total.
		assertEquals("回复内容不能为空！", toast());
		((EditText) reply.findViewById(R.id.editText)).setText("好的");
		reply.findViewById(R.id.submit).performClick();
		waitUntil(() -> "回复成功！".equals(toast()));
		assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("SaveLetter.action")).count());
		assertEquals("7", server.last("SaveLetter.action").fields.get("letter.sender"));
		// The reply goes to 9, the sender of letter 11.
		assertEquals("9", server.last("SaveLetter.action").fields.get("letter.receiver"));
		assertEquals("好的", server.last("SaveLetter.action").fields.get("letter.content"));
	}

	@Test
	public void theOutboxOpensALetterWithItsReceiver() throws Exception {
		loginAs("7");
		serve("demo/QueryLetterForReceiver.action", "[]");
		serve("demo/QueryLetterForSender.action", "[" + letter(21, 7, 9, "在吗", 1, "张三") + "]");
		PrivateLetterActivity a = Robolectric.buildActivity(PrivateLetterActivity.class).setup().get();
		waitIdle();
		// Opening the page queries only the inbox; the outbox waits for the sendBox click.
		assertNull(server.last("QueryLetterForSender.action"));
		click(a, R.id.sendBox);
		waitUntil(() -> find(a.findViewById(R.id.contentView), "我@张三") != null);
		assertEquals("7", server.last("QueryLetterForSender.action").fields.get("letter.sender"));

		tap(a.findViewById(R.id.contentView), "在吗");
		Dialog read = dialog();
		// Sent letters show as 我@ followed by the receiver's name, and the head image opens the
		// receiver's page.
		assertEquals("我@张三", ((TextView) read.findViewById(R.id.name)).getText().toString());
		read.findViewById(R.id.head_img).performClick();
		Intent receiver = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), receiver.getComponent().getClassName());
		assertEquals("9", receiver.getStringExtra("userID"));
	}
}
