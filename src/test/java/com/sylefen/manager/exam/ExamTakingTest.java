/*
 * Robolectric tests that drive the exam answering screen against a stub back end and follow each
 * reply into the finish, review and survey result screens. Each test serves a canned JSON reply
 * for a path, builds an activity, waits for the request to be recorded and for background work to
 * go idle, and only then reads the view tree as text. The open and submit helpers fix that order:
 * the exam reply must be served before the activity is built, and the submit reply before the
 * confirm dialog is pressed. Q1 is a single-choice question whose second choice is correct; Q2 is
 * a multiple-choice question whose first and third choices are correct.
 */
package com.sylefen.manager.exam;

import static com.sylefen.manager.exam.ExamListTest.intentWith;
import static com.sylefen.manager.exam.ExamListTest.model;
import static com.sylefen.manager.exam.ExamListTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamModel;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Taking an exam, a practice and a survey, and looking back at the answers. */
public class ExamTakingTest extends AppTest {

	/**
	 * Single-choice question 11 (questionType 1) where only choice 102 is marked correct; its
	 * analysis is the text the answer pane and the review show.
	 */
	private static final String Q1 = "{\"id\":11,\"title\":\"第一题\",\"questionType\":1,\"analysis\":\"乙是对的\",\"choices\":["
			+ "{\"id\":101,\"content\":\"甲\"},{\"id\":102,\"content\":\"乙\",\"correct\":true}]}";
	/**
	 * Multiple-choice question 12 (questionType 2) with choices 201 and 203 correct, so its answer
	 * comes out as AC (first and third by position) in the practice pane and the review.
	 */
	private static final String Q2 = "{\"id\":12,\"title\":\"第二题\",\"questionType\":2,\"analysis\":\"丙和戊\",\"choices\":["
			+ "{\"id\":201,\"content\":\"丙\",\"correct\":true},{\"id\":202,\"content\":\"丁\"},"
			+ "{\"id\":203,\"content\":\"戊\",\"correct\":true}]}";
	/**
	 * Reply to a submit: score feeds the exam result, while highestScore and doneRetry feed the
	 * practice result (95 and 4 times).
	 */
	private static final String RESULT = "{\"message\":\"恭喜通过\",\"score\":90,\"highestScore\":95,\"doneRetry\":4}";

