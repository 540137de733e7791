/*
 * Drives the question-and-answer screens: the tabbed hub, keyword search, a question's detail with
 * its answers, and the menu's hot, my-questions and my-answers lists. Replies are registered with
 * serve in the back end's field names, built by the helpers at the bottom. Requests are then read
 * back from the server's log to check the fields each screen sends. The hub's three tabs load at
 * once, so a test that needs one tab's request searches requests() rather than taking the last
 * one. The menu test relies on the static CheckNewMsg.newQACount, which it sets before building
 * the hub and which opening a marked question resets to zero.
 */
package com.sylefen.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.qa.QADetailActivity;
import com.sylefen.manager.qa.QAMainActivity;
import com.sylefen.manager.qa.QASearchResultActivity;
import com.sylefen.manager.qa.QASpeciaActivity;
import com.sylefen.manager.qa.QASpeciaMyAnswerActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.PullListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Questions and answers: the tabs, search, a question with its answers, and the menu's lists. */
@Config(qualifiers = "h2000dp")
public class QATest extends AppTest {

	@Test
	public void tabsRefreshAndPageAndShowTheAnswerersHead() throws Exception {
		loginAs("7");
		// Ten newest questions make a full page; the older page holds two.
		serve("demo/QueryNewQuestion.action", questions("问题", 10));
		serve("demo/QueryOldQuestion.action", questions("旧问题", 2));
		Activity main = Robolectric.buildActivity(QAMainActivity.class).setup().get();
		waitIdle();
		// The tabs appear in the order newest, hot, company.
		assertTrue(texts(main.findViewById(R.id.tab_indicator)).startsWith("最新\n热门\n本企业\n"));
		PullListView newest = (PullListView) main.findViewById(R.id.vp_main).findViewById(R.id.plv_qa);
		String shown = texts(newest);
		// A full first page ends in the load-more footer.
		assertTrue(shown, shown.contains("问题0\n") && shown.contains("问题9\n") && shown.contains("点击加载更多"));
		// the hot tab asks for state 2, the company tab for the user's company
		assertTrue(requests().stream().anyMatch(r -> r.path.endsWith("QueryNewQuestion.action")
				&& "2".equals(r.fields.get("mind.state"))));
		// All three tabs call QueryNewQuestion, so each is told apart only by its fields.
		assertTrue(requests().stream().anyMatch(r -> r.path.endsWith("QueryNewQuestion.action")
				&& r.fields.containsKey("mind.companyid")));

		getMore(newest);
		// Older questions are asked for by the last row's Publishtime: 1420000000000 + 9 =
		// 1420000000009.
		assertEquals("1420000000009", server.last("demo/QueryOldQuestion.action").fields.get("mind.publictime"));
		shown = texts(newest);
		// The older rows follow the newest, and two rows (fewer than 10) end paging with the
		// no-more footer.
		assertTrue(shown, shown.indexOf("旧问题1\n") > shown.indexOf("问题9\n") && shown.contains("没有更多了"));

		// each answer shows the head of the one who answered, not the asker's
		waitUntil(() -> server.last("demo/head/c0.png") != null);
		// Row heads come from commenterhead (head/c0.png for row 0); the asker's head/asker.png is
		// never fetched.
		assertNull(server.last("demo/head/asker.png"));

		row(newest, 0).performClick();
		Intent detail = nextStarted();
		assertEquals(QADetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the row's Mindsid, q0 for row 0.
		assertEquals("q0", detail.getStringExtra("Mindsid"));
	}

	@Test
	public void aRebuiltScreenKeepsItsTabsAndAClosedOneStopsListening() throws Exception {
		loginAs("7");
		serve("demo/QueryNewQuestion.action", questions("问题", 2));
		ActivityController<QAMainActivity> main = Robolectric.buildActivity(QAMainActivity.class).setup();
		waitIdle();
		server.clear();
		// The rebuilt hub must load its tabs again from saved state.
		main.recreate();
		waitIdle();
		assertTrue(texts(main.get().findViewById(R.id.vp_main)).contains("问题1\n"));
		// The hot tab's state-2 request shows it came back with its own kind.
		assertTrue(requests().stream().anyMatch(r -> "2".equals(r.fields.get("mind.state"))));
		main.pause().stop().destroy();
		// Destroying the hub leaves no refreshQA receiver.
		assertTrue(receiversFor(ConstValue.PACKAGE_NAME + ".refreshQA").isEmpty());
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndListsWhatIsFound() throws Exception {
		Activity main = Robolectric.buildActivity(QAMainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.et_search)).setText("  ");
		// A keyword of spaces only is refused like an empty one.
		main.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键字", toast());
		assertNull(nextStarted());

		((EditText) main.findViewById(R.id.et_search)).setText(" 激励 ");
		main.findViewById(R.id.btn_search).performClick();
		Intent search = nextStarted();
		// The keyword is trimmed before it is passed on.
		assertEquals("激励", search.getStringExtra("keyword"));

		serve("demo/QueryMindsForSearch.action", questions("如何激励", 2));
		// The intent the hub started is fed straight to the result screen.
		Activity result = Robolectric.buildActivity(QASearchResultActivity.class, search).setup().get();
		waitIdle();
		assertEquals("激励", server.last("demo/QueryMindsForSearch.action").fields.get("mind.search"));
		// The count text reflects the two rows in the reply.
		assertEquals("共搜索到2条相关结果", ((TextView) result.findViewById(R.id.result_count)).getText().toString());
		assertTrue(texts(result.findViewById(R.id.listview)).contains("如何激励1"));
	}

	@Test
	public void aQuestionShowsItsAnswersAndAnAnswerIsLikedOnce() throws Exception {
		loginAs("7");
		// One answer, whose hit count of 4 is raised by the like below.
		serve("demo/QueryCommentForMind_1.action", "[" + answer("a-like", "老王", "多沟通，多倾听") + "]");
		Activity detail = Robolectric.buildActivity(QADetailActivity.class, question()).setup().get();
		waitIdle();
		// The detail asks for answers with the question id from its intent.
		assertEquals("q1", server.last("demo/QueryCommentForMind_1.action").fields.get("mind.id"));
		String shown = texts(detail.findViewById(R.id.listView));
		assertTrue(shown, shown.contains("怎样带新人？\n") && shown.contains("提问者：张三\n")
				&& shown.contains("老王\n") && shown.contains("多沟通，多倾听\n"));
		// a question without a picture (sent as "") shows no picture area
		assertEquals(View.GONE, detail.findViewById(R.id.contentImg).getVisibility());

		ListView list = (ListView) detail.findViewById(R.id.listView);
		View up = row(list, 0).findViewById(R.id.up_view);
		// The count shows 5 right after the click, before the request is seen.
		up.performClick();
		assertEquals("5", ((TextView) up.findViewById(R.id.up)).getText().toString());
		// The like is sent in the background, hence the wait, and names the answer's id.
		waitUntil(() -> server.last("demo/AddCommentHit.action") != null);
		assertEquals("a-like", server.last("demo/AddCommentHit.action").fields.get("comment.id"));
		up.performClick();
		// A second like on the same answer is refused and sends nothing new; the count stays 5.
		assertEquals("已顶！", toast());
		assertEquals("5", ((TextView) up.findViewById(R.id.up)).getText().toString());
	}

	@Test
	public void answeringWithAFaceAndWithACoursePickedAnonymously() throws Exception {
		loginAs("7");
		serve("demo/QueryCommentForMind_1.action", "[]");
		serve("demo/SaveComment.action", "1");
		Activity detail = Robolectric.buildActivity(QADetailActivity.class, question()).setup().get();
		waitIdle();
		EditText mind = (EditText) detail.findViewById(R.id.mind);
		// Three characters, below the minimum.
		mind.setText("太短了");
		detail.findViewById(R.id.submit).performClick();
		assertEquals("回答字数要10个以上", toast());
		assertNull(server.last("demo/SaveComment.action"));

		// Exactly ten characters, which passes the check.
		mind.setText("先把目标讲清楚再分工");
		// With the cursor at the end, the face is added after the text.
		mind.setSelection(mind.length());
		detail.findViewById(R.id.extraBtn).performClick();
		detail.findViewById(R.id.choseFace).performClick();
		Dialog faces = dialog();
		GridView grid = (GridView) faces.findViewById(R.id.gridView);
		// Grid item 1 adds the tag "[f001]" at the cursor.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		detail.findViewById(R.id.submit).performClick();
		waitUntil(() -> server.last("demo/SaveComment.action") != null);
		StubServer.Request saved = server.last("demo/SaveComment.action");
		assertEquals("先把目标讲清楚再分工[f001]", saved.fields.get("comment.content"));
		assertEquals("q1", saved.fields.get("comment.mindid"));
		assertEquals("0", saved.fields.get("comment.maincontentid"));
		// With no course picked, the course id is "0"; without the anonymous toggle, anonymous is
		// "0".
		assertEquals("0", saved.fields.get("comment.anonymous"));
		waitIdle();
		// A successful post clears the input.
		assertEquals("", mind.getText().toString());

		// a post that fails keeps the answer and says so
		serve("demo/SaveComment.action.status", "500");
		// Clearing the log makes the wait below see only this failing post.
		server.clear();
		mind.setText("目标讲清楚以后再去分工");
		detail.findViewById(R.id.submit).performClick();
		waitUntil(() -> server.last("demo/SaveComment.action") != null);
		waitIdle();
		assertEquals("提交失败，请重试", toast());
		// The answer stays in the input so it can be sent again.
		assertEquals("目标讲清楚以后再去分工", mind.getText().toString());
		// Deleting the status file ends the failures for the posts below.
		new java.io.File(data, "demo/SaveComment.action.status").delete();

		// a course picked through the course search goes with the answer at once
		server.clear();
		mind.setText("推荐一门课给你看一看");
		detail.findViewById(R.id.extraBtn).performClick();
		// Toggling anonymous here makes the post below send "1".
		detail.findViewById(R.id.niming).performClick();
		detail.findViewById(R.id.findCourse).performClick();
		// The course search is started for a result, not as a plain screen.
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SearchCourseActivity.class.getName(), asked.intent.getComponent().getClassName());
		serve("demo/SearchContent.action", "[" + course("c7", "高效会议") + "]");
		Activity picker = Robolectric.buildActivity(SearchCourseActivity.class, asked.intent).setup().get();
		((EditText) picker.findViewById(R.id.inputText)).setText("会议");
		picker.findViewById(R.id.search).performClick();
		waitIdle();
		row((ListView) picker.findViewById(R.id.courseListView), 0).findViewById(R.id.selectButton).performClick();
		picker.findViewById(R.id.share).performClick();
		// The picker's result code and data are handed to the detail screen, which posts at once
		// without another submit click.
		shadowOf(detail).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitUntil(() -> server.last("demo/SaveComment.action") != null);
		saved = server.last("demo/SaveComment.action");
		// The answer's text gets the course label on a new line, while the course itself goes by
		// id.
		assertEquals("推荐一门课给你看一看\n推荐课程：", saved.fields.get("comment.content"));
		assertEquals("c7", saved.fields.get("comment.maincontentid"));
		assertEquals("1", saved.fields.get("comment.anonymous"));
		waitIdle();
	}

