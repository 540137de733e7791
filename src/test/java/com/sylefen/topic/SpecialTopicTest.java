/*
 * Robolectric tests drive the special-topic screens against a stub HTTP server. Each test
 * registers canned JSON replies with serve, builds an activity and waits for its background loads.
 * It then checks three things: the request fields the server recorded, the texts the views show
 * and the intents the screens start. topic and opinion build the reply JSON, and rows, header and
 * line flatten list views into plain strings so that whole rows can be compared at once. Every
 * test runs as user 7, who is also the second winner in the first test.
 */
package com.sylefen.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.HistorySpecial_TopicActivity;
import com.sylefen.manager.activity.IntroSpecialTopicActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SpecialTopicActivity;
import com.sylefen.manager.activity.SpecialTopicDetailActivity;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.util.CheckNewMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Special topics: this issue and its winners, a topic's opinions, past topics and the rules. */
public class SpecialTopicTest extends AppTest {

	/**
	 * At 43 characters, including punctuation, this is over the 30 the short-text toast asks for.
	 * It is posted and then read back verbatim from the save request.
	 */
	private static final String LONG_MIND = "我认为带好新团队首先要把目标讲清楚，其次要让每个人知道自己的分工，最后要及时给出反馈。";

	/** Topic number n with the given winners (name:userid). */
	private static String topic(int n, String... winners) {
		// For example, topic(12, "张三:21", "李四:7") gives id 112, title 话题12, number 12, datetime
		// 2024-05-22 and two winners. That id of 100 + n is why the tests expect "112" and "110".
		StringBuilder users = new StringBuilder();
		for (String w : winners) {
			// Each winner must be "name:userid"; a string without ':' makes nu[1] throw. The name
			// is reused as the company prefix, so "张三" works at "张三的公司".
			String[] nu = w.split(":");
			// A comma goes only between entries, so a call with no winners yields an empty
			// userList, which the history row shows as 暂无.
			users.append(users.length() == 0 ? "" : ",").append("{\"name\":\"").append(nu[0])
					.append("\",\"imageurl\":\"head/").append(nu[1]).append(".png\",\"company\":\"").append(nu[0])
					.append("的公司\",\"userid\":").append(nu[1]).append("}");
		}
		return "{\"id\":" + (100 + n) + ",\"title\":\"话题" + n + "\",\"content\":\"第" + n + "期的内容\",\"imageurl\":\"img/t"
				+ n + ".png\",\"datetime\":\"2024-05-" + (10 + n) + "\",\"number\":" + n + ",\"userList\":[" + users + "]}";
	}

	private static String opinion(String id, String name, String type, String userid) {
		// The content is always name + "的观点", so a flattened row reads "张三 张三的观点 2024-05-20". type
		// is inserted unquoted as given; the past-topic test uses 2, 1 and 0.
		return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"imageurl\":\"head/" + userid + ".png\",\"content\":\""
				+ name + "的观点\",\"datetime\":\"2024-05-20\",\"type\":" + type + ",\"userid\":" + userid + "}";
	}

	@Before
	public void login() {
		// User 7 decides several expectations: the prefs file special_topic_7, result.userid 7 on
		// save, and that winner 李四 (userid 7) opens no profile.
		loginAs("7");
	}

