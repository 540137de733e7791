/*
 * Shared setup for the chat tests: each test gets a fresh temporary directory and a chat server on
 * port 15469 that reads groups.json and friends.json from it, and the helpers write those files as
 * JSON before the client fetches them. hub logs in, opens the chat hub and waits until both list
 * pages are filled. It keeps the hub so that teardown can finish it before the server stops. Peer
 * opens a second socket client for another member, one JSON object per line. The other helpers
 * read row texts and replay the image flow through the album and crop screens.
 */
package com.sylefen.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylefen.AppTest;
import com.sylefen.manager.chatNew.MainChatNewActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import org.robolectric.shadows.ShadowActivity;

import chatserver.ChatServer;

/** Base of the chat tests: the chat server stand-in on cfg.xml's port, with groups and friends the test writes. */
public abstract class ChatAppTest extends AppTest {

	/**
	 * Started anew for every test; Peer connects to the same port, so the two numbers must agree.
	 */
	protected ChatServer chatServer;
	/**
	 * A new temporary directory per test, so groups and friends written by one test never reach
	 * another.
	 */
	protected File chatData;
	/**
	 * Set by hub and checked in stopChat; it stays null when a test never opens the hub.
	 */
	private MainChatNewActivity openHub;

	@Before
	public void startChat() throws Exception {
		chatData = Files.createTempDirectory("chat").toFile();
		chatServer = ChatServer.start(15469, chatData);
	}

	@After
	public void stopChat() throws Exception {
		// leaving the hub logs out of the chat server and stops the client's heartbeat
		if (openHub != null && !openHub.isFinishing()) {
			openHub.finish();
		}
		// The server stops only after the hub is finished, so the logout that finishing triggers
		// still has a server to reach.
		chatServer.stop();
	}

	/** The chat server's groups.json. */
	protected void groups(String... groups) throws Exception {
		// Overwrites the whole file with the given objects as one JSON array; with no arguments it
		// writes [].
		Files.write(new File(chatData, "groups.json").toPath(), ("[" + String.join(",", groups) + "]").getBytes(StandardCharsets.UTF_8));
	}

	protected String groupsNow() throws Exception {
		// Read back after a group is dissolved, to check that the server rewrote its file.
		return new String(Files.readAllBytes(new File(chatData, "groups.json").toPath()), StandardCharsets.UTF_8);
	}

	/** A group as groups.json holds it; members are "account:nick". */
	protected static String group(int id, String name, int creator, int isPublic, String... members) {
		// Members are joined with commas only between items; a member string without a colon fails
		// on p[1].
		StringBuilder m = new StringBuilder();
		for (String member : members) {
			String[] p = member.split(":");
			m.append(m.length() > 0 ? "," : "").append("{\"account\":\"").append(p[0]).append("\",\"nick\":\"").append(p[1])
					.append("\",\"headimg_url\":\"\"}");
		}
		// The id becomes the group's account and the description is the name plus 的简介. For
		// example, group(101, "产品讨论", 7, 1, "7:x") yields account 101, creatorid 7, ispublic 1 and
		// one member with account "7".
		return "{\"account\":" + id + ",\"nick\":\"" + name + "\",\"headimg_url\":\"\",\"groupinfo\":\"" + name + "的简介\","
				+ "\"creatorid\":" + creator + ",\"createtime\":\"1420070400000\",\"isOnline\":\"0\",\"byddy_type\":\"1\","
				+ "\"first_word\":\"\",\"word\":\"\",\"ispublic\":" + isPublic + ",\"limit\":100,\"members\":[" + m + "]}";
	}

	/** The chat hub, once logged in and showing the user's groups. */
	protected MainChatNewActivity hub(String userId) throws Exception {
		loginAs(userId);
		// The personal name is written before the activity is built, because setup runs its
		// creation at once.
		app().getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("name", "张三").commit();
		MainChatNewActivity hub = Robolectric.buildActivity(MainChatNewActivity.class).setup().get();
		openHub = hub;
		// Both pages fill asynchronously, so readiness is polled: page 0 must hold more than two
		// rows and page 1 must have an adapter at all.
		waitUntil(() -> ((ListView) page(hub, 0)).getAdapter() != null && ((ListView) page(hub, 0)).getAdapter().getCount() > 2
				&& ((ListView) page(hub, 1)).getAdapter() != null);
		waitIdle();
		return hub;
	}

