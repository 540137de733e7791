/*
 * Drives the exam and survey hub screens and their start screens through Robolectric, against a
 * server whose replies each test registers with serve and whose received requests server.last
 * returns. Each hub test registers its replies, builds the activity, and waits until every
 * expected list request has arrived. It then calls settle so those replies reach the views before
 * any text is read. The page helper builds list replies, and listOf with collect finds one list
 * among the hub's pages by the text its rows show. The start-screen tests skip the hub: model and
 * intentWith hand an ExamModel straight to the screen, with maxRetry and doneRetry set per case.
 */
package com.sylefen.manager.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamFinishedEvent;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.util.PullListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The exam and survey hubs, their paged lists and the detail screens they open. */
public class ExamListTest extends AppTest {

	@Test
	public void examHubShowsItsTabsAndPagesThePracticeList() throws Exception {
		loginAs("7");
		// Ten practice rows make a full first page, because the list asks with size 10; one exam
		// row is enough to check how the date range is shown.
		serve("front/exam/type/2/", page("练习", 10, "\"examType\":2,\"doneRetry\":3,\"highestScore\":90"));
		serve("front/exam/type/1/", page("考试", 1, "\"examType\":1,\"startTime\":\"2015-03-05 09:00:00\",\"endTime\":\"2015-03-06 18:00:00\""));
		serve("front/exam/history/", "{\"content\":[]}");
		Activity hub = Robolectric.buildActivity(ExamMainActivity.class).setup().get();
		// The three lists load separately and in the background, so all three requests must be
		// seen before settle lets their replies reach the views.
		waitUntil(() -> server.last("front/exam/history/") != null && server.last("front/exam/type/1/") != null
				&& server.last("front/exam/type/2/") != null);
		settle();

		String screen = texts(hub.findViewById(R.id.tab_indicator));
		// The third tab belongs to the history list, served empty here.
		assertTrue(screen, screen.contains("练习") && screen.contains("考试") && screen.contains("我参与"));
		// Paging counts from 1, and the user id comes from loginAs.
		StubServer.Request first = server.last("front/exam/type/2/");
		assertEquals("7", first.fields.get("userId"));
		assertEquals("10", first.fields.get("size"));
		assertEquals("1", first.fields.get("page"));
		PullListView practice = listOf(hub, "练习1");
		String rows = texts(practice);
		assertTrue(rows, rows.contains("已练习：3次") && rows.contains("最高分：90分"));
		// The reply's start and end strings come back as month, day and hour:minute, joined by a
		// tilde.
		assertTrue(texts(listOf(hub, "考试1")).contains("3月5日09:00~3月6日18:00"));
		// the empty history list says so
		assertTrue(texts(hub.findViewById(R.id.vp_main)).contains("暂无内容"));

		// a full page asks for the next one; a short page ends paging
		serve("front/exam/type/2/", page("练习", 3, "\"examType\":2"));
		// Ten rows equal the page size, so loading more asks for page 2, which is served with
		// three rows.
		getMore(practice);
		settle();
		assertEquals("2", server.last("front/exam/type/2/").fields.get("page"));
		// The adapter count includes header and footer views, hence the subtraction: 10 + 3 = 13
		// rows.
		assertEquals(13, practice.getAdapter().getCount() - practice.getHeaderViewsCount() - practice.getFooterViewsCount());
		// After clearing the log, a null last request proves that the short page of 3 (fewer than
		// 10) stopped paging.
		server.clear();
		getMore(practice);
		settle();
		assertNull(server.last("front/exam/type/2/"));

		// the rule button opens the exam-and-practice rules
		hub.findViewById(R.id.btn_rule).performClick();
		Intent rule = nextStarted();
		// ruleType 0 selects the exam-and-practice section; the survey hub's button below leads to
		// the survey section instead.
		assertEquals(0, rule.getIntExtra("ruleType", -1));
		Activity rules = Robolectric.buildActivity(ExamRuleActivity.class, rule).setup().get();
		assertEquals(View.VISIBLE, rules.findViewById(R.id.ll_exam_and_practice_rule).getVisibility());
		assertEquals(View.GONE, rules.findViewById(R.id.ll_survey_rule).getVisibility());
	}