	@Test
	public void theMenuOpensHotQuestionsMyQuestionsAndMyAnswers() throws Exception {
		loginAs("7");
		// The count is static and is set before building, so the hub shows the new-answer marker
		// from the start.
		CheckNewMsg.newQACount = 1;
		Activity main = Robolectric.buildActivity(QAMainActivity.class).setup().get();
		assertTrue(main.findViewById(R.id.iv_new_action).isShown());
		main.findViewById(R.id.btn_menu).performClick();
		Dialog menu = dialog();
		assertEquals("1", ((TextView) menu.findViewById(R.id.QaAnswerNum)).getText().toString());
		menu.findViewById(R.id.AskHot).performClick();
		Intent hot = nextStarted();
		serve("demo/QueryNewQuestion.action", questions("热门问题", 1));
		Activity hotList = Robolectric.buildActivity(QASpeciaActivity.class, hot).setup().get();
		waitIdle();
		// The hot list asks with state 2, like the hub's hot tab.
		assertEquals("2", server.last("demo/QueryNewQuestion.action").fields.get("mind.state"));
		String shown = texts(hotList.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("返回\n热门问答\n") && shown.contains("热门问题0"));

		// my questions: a question with new answers is marked until it is opened
		main.findViewById(R.id.btn_menu).performClick();
		dialog().findViewById(R.id.AskMyQuestion).performClick();
		Intent mine = nextStarted();
		// A question of the user's with hascomments 2, which marks it as having new answers.
		serve("demo/QueryMindForUser_1.action", "[" + myQuestion() + "]");
		Activity myList = Robolectric.buildActivity(QASpeciaActivity.class, mine).setup().get();
		waitIdle();
		StubServer.Request asked = server.last("demo/QueryMindForUser_1.action");
		assertEquals("7", asked.fields.get("user.userid"));
		// id 0 asks for the first page of the user's questions.
		assertEquals("0", asked.fields.get("id"));
		ListView myRows = (ListView) myList.findViewById(R.id.all_weibo);
		assertTrue(row(myRows, 0).findViewById(R.id.newAnswer).isShown());
		row(myRows, 0).performClick();
		// Opening the marked question resets the shared count to zero and opens q9.
		assertEquals(0, CheckNewMsg.newQACount);
		assertEquals("q9", nextStarted().getStringExtra("Mindsid"));
		assertFalse(row(myRows, 0).findViewById(R.id.newAnswer).isShown());
		// Idling the main looper lets the hub run its queued update and hide its marker.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.iv_new_action).isShown());

		// my answers, with the course an answer recommends
		main.findViewById(R.id.btn_menu).performClick();
		dialog().findViewById(R.id.AskMyAnswer).performClick();
		Intent answers = nextStarted();
		assertEquals(QASpeciaMyAnswerActivity.class.getName(), answers.getComponent().getClassName());
		serve("demo/QueryCommentForUser_1.action", "[" + myAnswer() + "]");
		Activity answerList = Robolectric.buildActivity(QASpeciaMyAnswerActivity.class, answers).setup().get();
		waitIdle();
		asked = server.last("demo/QueryCommentForUser_1.action");
		assertEquals("7", asked.fields.get("user.userid"));
		assertEquals("0", asked.fields.get("id"));
		shown = texts(answerList.findViewById(R.id.all_weibo));
		// The recommended course's title is read from the JSON text held in the answer's
		// maincontent.
		assertTrue(shown, shown.contains("怎样开会？\n先定议程\n") && shown.contains("高效会议"));
	}