	/** The list of the hub's page i (0: my groups, 1: public groups). */
	protected static View page(Activity hub, int i) {
		// The pager's children are looked up by position, so this relies on both pages existing as
		// children of vPager.
		return ((ViewGroup) hub.findViewById(com.sylefen.manager.activity.R.id.vPager)).getChildAt(i)
				.findViewById(com.sylefen.manager.activity.R.id.listView);
	}

	/** The texts shown in v, once the main looper has run what it holds (a new list lays out its rows). */
	protected static String texts(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		return AppTest.texts(v);
	}

	/** The texts of every row of list, laid out or not. */
	protected static String all(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Builds a fresh row view for every adapter position instead of reading laid-out children,
		// so rows scrolled out of view are included; each goes through texts, which idles the main
		// looper first.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/**
	 * Sends a picture from a chat screen as a user does: the image button, the album, then the
	 * crop.
	 */
	protected static void sendPicture(Activity chat) {
		chat.findViewById(com.sylefen.manager.activity.R.id.sendImg).performClick();
		dialog().findViewById(com.sylefen.manager.activity.R.id.choosepic).performClick();
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The picked content URI is registered with a small PNG stream, so the app can open it as
		// if the user had chosen a real photo.
		Uri picked = Uri.parse("content://media/5");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG ignores the quality argument; a 40 by 30 bitmap is enough to decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The album result must lead straight into a crop request, which is checked by its action
		// before it is answered.
		ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(chat).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** The chat server's friends.json: "account:nick:first letter" each. */
	protected void friends(String... friends) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String friend : friends) {
			String[] p = friend.split(":");
			// Unlike group members, the account is written as a JSON number and the third part
			// goes into first_word; each friend string needs all three colon parts, or p[2] fails.
			sb.append(sb.length() > 0 ? "," : "").append("{\"byddy_type\":0,\"headimg_url\":\"\",\"account\":").append(p[0])
					.append(",\"nick\":\"").append(p[1]).append("\",\"first_word\":\"").append(p[2]).append("\",\"word\":\"\"}");
		}
		Files.write(new File(chatData, "friends.json").toPath(), ("[" + sb + "]").getBytes(StandardCharsets.UTF_8));
	}

	/** Another member's client, on its own connection to the chat server. */
	protected static class Peer implements AutoCloseable {
		private final Socket socket;
		private final PrintWriter out;
		private final BufferedReader in;
		/**
		 * The account this peer logs in as; it is sent as sender on every message and named in
		 * timeout errors.
		 */
		final int user;

		Peer(int user) throws Exception {
			this.user = user;
			socket = new Socket("127.0.0.1", 15469);
			// The five-second read timeout keeps next from blocking forever when the expected
			// message never comes, and next turns it into an assertion failure.
			socket.setSoTimeout(5000);
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// The constructor sends a type 6 message carrying the account and requires the first
			// type 0 reply, so a Peer is returned only once the server has answered.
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
			// nanoTime gives each message a changing id.
			m.addProperty("id", System.nanoTime());
			// The PrintWriter was built without auto-flush, so every line is flushed at once or
			// the server would never see it.
			out.println(m.toString());
			out.flush();
		}

		/** The next message of this type that reaches this client (5 s at most). */
		JsonObject next(int type) throws Exception {
			try {
				// Messages of other types are read and discarded, so a later call for those types
				// cannot see them again.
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
			// The content field is itself a JSON string, so it is parsed a second time into an
			// object.
			return JsonParser.parseString(next(type).get("content").getAsString()).getAsJsonObject();
		}

		@Override
		public void close() throws Exception {
			// Closing the socket drops this member's connection; the tests call it through
			// try-with-resources.
			socket.close();
		}
	}
}