	@Test
	public void takingAnExamAnswersEachQuestionAndSubmitsToTheFinish() throws Exception {
		// A 600 second timer shows as 10:00, and two questions start the counter at 1/2.
		Activity going = open(model(1), "\"examState\":8,\"examType\":1,\"timerSeconds\":600", Q1 + "," + Q2);
		String screen = texts(going.getWindow().getDecorView());
		assertTrue(screen, screen.contains("参与考试") && screen.contains("1/2") && screen.contains("1.第一题")
				&& screen.contains("单选题") && screen.contains("10:00"));

		// "next" needs an answer
		click(going, R.id.tv_bottom_right);
		assertEquals("请先答完本题", toast());
		// On a single-choice question, picking 甲 and then 乙 leaves only 乙 (id 102) chosen, as the
		// catalog's answer list later shows.
		choose(going, "甲");
		choose(going, "乙");
		click(going, R.id.tv_bottom_right);
		// Moving past a question posts the progress for exam 5, and userId 7 comes from the
		// loginAs in open.
		waitUntil(() -> server.last("front/exam/progress/5/") != null);
		StubServer.Request progress = server.last("front/exam/progress/5/");
		assertEquals("POST", progress.method);
		assertEquals("7", progress.fields.get("userId"));
		screen = texts(going.getWindow().getDecorView());
		// On the last question the right-hand button turns into submit.
		assertTrue(screen, screen.contains("2/2") && screen.contains("多选题") && screen.contains("提交"));

		// multiple choice toggles
		choose(going, "丙");
		choose(going, "丁");
		choose(going, "戊");
		// 丁 is chosen and then unchosen, so question 12's answer ends as 201 and 203, kept in
		// choice order.
		choose(going, "丁");
		going.findViewById(R.id.tv_catalog).performClick();
		// The catalog receives one list per question, in question order, holding the chosen ids as
		// strings.
		Intent catalog = nextStarted();
		assertEquals(Arrays.asList(Arrays.asList("102"), Arrays.asList("201", "203")),
				catalog.getSerializableExtra("userAnswerList"));
		Activity cat = Robolectric.buildActivity(CatalogActivity.class, catalog).setup().get();
		settle();
		String rows = texts(cat.findViewById(R.id.lv_catalog));
		assertTrue(rows, rows.contains("1.第一题") && rows.contains("2.第二题"));

		// The submit reply must be in place before submitting, because submit confirms and then
		// waits for the POST on this same path.
		serve("front/exam/5/", RESULT);
		Intent finish = submit(going);
		assertEquals(ExamFinishActivity.class.getName(), finish.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(ExamFinishActivity.class, finish).setup().get();
		screen = texts(result.getWindow().getDecorView());
		assertTrue(screen, screen.contains("考试结果") && screen.contains("恭喜通过") && screen.contains("考试得分：")
				&& screen.contains("90分"));

		// The clock stops with the submit, so running out later asks nothing more.
		Dialog submitted = dialog();
		// 660 seconds is past the 600 second limit, so any time-out prompt would show up as a
		// different latest dialog than the one captured above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(660));
		assertSame(submitted, dialog());
	}

	@Test
	public void aStrictExamSubmitsByItselfWhenTimeRunsOut() throws Exception {
		// With strictSubmit 1 and a 3 second timer, idling the main looper for 4 seconds lets the
		// clock reach zero, and the answers are posted without any confirm being pressed.
		Activity going = open(model(1), "\"examState\":8,\"examType\":1,\"timerSeconds\":3,\"strictSubmit\":1", Q1);
		serve("front/exam/5/", RESULT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitUntil(() -> "POST".equals(server.last("front/exam/5/").method));
		waitIdle();
		assertEquals("0:00", ((TextView) going.findViewById(R.id.tv_bottom_middle)).getText().toString());
		Intent finish = nextStarted();
		assertEquals(ExamFinishActivity.class.getName(), finish.getComponent().getClassName());
		// doneSeconds is the full 3 seconds the timer ran.
		assertEquals(3, finish.getIntExtra("doneSeconds", -1));
	}

	@Test
	public void anExamThatHasEndedSaysSoAndCloses() throws Exception {
		// examState 5 raises a dialog saying the exam is over, and pressing OK there finishes the
		// activity.
		Activity going = open(model(1), "\"examType\":1,\"examState\":5", Q1);
		confirm("考试已经结束");
		assertTrue(going.isFinishing());
	}

	@Test
	public void practiceShowsTheAnswerPaneAndTheBestScore() throws Exception {
		// In a practice (examType 2), the middle bottom button toggles the answer pane, which
		// starts hidden.
		Activity going = open(model(2), "\"examState\":8,\"examType\":2", Q2);
		View pane = going.findViewById(R.id.ll_answer);
		assertEquals(View.GONE, pane.getVisibility());
		click(going, R.id.tv_bottom_middle);
		assertEquals(View.VISIBLE, pane.getVisibility());
		// AC comes from Q2's correct choices, the first and third, lettered by position.
		assertEquals("AC", ((TextView) going.findViewById(R.id.tv_answer)).getText().toString());
		assertEquals("丙和戊", ((TextView) going.findViewById(R.id.tv_answer_analysis)).getText().toString());
		click(going, R.id.tv_bottom_middle);
		assertEquals(View.GONE, pane.getVisibility());

		choose(going, "丙");
		serve("front/exam/5/", RESULT);
		// The same RESULT reply now shows as a practice result, with its retry count and highest
		// score.
		Activity result = Robolectric.buildActivity(ExamFinishActivity.class, submit(going)).setup().get();
		String screen = texts(result.getWindow().getDecorView());
		assertTrue(screen, screen.contains("练习结果") && screen.contains("已练习：4次") && screen.contains("最高分：95分"));
	}

	@Test
	public void theReviewListsEachAnswerAndStrictResultHidesIt() throws Exception {
		ExamModel exam = model(1);
		// A finish screen built directly from the model with score 50 offers the answer review
		// button while strictResult is unset.
		Intent finish = intentWith(ExamFinishActivity.class, exam).putExtra("score", 50);
		Activity result = Robolectric.buildActivity(ExamFinishActivity.class, finish).setup().get();
		result.findViewById(R.id.btn_answer_analysis).performClick();
		Intent review = nextStarted();
		assertEquals(ExamResultAnalysisListActivity.class.getName(), review.getComponent().getClassName());

		// The history reply marks the user's picks: 102 (right) in question 11 and 202 (wrong) in
		// question 12, plus a userScore on question 11.
		serve("front/exam/history/5/", "{\"questions\":[" + Q1.replace("\"id\":11,", "\"id\":11,\"userScore\":5,")
				.replace("\"id\":102,", "\"id\":102,\"userSelected\":true,") + ","
				+ Q2.replace("\"id\":202,", "\"id\":202,\"userSelected\":true,") + "]}");
		Activity list = Robolectric.buildActivity(ExamResultAnalysisListActivity.class, review).setup().get();
		waitUntil(() -> server.last("front/exam/history/5/") != null);
		waitIdle();
		settle();
		ListView lv = list.findViewById(R.id.lv_analysis);
		String rows = texts(lv);
		assertTrue(rows, rows.contains("1.第一题") && rows.contains("2.第二题"));
		// Clicking position 1 opens the detail at index 1, which is question 12 and shows as 2/2.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent detail = nextStarted();
		assertEquals(1, detail.getIntExtra("index", -1));
		Activity d = Robolectric.buildActivity(ExamResultAnalysisDetailActivity.class, detail).setup().get();
		String screen = texts(d.getWindow().getDecorView());
		assertTrue(screen, screen.contains("2/2") && screen.contains("第二题") && screen.contains("AC") && screen.contains("丙和戊"));
		// the wrongly picked choice shows red
		assertEquals(0xfff65d2c, choice(d, "丁").getCurrentTextColor());

		// Setting strictResult to 1 on the same model makes a new finish screen hide the review
		// button.
		exam.setStrictResult(1);
		result = Robolectric.buildActivity(ExamFinishActivity.class, intentWith(ExamFinishActivity.class, exam)).setup().get();
		assertEquals(View.GONE, result.findViewById(R.id.btn_answer_analysis).getVisibility());
	}

	@Test
	public void aPastPracticeShowsItsLastTryAndCanBeRetaken() throws Exception {
		ExamModel practice = model(2);
		practice.setLastScore(80);
		// 125 seconds shows as 2分5秒, since 125 = 2 × 60 + 5.
		practice.setLastSeconds(125);
		practice.setLastMessage("继续努力");
		practice.setHighestScore(88);
		Activity history = Robolectric.buildActivity(ExamHistoryActivity.class, intentWith(ExamHistoryActivity.class, practice)).setup().get();
		String screen = texts(history.getWindow().getDecorView());
		assertTrue(screen, screen.contains("练习结果") && screen.contains("80分") && screen.contains("练习耗时：2分5秒")
				&& screen.contains("继续努力") && screen.contains("最高分：88分"));
		// Retaking leads back to the exam start screen.
		history.findViewById(R.id.btn_restart).performClick();
		assertEquals(ExamStartActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aSurveyIsTakenAndItsResultShowsRatesWithTheTopChoiceMarked() throws Exception {
		ExamModel survey = model(3);
		// examState 9 with examType 3 is a survey: it has no middle button, and its submit opens
		// the survey finish screen.
		Activity going = open(survey, "\"examState\":9,\"examType\":3", Q1);
		assertEquals(View.GONE, going.findViewById(R.id.tv_bottom_middle).getVisibility());
		choose(going, "甲");
		serve("front/exam/5/", "{\"message\":\"感谢参与\"}");
		Intent finish = submit(going);
		assertEquals(SurveyFinishActivity.class.getName(), finish.getComponent().getClassName());
		Activity done = Robolectric.buildActivity(SurveyFinishActivity.class, finish).setup().get();
		assertTrue(texts(done.getWindow().getDecorView()).contains("感谢参与"));
		done.findViewById(R.id.btn_survey_result).performClick();
		Intent resultIntent = nextStarted();
		assertEquals(SurveyResultActivity.class.getName(), resultIntent.getComponent().getClassName());

		// Survey history carries a rate per choice, and 0.4567 is the largest, so 满意 is the top
		// choice.
		serve("front/exam/history/5/", "{\"questions\":[{\"id\":11,\"title\":\"满意吗\",\"choices\":["
				+ "{\"id\":101,\"content\":\"满意\",\"rate\":0.4567},{\"id\":102,\"content\":\"一般\",\"rate\":0.25},"
				+ "{\"id\":103,\"content\":\"不满意\",\"rate\":0.2933}]}]}");
		Activity result = Robolectric.buildActivity(SurveyResultActivity.class, resultIntent).setup().get();
		waitUntil(() -> server.last("front/exam/history/5/") != null);
		waitIdle();
		settle();
		String rows = texts(result.findViewById(R.id.lv_result));
		// Rates show as percentages cut to one decimal: 0.4567 gives 45.6% (not 45.7%), and 0.25
		// gives 25.0%.
		assertTrue(rows, rows.contains("1.满意吗") && rows.contains("A、满意") && rows.contains("45.6%")
				&& rows.contains("25.0%"));
		// In the first row's choice area, child 1 wraps the first choice's bar and child 3 wraps
		// another choice's bar, each at index 0 of its group.
		ViewGroup area = row(result.findViewById(R.id.lv_result), 0).findViewById(R.id.ll_choice_area);
		ProgressBar top = (ProgressBar) ((ViewGroup) area.getChildAt(1)).getChildAt(0);
		ProgressBar other = (ProgressBar) ((ViewGroup) area.getChildAt(3)).getChildAt(0);
		// Progress is the rate in thousandths: 0.4567 × 1000 = 456.7, kept as 456.
		assertEquals(456, top.getProgress());
		// Only the top choice's bar is created from the _most drawable.
		assertEquals(R.drawable.survey_result_progressbar_bg_most, shadowOf(top.getProgressDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.survey_result_progressbar_bg, shadowOf(other.getProgressDrawable()).getCreatedFromResId());
	}

	// ---- helpers

	/** Opens the answering screen on exam 5, whose back end gives these fields and questions. */
	private Activity open(ExamModel m, String fields, String questions) throws Exception {
		// Logs in first so progress and answers carry userId 7; the exam reply is served before
		// the activity is built, so its first request already finds it.
		loginAs("7");
		// fields is spliced in raw, so callers pass comma-separated JSON members without braces;
		// the name comes from the model, and the start and end times are fixed.
		serve("front/exam/5/", "{\"id\":5,\"name\":\"" + m.getName() + "\",\"startTime\":\"2015-03-05 09:00:00\","
				+ "\"endTime\":\"2015-03-06 18:00:00\"," + fields
				+ ",\"questions\":[" + questions + "]}");
		Activity going = Robolectric.buildActivity(ExamGoingActivity.class, intentWith(ExamGoingActivity.class, m)).setup().get();
		// Both waits are needed: the first until the request reaches the stub server, the second
		// until its reply is handled and the screen can be read.
		waitUntil(() -> server.last("front/exam/5/") != null);
		waitIdle();
		return going;
	}

	/** Submits the answers, as confirmed, and returns what the back end's reply opens. */
	private Intent submit(Activity going) throws Exception {
		// On the last question the right button submits, and it asks for confirmation first.
		click(going, R.id.tv_bottom_right);
		confirm("确认提交？");
		// The exam's first request is also recorded on this path, so the wait is for the latest
		// request to be the POST.
		waitUntil(() -> "POST".equals(server.last("front/exam/5/").method));
		waitIdle();
		// Which finish screen the intent opens depends on the exam type.
		return nextStarted();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted before the test checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(Activity a, String text) {
		choice(a, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Finds a choice by its exact text among the direct children of the choice area, and fails the
	 * test if none matches.
	 */
	private static TextView choice(Activity a, String text) {
		ViewGroup choices = a.findViewById(R.id.ll_question_choice);
		for (int i = 0; i < choices.getChildCount(); i++) {
			TextView tv = (TextView) choices.getChildAt(i);
			if (text.contentEquals(tv.getText())) {
				return tv;
			}
		}
		throw new AssertionError("no choice " + text);
	}

	/** Presses OK on the dialog that asks the given question. */
	private static void confirm(String message) {
		android.app.Dialog dialog = dialog();
		assertNotNull(dialog);
		// The message is checked before OK is pressed, so an unexpected dialog fails the test
		// instead of being dismissed.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(message));
		dialog.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