	// --- the back end's rows, in the fields Interface names ---

	private static String questions(String text, int n) {
		// Example: questions("问题", 10) gives ids q0 to q9, texts 问题0 to 问题9 and Publishtime
		// 1420000000000 to 1420000000009.
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			// Each row names its answerer's head head/c{i}.png apart from the asker's
			// head/asker.png, so the first test can tell which head was fetched.
			sb.append(i > 0 ? "," : "").append("{\"Mindsid\":\"q").append(i).append("\",\"Mind\":\"").append(text).append(i)
					.append("\",\"Imageurl\":\"\",\"Publishtime\":\"").append(1420000000000L + i)
					.append("\",\"userid\":\"5\",\"state\":\"0\",\"Name\":\"张三\",\"headurl\":\"head/asker.png\",\"hits\":\"3\","
							+ "\"comment\":\"回答")
					.append(i).append("\",\"commenterhead\":\"head/c").append(i).append(".png\",\"comments\":2}");
		}
		return sb.append("]").toString();
	}

	private static String myQuestion() {
		// hascomments 2 is what makes the my-questions row show its new-answer marker.
		return "{\"Mindsid\":\"q9\",\"Mind\":\"我的问题\",\"Imageurl\":\"\",\"Publishtime\":\"1420000000000\",\"userid\":\"7\","
				+ "\"Name\":\"u7\",\"headurl\":\"\",\"hits\":\"1\",\"comment\":\"有人答了\",\"commenterhead\":\"\","
				+ "\"hascomments\":2,\"comments\":3}";
	}

	private static String answer(String id, String name, String content) {
		// A hit of "4", an empty maincontent (no recommended course) and anonymous 0.
		return "{\"content\":\"" + content + "\",\"id\":\"" + id + "\",\"Name\":\"" + name + "\",\"dateTime\":\"2015-03-01\","
				+ "\"headurl\":\"head/w.png\",\"userid\":\"8\",\"integralname\":\"新手\",\"lvl\":\"2\",\"hit\":\"4\","
				+ "\"state\":\"0\",\"maincontent\":\"\",\"anonymous\":0}";
	}

	private static String myAnswer() {
		// The course is JSON escaped as a string, so maincontent holds JSON text rather than an
		// object.
		String course = "{\\\"id\\\":\\\"c7\\\",\\\"name\\\":\\\"漫画秀\\\",\\\"title1\\\":\\\"高效会议\\\",\\\"content\\\":\\\"\\\"}";
		return "{\"content\":\"先定议程\",\"id\":\"m1\",\"Mindsid\":\"q3\",\"Mind\":\"怎样开会？\",\"Imageurl\":\"\","
				+ "\"Publishtime\":\"1420000000000\",\"dateTime\":\"2015-03-01\",\"Name\":\"u7\",\"headurl\":\"\","
				+ "\"maincontent\":\"" + course + "\"}";
	}

	private static String course(String id, String title) {
		return "{\"id\":\"" + id + "\",\"name\":\"漫画秀\",\"abilityname\":\"沟通\",\"title1\":\"" + title
				+ "\",\"title2\":\"\",\"content\":\"简介\",\"imageUrl\":\"\",\"notes\":\"3\",\"favorite\":\"2\",\"tableId\":\"31\"}";
	}

	/** The intent a question row sends: each field of the row as text. */
	private Intent question() {
		// Every key a question row carries is first put as an empty string, so the picture field
		// Imageurl stays "".
		Intent intent = new Intent(app(), QADetailActivity.class);
		for (String key : Interface.QA_NEW_QUESTION_RESULT) {
			intent.putExtra(key, "");
		}
		// The four fields the tests read overwrite their empty values.
		return intent.putExtra("Mindsid", "q1").putExtra("Mind", "怎样带新人？").putExtra("Name", "张三")
				.putExtra("Publishtime", "1420000000000");
	}
}
