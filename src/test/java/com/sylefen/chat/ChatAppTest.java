package com.sylefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylefen.AppTest;
import com.sylefen.manager.chatNew.MainChatNewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;

/** Base of the chat tests: the chat server stand-in on cfg.xml's port, with groups and friends the test writes. */
public abstract class ChatAppTest extends AppTest {

	protected ChatServer chat;
	protected File chatData;

	@Before
	public void startChat() throws Exception {
		chatData = Files.createTempDirectory("chat").toFile();
		chat = ChatServer.start(15469, chatData);
	}

	@After
	public void stopChat() throws Exception {
		chat.stop();
	}

	/** The chat server's groups.json. */
	protected void groups(String... groups) throws Exception {
		Files.write(new File(chatData, "groups.json").toPath(), ("[" + String.join(",", groups) + "]").getBytes(StandardCharsets.UTF_8));
	}

	protected String groupsNow() throws Exception {
		return new String(Files.readAllBytes(new File(chatData, "groups.json").toPath()), StandardCharsets.UTF_8);
	}

	/** A group as groups.json holds it; members are "account:nick". */
	protected static String group(int id, String name, int creator, int isPublic, String... members) {
		StringBuilder m = new StringBuilder();
		for (String member : members) {
			String[] p = member.split(":");
			m.append(m.length() > 0 ? "," : "").append("{\"account\":\"").append(p[0]).append("\",\"nick\":\"").append(p[1])
					.append("\",\"headimg_url\":\"\"}");
		}
		return "{\"account\":" + id + ",\"nick\":\"" + name + "\",\"headimg_url\":\"\",\"groupinfo\":\"" + name + "的简介\","
				+ "\"creatorid\":" + creator + ",\"createtime\":\"1420070400000\",\"isOnline\":\"0\",\"byddy_type\":\"1\","
				+ "\"first_word\":\"\",\"word\":\"\",\"ispublic\":" + isPublic + ",\"limit\":100,\"members\":[" + m + "]}";
	}

	/** The chat hub, once logged in and showing the user's groups. */
	protected MainChatNewActivity hub(String userId) throws Exception {
		loginAs(userId);
		MainChatNewActivity hub = Robolectric.buildActivity(MainChatNewActivity.class).setup().get();
		waitUntil(() -> chat.last(33) != null && ((ListView) page(hub, 0)).getAdapter().getCount() > 2);
		waitIdle();
		return hub;
	}

	/** The list of the hub's page i (0: my groups, 1: public groups). */
	protected static View page(Activity hub, int i) {
		return ((ViewGroup) hub.findViewById(com.sylefen.manager.activity.R.id.vPager)).getChildAt(i)
				.findViewById(com.sylefen.manager.activity.R.id.listView);
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Row i of list (headers counted), laid out. */
	protected static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Clicks the shown view whose text is text. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String texts(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Another member's client, on its own connection to the chat server. */
	protected static class Peer implements AutoCloseable {
		private final Socket socket;
		private final PrintWriter out;
		private final BufferedReader in;
		final int user;

		Peer(int user) throws Exception {
			this.user = user;
			socket = new Socket("127.0.0.1", 15469);
			socket.setSoTimeout(5000);
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			send(6, 0, Integer.toString(user));
			assertEquals(0, next(0).get("type").getAsInt());
		}

		void send(int type, int receiver, String content) {
			JsonObject m = new JsonObject();
			m.addProperty("type", type);
			m.addProperty("sender", user);
			m.addProperty("receiver", receiver);
			m.addProperty("content", content);
			m.addProperty("sendTime", "2015-03-01 09:30");
			m.addProperty("id", System.nanoTime());
			out.println(m.toString());
			out.flush();
		}

		/** The next message of this type that reaches this client (5 s at most). */
		JsonObject next(int type) throws Exception {
			try {
				while (true) {
					JsonObject m = JsonParser.parseString(in.readLine()).getAsJsonObject();
					if (m.get("type").getAsInt() == type) {
						return m;
					}
				}
			} catch (SocketTimeoutException e) {
				throw new AssertionError("no message of type " + type + " reached " + user);
			}
		}

		/** The content of the next message of this type, parsed. */
		JsonObject nextContent(int type) throws Exception {
			return JsonParser.parseString(next(type).get("content").getAsString()).getAsJsonObject();
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}
}