	@Test
	public void aReplyWithoutContentEndsLoadingAndARecreatedHubKeepsEachListsKind() throws Exception {
		loginAs("7");
		serve("front/exam/type/2/", page("练习", 2, "\"examType\":2"));
		// A reply with an error code and no content field at all.
		serve("front/exam/type/1/", "{\"code\":500,\"msg\":\"error\"}");
		serve("front/exam/history/", "{\"content\":[]}");
		ActivityController<ExamMainActivity> hub = Robolectric.buildActivity(ExamMainActivity.class).setup();
		waitUntil(() -> server.last("front/exam/type/1/") != null && server.last("front/exam/type/2/") != null);
		settle();
		// The loading label must be gone even though one list got nothing it could show.
		assertFalse(texts(hub.get().findViewById(R.id.vp_main)).contains("正在刷新..."));

		// rebuilt by the system, each list asks for its own kind again
		server.clear();
		// recreate destroys the activity and builds it again from its saved state.
		hub.recreate();
		waitUntil(() -> server.last("front/exam/type/2/") != null && server.last("front/exam/type/1/") != null);
		settle();
		// The list found by a practice row still holds practice rows, so the rebuilt page kept
		// type 2 rather than taking the exam kind.
		assertTrue(texts(listOf(hub.get(), "练习1")).contains("练习2"));
		// and a finished exam still reloads the lists shown
		server.clear();
		// Posted on the default EventBus; the hub reloads from the first page.
		EventBus.getDefault().post(new ExamFinishedEvent());
		waitUntil(() -> server.last("front/exam/type/2/") != null);
		assertEquals("1", server.last("front/exam/type/2/").fields.get("page"));
	}

	@Test
	public void surveyHubMarksRecommendedSurveysButNotHistoryRows() throws Exception {
		loginAs("7");
		// The same fields go to both lists, including flag 1, so only the list a row sits in
		// decides whether the tag shows.
		String survey = "\"examType\":3,\"flag\":1,\"startTime\":\"2015-03-05 09:00:00\",\"endTime\":\"2015-03-06 18:00:00\"";
		serve("front/exam/type/3/", page("调研", 1, survey));
		serve("front/exam/history/survey/", page("已调研", 1, survey));
		Activity hub = Robolectric.buildActivity(SurveyMainActivity.class).setup().get();
		waitUntil(() -> server.last("front/exam/type/3/") != null && server.last("front/exam/history/survey/") != null);
		settle();

		assertTrue(texts(hub.findViewById(R.id.tab_indicator)).contains("调研"));
		// listOf matches by substring, so "调研1" also matches the history row "已调研1"; this relies
		// on the open list coming before the history list in view-tree order.
		View open = row(listOf(hub, "调研1"), 0);
		assertEquals(View.VISIBLE, open.findViewById(R.id.iv_exam_recommend_tag).getVisibility());
		View done = row(listOf(hub, "已调研1"), 0);
		assertEquals(View.GONE, done.findViewById(R.id.iv_exam_recommend_tag).getVisibility());

		// a history row opens the survey's result, an open survey its start page
		PullListView history = listOf(hub, "已调研1");
		// The click goes through the list with the row's adapter position, as a tap would.
		history.performItemClick(done, history.getPositionForView(done), 0);
		assertEquals(SurveyResultActivity.class.getName(), nextStarted().getComponent().getClassName());
		PullListView surveys = listOf(hub, "调研1");
		surveys.performItemClick(open, surveys.getPositionForView(open), 0);
		Intent start = nextStarted();
		assertEquals(SurveyStartActivity.class.getName(), start.getComponent().getClassName());
		// The started screen gets the clicked row's model under "examModel".
		assertEquals("调研1", ((ExamModel) start.getSerializableExtra("examModel")).getName());

		hub.findViewById(R.id.btn_rule).performClick();
		Activity rules = Robolectric.buildActivity(ExamRuleActivity.class, nextStarted()).setup().get();
		assertEquals(View.VISIBLE, rules.findViewById(R.id.ll_survey_rule).getVisibility());
		assertEquals(View.GONE, rules.findViewById(R.id.ll_exam_and_practice_rule).getVisibility());
	}