	@Test
	public void thisIssuesTopicAndItsWinners() throws Exception {
		// A nonzero unread count is set before launch, so the assertion after setup shows that
		// opening the screen resets it to 0.
		CheckNewMsg.newSpecial_Topic = 2;
		// one reply serves both queries: the current topic (id 0) and the last winners (id -2)
		serve("demo/QueryMonographic.action", "[" + topic(12, "张三:21", "李四:7") + "]");
		SpecialTopicActivity a = Robolectric.buildActivity(SpecialTopicActivity.class).setup().get();
		assertEquals(0, CheckNewMsg.newSpecial_Topic);
		// The awards title reads 获奖名单 until the winners reply arrives (see noTopicYetSaysSo), so
		// this waits for the second query, not just the first.
		waitUntil(() -> text(a, R.id.awards_title).startsWith("第"));

		List<String> ids = requests().stream().filter(r -> r.path.endsWith("QueryMonographic.action"))
				.map(r -> r.fields.get("monographic.id")).collect(Collectors.toList());
		// The order shows that the current topic (id 0) is requested before the last winners (id
		// -2).
		assertEquals("[0, -2]", ids.toString());
		assertEquals("话题12", text(a, R.id.topic_title));
		assertEquals("第12期", text(a, R.id.topic_num));
		assertEquals("第12期获奖名单", text(a, R.id.awards_title));
		// Only two winners are served, so the third slot keeps its 暂无 placeholder.
		assertEquals("张三 张三的公司 | 李四 李四的公司 | 暂无", text(a, R.id.winner1_name) + " " + text(a, R.id.winner1_company)
				+ " | " + text(a, R.id.winner2_name) + " " + text(a, R.id.winner2_company) + " | " + text(a, R.id.winner3_name));
		// The current topic's id is stored in prefs named after the logged-in user.
		assertEquals("112", a.getSharedPreferences("special_topic_7", 0).getString("special_topic_id", null));

		a.findViewById(R.id.a1).performClick();
		Intent profile = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("21", profile.getStringExtra("userID"));
		a.findViewById(R.id.a2).performClick(); // one's own entry opens nothing
		// nextStarted gives null here because the click on one's own entry started nothing.
		assertNull(nextStarted());

		a.findViewById(R.id.new_topic_view).performClick();
		Intent detail = nextStarted();
		assertEquals(SpecialTopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("112", detail.getStringExtra("id"));
		// History "0" marks the current issue; a row from the past-topics list sends "1" instead.
		assertEquals("0", detail.getStringExtra("history"));
	}

	@Test
	public void noTopicYetSaysSo() throws Exception {
		serve("demo/QueryMonographic.action", "[]");
		SpecialTopicActivity a = Robolectric.buildActivity(SpecialTopicActivity.class).setup().get();
		waitUntil(() -> "暂无任何专题内容，敬请期待".equals(toast()));
		// With an empty array the labels stay at their defaults.
		assertEquals("获奖名单", text(a, R.id.awards_title));
		assertEquals("暂无", text(a, R.id.winner1_name));
	}

	@Test
	public void opinionsAreListedAndALongEnoughOneIsPosted() throws Exception {
		serve("demo/QueryResultForMonographic.action", "[" + opinion("1", "张三", "0", "21") + "]");
		SpecialTopicDetailActivity d = detail("0");
		ListView list = (ListView) d.findViewById(R.id.notecontentlist);
		assertEquals("[张三 张三的观点 2024-05-20]", rows(list).toString());
		StubServer.Request query = server.last("QueryResultForMonographic.action");
		assertEquals("112", query.fields.get("result.fatherid"));
		// The opinion list starts at page 0, while the past-topics list starts at 1.
		assertEquals("0", query.fields.get("page"));
		assertTrue(texts(header(list)).contains("话题12"));
		// Input is shown because detail("0") opens the current issue.
		assertEquals(View.VISIBLE, d.findViewById(R.id.input).getVisibility());

		EditText mind = (EditText) d.findViewById(R.id.input).findViewById(R.id.mind); // rows hold a "mind" too
		mind.setText("说得好");
		d.findViewById(R.id.submit).performClick();
		assertEquals("观点需要30个字以上", toast());
		// Waiting until idle gives any background send time to happen, so the null check below
		// really shows that no save was made.
		waitIdle();
		assertNull(server.last("SaveResult.action"));

		// Both replies are registered before the click, because the screen saves and then reloads
		// the list. The reload reply puts the new opinion first.
		serve("demo/SaveResult.action", "ok");
		serve("demo/QueryResultForMonographic.action",
				"[" + opinion("2", "u7", "0", "7") + "," + opinion("1", "张三", "0", "21") + "]");
		mind.setText(LONG_MIND);
		d.findViewById(R.id.submit).performClick();
		// Both conditions are awaited, since the toast can appear before the reloaded list.
		waitUntil(() -> "评论成功".equals(toast()) && rows(list).size() == 2);
		StubServer.Request save = server.last("SaveResult.action");
		assertTrue(save.headers.get("Content-type").startsWith("multipart/form-data"));
		assertEquals("112", save.fields.get("result.fatherid"));
		assertEquals("7", save.fields.get("result.userid"));
		assertEquals(LONG_MIND, save.fields.get("result.content"));
		// The input is cleared only after a successful post.
		assertEquals("", mind.getText().toString());
		assertEquals("u7 u7的观点 2024-05-20", rows(list).get(0));
	}

	@Test
	public void aPastTopicHidesTheInputAndMarksHostAndWinners() throws Exception {
		// The types are host 2, winner 1 and ordinary 0, listed in that order so the badge list
		// below lines up with them.
		serve("demo/QueryResultForMonographic.action", "[" + opinion("1", "主持人", "2", "30") + ","
				+ opinion("2", "张三", "1", "21") + "," + opinion("3", "王五", "0", "22") + "]");
		SpecialTopicDetailActivity d = detail("1");
		assertEquals(View.GONE, d.findViewById(R.id.input).getVisibility());
		ListView list = (ListView) d.findViewById(R.id.notecontentlist);
		// Unwrapping the header adapter makes index 0 the first opinion, not the topic block.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Integer> badges = new ArrayList<Integer>();
		for (int i = 0; i < rows.getCount(); i++) {
			badges.add(rows.getView(i, null, list).findViewById(R.id.mark_winner_and_host).getVisibility());
		}
		assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), badges);
	}

	@Test
	public void theMenuOpensPastTopicsPagedAndTheRules() throws Exception {
		// Ten topics, 20 down to 11, form the first page; the test then expects the footer to
		// offer more.
		StringBuilder page1 = new StringBuilder("[");
		for (int n = 20; n > 10; n--) {
			page1.append(n == 20 ? "" : ",").append(topic(n, "张三:21", "李四:22"));
		}
		// The same reply answers the main screen's own queries and later the history list's first
		// page.
		serve("demo/QueryMonographic.action", page1.append("]").toString());
		SpecialTopicActivity a = Robolectric.buildActivity(SpecialTopicActivity.class).setup().get();
		// Letting the main screen's queries finish means the last QueryMonographic request read
		// after the history list loads is its own.
		waitIdle();
		assertEquals(HistorySpecial_TopicActivity.class.getName(), openFromMenu(a, R.id.history_special_topic));
		assertEquals(IntroSpecialTopicActivity.class.getName(), openFromMenu(a, R.id.intro_special_topic));

		// The history screen is built directly, not from the intent the menu started.
		HistorySpecial_TopicActivity h = Robolectric.buildActivity(HistorySpecial_TopicActivity.class).setup().get();
		ListView list = (ListView) h.findViewById(R.id.listView);
		waitUntil(() -> rows(list).size() == 10);
		StubServer.Request first = server.last("QueryMonographic.action");
		assertEquals("-1", first.fields.get("monographic.id"));
		assertEquals("1", first.fields.get("page"));
		assertEquals("第20期 获奖者： 张三、李四", rows(list).get(0));
		// After a ten-row page the footer offers more. After the one-row page below it reads
		// 没有更多了.
		assertEquals("点击加载更多", line(foot(list)));

		// topic(10) has no winners, so its row ends in 暂无.
		serve("demo/QueryMonographic.action", "[" + topic(10) + "]");
		foot(list).performClick();
		waitUntil(() -> rows(list).size() == 11);
		assertEquals("2", server.last("QueryMonographic.action").fields.get("page"));
		assertEquals("第10期 获奖者： 暂无", rows(list).get(10));
		assertEquals("没有更多了", line(foot(list)));

		ListAdapter topics = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 10 is topic 10 (id 110), the one appended by the second page.
		topics.getView(10, null, list).performClick();
		Intent past = nextStarted();
		assertEquals(SpecialTopicDetailActivity.class.getName(), past.getComponent().getClassName());
		assertEquals("110", past.getStringExtra("id"));
		assertEquals("1", past.getStringExtra("history"));

		IntroSpecialTopicActivity intro = Robolectric.buildActivity(IntroSpecialTopicActivity.class).setup().get();
		// texts over the decor view searches the whole window for the intro string resource.
		assertTrue(texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.intro_special_topic1)));
	}

	private SpecialTopicDetailActivity detail(String history) throws Exception {
		// The extras mirror topic(12) (id 112, title, content, datetime) so that the header and
		// the request fields can be checked against them.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicDetailActivity.class)
				.putExtra("id", "112").putExtra("history", history).putExtra("title", "话题12")
				.putExtra("content", "第12期的内容").putExtra("datetime", "2024-05-22");
		SpecialTopicDetailActivity d = Robolectric.buildActivity(SpecialTopicDetailActivity.class, i).setup().get();
		ListView list = (ListView) d.findViewById(R.id.notecontentlist);
		// Returning only after at least one row appears means every caller must serve a non-empty
		// opinion reply first.
		waitUntil(() -> !rows(list).isEmpty());
		return d;
	}

	private String openFromMenu(SpecialTopicActivity a, int entry) {
		// The menu is opened by calling the click handler directly with a null view; dialog() then
		// gives the dialog it shows.
		a.ShowSpecialTopicMenu(null);
		Dialog menu = dialog();
		menu.findViewById(entry).performClick();
		// Choosing an entry must also dismiss the menu.
		assertFalse(menu.isShowing());
		return nextStarted().getComponent().getClassName();
	}

	/** The rows of a pull list (without its head and foot), each as its visible texts. */
	private static List<String> rows(ListView list) {
		// Going through the wrapped adapter leaves out the pull list's head and foot views.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(line(rows.getView(i, null, list)));
		}
		return out;
	}

	/** The topic block the detail list carries above its opinions. */
	private static View header(ListView list) {
		// The last header is taken, the one nearest the rows, which holds the topic block.
		return list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
	}

	/** The texts shown under v, on one line. */
	private static String line(View v) {
		// texts returns one text per line; joining them with spaces lets a whole row be compared
		// as one string.
		return String.join(" ", texts(v).split("\n"));
	}
}