	@Test
	public void anExamRefusesAnotherTryAtItsRetryLimitWhilePracticeGoesOn() throws Exception {
		ExamModel exam = model(1);
		// An exam already at its limit: 2 tries done out of 2.
		exam.setMaxRetry(2);
		exam.setDoneRetry(2);
		Activity start = Robolectric.buildActivity(ExamStartActivity.class, intentWith(ExamStartActivity.class, exam)).setup().get();
		String screen = texts(start.getWindow().getDecorView());
		// Every value comes from model(1): 30 minutes, pass mark 60 of 100, 12 finished, and the
		// start and end dates.
		assertTrue(screen, screen.contains("考试详情") && screen.contains("30分钟内交卷") && screen.contains("及格分数60/100分")
				&& screen.contains("已有12人完成考试") && screen.contains("3月5日09:00~3月6日18:00"));
		start.findViewById(R.id.btn_start).performClick();
		assertEquals("您的考试次数已经达到最大考试次数，不能再参加！", toast());
		// A null next intent means the refusal started nothing.
		assertNull(nextStarted());

		ExamModel practice = model(2);
		practice.setMaxRetry(2);
		practice.setDoneRetry(2);
		start = Robolectric.buildActivity(ExamStartActivity.class, intentWith(ExamStartActivity.class, practice)).setup().get();
		// A practice hides its date and starts despite the same 2-of-2 counts.
		assertEquals(View.GONE, start.findViewById(R.id.tv_date).getVisibility());
		start.findViewById(R.id.btn_start).performClick();
		assertEquals(ExamGoingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aSurveyStartsBelowItsLimitAndNotAtIt() throws Exception {
		ExamModel survey = model(3);
		// Only the limit is set; doneRetry keeps ExamModel's default, below 1.
		survey.setMaxRetry(1);
		Activity start = Robolectric.buildActivity(SurveyStartActivity.class, intentWith(SurveyStartActivity.class, survey)).setup().get();
		assertTrue(texts(start.getWindow().getDecorView()).contains("已有12人完成调研"));
		start.findViewById(R.id.btn_start).performClick();
		Intent going = nextStarted();
		assertEquals(ExamGoingActivity.class.getName(), going.getComponent().getClassName());
		// The going screen gets the same exam id 5 that model sets.
		assertEquals(5, ((ExamModel) going.getSerializableExtra("examModel")).getExamId());

		// Done tries now reach the limit of 1.
		survey.setDoneRetry(1);
		start = Robolectric.buildActivity(SurveyStartActivity.class, intentWith(SurveyStartActivity.class, survey)).setup().get();
		start.findViewById(R.id.btn_start).performClick();
		assertEquals("您的调研次数已经达到最大调研次数，不能再参加！", toast());
		assertNull(nextStarted());
	}

	// ---- helpers

	static ExamModel model(int type) throws Exception {
		// Builds the model every start-screen test uses: id 5, the survey name for type 3 and the
		// exam name for any other type, 30 minutes, pass mark 60 of 100, and 12 finished; retry
		// counts are left to the caller.
		ExamModel m = new ExamModel();
		m.setExamId(5);
		m.setName(type == 3 ? "满意度调研" : "安全考试");
		m.setAbouts("说明");
		m.setExamType(type);
		m.setMaxMinutes(30);
		m.setScoreline(60);
		m.setFullScore(100);
		m.setUsersFinished(12);
		// Parsing can throw ParseException, which the throws clause passes on; times are read in
		// the JVM's default time zone.
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		m.setStartTime(f.parse("2015-03-05 09:00"));
		m.setEndTime(f.parse("2015-03-06 18:00"));
		return m;
	}

	static Intent intentWith(Class<?> c, ExamModel m) {
		// The model goes in as a Serializable extra, which the tests read back with
		// getSerializableExtra.
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("examModel", m);
	}

	private static String page(String name, int n, String fields) {
		// Builds a list reply; for example page("练习", 2, "\"examType\":2") gives
		// {"content":[{"id":1,"name":"练习1","examType":2},{"id":2,"name":"练习2","examType":2}]}.
		StringBuilder sb = new StringBuilder("{\"content\":[");
		for (int i = 1; i <= n; i++) {
			// A comma always follows the name, so callers pass at least one field; ids and name
			// suffixes start at 1.
			sb.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"").append(name).append(i)
					.append("\",").append(fields).append("}");
		}
		return sb.append("]}").toString();
	}

	/** Runs the looper a little so views are laid out and replies delivered. */
	static void settle() throws InterruptedException {
		// Ten rounds, each advancing the main looper 20 ms and sleeping 20 ms, give about 200 ms
		// of both looper and real time.
		for (int i = 0; i < 10; i++) {
			// idleFor runs the main-looper tasks that fall due; the real sleep gives background
			// threads time to post their replies back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The list whose rows show the given text. */
	private static PullListView listOf(Activity a, String text) {
		// Gathers every PullListView in the hub's pages, then returns the first whose text
		// contains the given text, failing the test if none does.
		List<PullListView> lists = new ArrayList<PullListView>();
		collect(a.findViewById(R.id.vp_main), PullListView.class, lists);
		for (PullListView l : lists) {
			if (texts(l).contains(text)) {
				return l;
			}
		}
		throw new AssertionError("no list shows " + text);
	}

	private static <T> void collect(View v, Class<T> c, List<T> out) {
		// Visits the tree depth-first, parent before children, so lists come out in child-index
		// order, and nested matches are included.
		if (c.isInstance(v)) {
			out.add(c.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), c, out);
			}
		}
	}
}
