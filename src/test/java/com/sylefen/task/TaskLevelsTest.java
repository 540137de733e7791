/*
 * Walks through the task levels under Robolectric with native graphics. The level map is drawn to
 * a bitmap and its pixels read to tell each task's state. Taps are sent as touch events at
 * computed centres, and the detail screen is driven through lessons, quiz, result, review and
 * discussion. Each JSON template has a %s slot that a test fills with popup fields, a relUser
 * record or an extra question. TasksCustomsHome starts details through its parent activity, so
 * tests give it a plain parent, read started intents there, and pass results back by hand through
 * onTabActivityResult.
 */
package com.sylefen.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RatingBar;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.module.task.activity.IntroTaskActivity;
import com.sylefen.module.task.activity.TaskDetailActivity;
import com.sylefen.module.task.activity.TasksCustomsHome;
import com.sylefen.module.task.view.CubicBezierCurve;
import com.sylefen.module.task.view.TaskIntroDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The task levels: the level map, a task's lessons, quiz and result, its discussion and the rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskLevelsTest extends AppTest {

	/**
	 * One group of three tasks whose locked values 3, 2 and 1 the map shows as passed, in progress
	 * and locked. Only the first task carries a best star rank, 2.
	 */
	private static final String GROUPS = "{\"flag\":true,%s\"groups\":[{\"name\":\"新手\",\"locked\":2,\"taskList\":["
			+ "{\"id\":11,\"name\":\"入门\",\"locked\":3,\"relUser\":{\"bestStarRank\":2}},"
			+ "{\"id\":12,\"name\":\"进阶\",\"locked\":2},"
			+ "{\"id\":13,\"name\":\"高手\",\"locked\":1}]}]}";

	/**
	 * Three nodes: two lessons that have a table, and the quiz, which has only a title and is left
	 * out of the lesson list. The %s slot can add relUser, which marks the task as played.
	 */
	private static final String DETAIL = "{\"flag\":true,\"task\":{\"id\":12,\"name\":\"进阶\",\"info\":\"学完课程再测验\","
			+ "%s\"taskCase\":{\"title\":\"案例：客户拜访\",\"content\":\"小王第一次拜访客户\"},\"nodeList\":["
			+ "{\"id\":1,\"content\":{\"id\":101,\"title\":\"拜访前的准备\",\"tableName\":\"公开课\",\"tableId\":3}},"
			+ "{\"id\":2,\"content\":{\"id\":102,\"title\":\"谈判技巧\",\"tableName\":\"映像馆\",\"tableId\":5}},"
			+ "{\"id\":3,\"content\":{\"title\":\"本关测验\"}}]}}";

	/**
	 * Question 1 is type 1 with two options and question 2 is type 2 with three; %s appends more
	 * questions after them.
	 */
	private static final String EXAM = "{\"flag\":true,\"userExam\":[{\"nodeId\":3,\"questions\":["
			+ "{\"title\":\"拜访前要做什么？\",\"type\":1,\"analysis\":\"先了解客户\",\"options\":[{\"opt\":\"直接上门\"},{\"opt\":\"了解客户\",\"selected\":true}]},"
			+ "{\"title\":\"哪些是谈判技巧？\",\"type\":2,\"analysis\":\"倾听和提问\",\"options\":[{\"opt\":\"倾听\",\"selected\":true},{\"opt\":\"打断\"},{\"opt\":\"提问\",\"selected\":true}]}"
			+ "%s]}]}";

	@Test
	public void theLevelMapDrawsTasksByStateShowsTheIntroOnceAndLockedTasksOnlySaySo() throws Exception {
		serve("demo/fronttask/getUserTask.action",
				String.format(GROUPS, "\"showPop\":true,\"popThumbImg\":\"img/pop.png\",\"popImg\":\"img/pop_big.png\","));
		// The popup thumbnail must be a decodable image for the intro dialog to appear.
		servePng("demo/img/pop.png");
		ActivityController<TasksCustomsHome> controller = Robolectric.buildActivity(TasksCustomsHome.class).setup();
		Activity tabs = openMap(controller.get());
		waitUntil(() -> dialog() != null);
		assertTrue(dialog() instanceof TaskIntroDialog);
		dialog().dismiss();
		// Once the intro is dismissed, a pause and resume must not show it again: only one dialog
		// is ever shown.
		controller.pause().resume();
		settle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		CubicBezierCurve map = (CubicBezierCurve) controller.get().findViewById(R.id.cbc);
		// draw needs the map laid out, since a zero-size bitmap cannot be created.
		Bitmap shot = draw(map);
		// Tasks 0, 1 and 2 get the passed, in-progress and locked colours.
		assertEquals(color(R.color.task_pass), circleColor(shot, 0));
		assertEquals(color(R.color.task_passing), circleColor(shot, 1));
		assertEquals(color(R.color.task_unpass), circleColor(shot, 2));
		// the passed task shows its best stars (2 of 3) under its circle
		float[] c = centre(0);
		// Stars are read 31 pixels below the centre of task 0. The pixel straight below has one
		// colour, and the pixel 24 to its right has another.
		assertEquals(0xFFF5B400, shot.getPixel((int) c[0], (int) c[1] + 31));
		assertEquals(0xFFDDDDDD, shot.getPixel((int) c[0] + 24, (int) c[1] + 31));

		// A tap on the locked task only toasts its state and starts nothing.
		tapTask(map, 2);
		assertEquals(app().getString(R.string.task_state_locked), toast());
		assertNull(shadowOf(tabs).getNextStartedActivityForResult());
		tapTask(map, 1);
		ShadowActivity.IntentForResult opened = shadowOf(tabs).getNextStartedActivityForResult();
		// The opened task goes out with request code 100 and its index in the group;
		// onTabActivityResult later receives that same code.
		assertEquals(100, opened.requestCode);
		assertEquals(TaskDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(1, opened.intent.getIntExtra("taskIndex", -1));
	}

	@Test
	public void aTasksLessonsThenItsQuizAndItsResultAndPassingOpensTheNextLevel() throws Exception {
		serve("demo/fronttask/getUserTask.action", String.format(GROUPS, ""));
		serve("demo/fronttask/getTaskDetail.action", String.format(DETAIL, ""));
		serve("demo/fronttask/getTaskExam.action", String.format(EXAM, ""));
		serve("demo/fronttask/postAnswer.action", "{\"flag\":true,\"userAnswer\":{\"score\":100,\"starRank\":3,"
				+ "\"bestScore\":100,\"bestStarRank\":3,\"rightQustionSize\":2,\"bestRightQustionSize\":2,\"answerarray\":\"1,0_2\"}}");
		serve("front/taskComment/count", "4");
		TasksCustomsHome home = Robolectric.buildActivity(TasksCustomsHome.class).setup().get();
		Activity tabs = openMap(home);
		CubicBezierCurve map = (CubicBezierCurve) home.findViewById(R.id.cbc);
		draw(map);
		tapTask(map, 1);
		ShadowActivity.IntentForResult opened = shadowOf(tabs).getNextStartedActivityForResult();

		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, opened.intent).setup().get();
		waitUntil(() -> server.last("getTaskExam.action") != null);
		settle();
		String lessons = texts(detail.findViewById(R.id.lesson_list));
		// Only the two nodes with content tables are listed as lessons; the quiz node is not.
		assertTrue(lessons, lessons.contains("拜访前的准备") && lessons.contains("谈判技巧") && !lessons.contains("本关测验"));
		assertTrue(texts(detail.findViewById(R.id.task_case_container)).contains("案例：客户拜访"));

		click(detail.findViewById(R.id.task_start_quiz));
		// In the single-choice question, picking B unchecks A.
		click(option(detail, "A、直接上门"));
		click(option(detail, "B、了解客户"));
		assertFalse(option(detail, "A、直接上门").isChecked());
		// With question 2 still blank, submit is refused with a toast and nothing is posted.
		click(detail.findViewById(R.id.btn_submit));
		assertEquals("答完全部题目才能提交，请检查题目", toast());
		click(option(detail, "C、提问"));
		click(option(detail, "A、倾听"));
		click(detail.findViewById(R.id.btn_submit));
		waitUntil(() -> server.last("taskComment/count") != null && server.last("postAnswer.action") != null);
		settle();
		StubServer.Request post = server.last("postAnswer.action");
		// The picks were B for question 1 and A and C for question 2, which the post sends as
		// "1,0_2". The result screen shows the served score, stars and discussion count.
		assertEquals("1,0_2", post.fields.get("answerarray"));
		assertEquals("12", post.fields.get("taskId"));
		assertEquals(app().getString(R.string.task_result_quiz_success), text(detail, R.id.task_result_quiz_success));
		assertEquals("100", text(detail, R.id.task_result_quiz_score));
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.task_result_star)).getRating(), 0f);
		assertEquals("4", text(detail, R.id.tv_task_discuss_num));

		// a passed task's questions can be reviewed with their answers
		click(((ViewGroup) ((GridView) detail.findViewById(R.id.gridview)).getChildAt(1)).getChildAt(0));
		// Clicking grid item 1 opens question 2 for review with its picks still checked and its
		// analysis shown; back leaves the review.
		assertTrue(option(detail, "A、倾听").isChecked());
		assertTrue(texts(detail.findViewById(R.id.exam_analysis)).contains("倾听和提问"));
		detail.onBackPressed();
		settle();

		// A passed task's next button finishes the detail with a result, and the test passes it to
		// the home by hand with request code 100.
		click(detail.findViewById(R.id.task_next));
		assertTrue(detail.isFinishing());
		home.onTabActivityResult(100, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		settle();
		Bitmap shot = draw(map);
		// The map redraws with task 1 passed and task 2 in progress, and the home opens task 2
		// itself.
		assertEquals(color(R.color.task_pass), circleColor(shot, 1));
		assertEquals(color(R.color.task_passing), circleColor(shot, 2));
		assertEquals(2, shadowOf(tabs).getNextStartedActivityForResult().intent.getIntExtra("taskIndex", -1));
	}

	@Test
	public void aResultWithFewerAnswersClearsTheOtherQuestionsAndAFailedTaskDoesNotGoOn() throws Exception {
		serve("demo/fronttask/getTaskDetail.action", String.format(DETAIL, ""));
		// A third question, with two options, is appended through the %s slot.
		serve("demo/fronttask/getTaskExam.action", String.format(EXAM,
				",{\"title\":\"先倾听再回答\",\"type\":3,\"options\":[{\"opt\":\"对\",\"selected\":true},{\"opt\":\"错\"}]}"));
		// The result's answerarray holds only one answer, and a score of 30 with starRank 0 fails
		// the task.
		serve("demo/fronttask/postAnswer.action", "{\"flag\":true,\"userAnswer\":{\"score\":30,\"starRank\":0,"
				+ "\"bestScore\":30,\"bestStarRank\":1,\"rightQustionSize\":1,\"bestRightQustionSize\":1,\"answerarray\":\"1\",\"rightAnswer\":\"1\"}}");
		TaskDetailActivity detail = startDetail();
		click(detail.findViewById(R.id.task_start_quiz));
		click(option(detail, "B、了解客户"));
		click(option(detail, "B、打断"));
		click(option(detail, "B、错"));
		click(detail.findViewById(R.id.btn_submit));
		waitUntil(() -> server.last("postAnswer.action") != null);
		settle();
		// A failed result hides the stars, and the next button only toasts that the task must be
		// passed first.
		assertEquals(app().getString(R.string.task_result_quiz_failed), text(detail, R.id.task_result_quiz_success));
		assertEquals(View.GONE, detail.findViewById(R.id.task_result_star).getVisibility());
		click(detail.findViewById(R.id.task_next));
		assertEquals("请先通过本关~", toast());
		assertFalse(detail.isFinishing());

		// Reviewing question 1 keeps its answer, while questions 2 and 3, which the result's
		// answerarray does not cover, come back unchecked.
		click(((ViewGroup) ((GridView) detail.findViewById(R.id.gridview)).getChildAt(0)).getChildAt(0));
		assertTrue(option(detail, "B、了解客户").isChecked());
		assertFalse(option(detail, "B、打断").isChecked());
		assertFalse(option(detail, "B、错").isChecked());
	}

	@Test
	public void aPlayedTasksDiscussionAndTheRules() throws Exception {
		// relUser marks the task as played, so the start button is hidden and the stored result is
		// fetched when asked for.
		serve("demo/fronttask/getTaskDetail.action", String.format(DETAIL, "\"relUser\":{\"bestStarRank\":1},"));
		serve("demo/fronttask/getTaskExam.action", String.format(EXAM, ""));
		serve("demo/fronttask/getTaskResult.action", "{\"flag\":true,\"userAnswer\":{\"score\":50,\"starRank\":1,"
				+ "\"bestScore\":50,\"bestStarRank\":1,\"rightQustionSize\":1,\"bestRightQustionSize\":1,\"answerarray\":\"1,0\",\"rightAnswer\":\"1,0_2\"}}");
		serve("front/taskComment/count", "1");
		serve("front/taskComment/list", "[{\"userId\":8,\"userName\":\"小李\",\"pointLevel\":5,"
				+ "\"createTime\":\"2015-03-05 09:00\",\"content\":\"先听后说很有用\"}]");
		TaskDetailActivity detail = startDetail();
		assertEquals(View.GONE, detail.findViewById(R.id.task_start_quiz).getVisibility());
		click(detail.findViewById(R.id.task_select_result));
		waitUntil(() -> server.last("getTaskResult.action") != null && server.last("taskComment/count") != null);
		settle();
		// The best score shown comes from the getTaskResult answer.
		assertEquals("50", text(detail, R.id.task_result_quiz_score_best));
		assertEquals("1", text(detail, R.id.tv_task_discuss_num));

		click(detail.findViewById(R.id.btn_task_discuss));
		waitUntil(() -> server.last("taskComment/list") != null);
		settle();
		// The discussion is fetched for task id 12. It shows the task's info and, for each
		// comment, its author, the level as "lv" plus pointLevel, and the text.
		assertEquals("12", server.last("taskComment/list").fields.get("taskId"));
		String discussion = texts(detail.findViewById(R.id.plv_mind));
		assertTrue(discussion, discussion.contains("学完课程再测验") && discussion.contains("小李")
				&& discussion.contains("lv5") && discussion.contains("先听后说很有用"));

		TasksCustomsHome home = Robolectric.buildActivity(TasksCustomsHome.class).setup().get();
		// The rules button opens the intro screen, which is built here from the started intent to
		// check that it shows the intro_task5 string.
		click(home.findViewById(R.id.intro_task));
		Intent rules = shadowOf(home).getNextStartedActivity();
		Activity intro = Robolectric.buildActivity(IntroTaskActivity.class, rules).setup().get();
		assertTrue(texts(intro.getWindow().getDecorView()).contains(app().getString(R.string.intro_task5)));
	}

	/** The map as the tabs show it: a logged-in user, the groups loaded; returns the tabs' stand-in parent. */
	private Activity openMap(TasksCustomsHome home) throws Exception {
		// Logs in first, so the map's request is made as user 7.
		loginAs("7");
		// A plain activity set as the home's parent takes the tab host's place. Intents the map
		// starts are recorded on it, which is where the tests read them.
		Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(home).setParent(tabs);
		// The groups arrive asynchronously; without this wait the map would be empty when drawn.
		waitUntil(() -> server.last("getUserTask.action") != null);
		settle();
		return tabs;
	}

	private TaskDetailActivity startDetail() throws Exception {
		loginAs("7");
		Intent intent = new Intent(app(), TaskDetailActivity.class);
		// The task extra is built with Gson from the fields a group row gives task 12, and the
		// group name goes along with it.
		intent.putExtra("task", new com.google.gson.Gson().fromJson("{\"id\":12,\"name\":\"进阶\",\"locked\":2}",
				com.sylefen.module.task.entity.Task.class));
		intent.putExtra("groupName", "新手");
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
		// The detail loads over the network, so the test waits for the exam request before
		// touching the screen.
		waitUntil(() -> server.last("getTaskExam.action") != null);
		settle();
		return detail;
	}

	private void settle() throws InterruptedException {
		waitIdle();
		// waitIdle lets background work finish, and the 200 ms on the main looper then runs the UI
		// updates it posted, including short delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private void click(View v) throws InterruptedException {
		// A missing view fails here with an assertion instead of a NullPointerException.
		assertNotNull(v);
		v.performClick();
		settle();
	}

	private void servePng(String path) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 ARGB bitmap compressed to PNG gives the image loader real bytes to decode.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		serve(path, png.toByteArray());
	}

	private int color(int id) {
		// Resolves a colour resource to the ARGB int that getPixel returns, so the two compare
		// directly.
		return app().getResources().getColor(id);
	}

	private static Bitmap draw(View v) {
		// Draws the view at its current size, which must be non-zero in both directions.
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp;
	}

	/** Centre of task i of the first group, as the map lays it out (a zigzag: middle, left, middle). */
	private float[] centre(int i) {
		int screenW = app().getResources().getDisplayMetrics().widthPixels;
		// For i = 0 this gives screenW / 2 and dp2px(45) / 2 + dp2px(15). For i = 1 the point
		// moves left to half of dp2px(100) and down one dp2px(80) step, and i = 2 is back in the
		// middle, two steps down.
		float x = i == 1 ? DisplayUtil.dp2px(100) / 2 : screenW / 2;
		float y = i * DisplayUtil.dp2px(80) + DisplayUtil.dp2px(45) / 2 + DisplayUtil.dp2px(15);
		return new float[] {x, y};
	}

	/** The colour of task i's circle, right of its icon. */
	private int circleColor(Bitmap shot, int i) {
		float[] c = centre(i);
		// Reads the pixel 20dp right of the centre, on the same row.
		return shot.getPixel((int) c[0] + DisplayUtil.dp2px(20), (int) c[1]);
	}

	private void tapTask(View map, int i) throws InterruptedException {
		float[] c = centre(i);
		long t = SystemClock.uptimeMillis();
		// Down and up land at the same point with the same down time, 50 ms apart, so the map sees
		// a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
		settle();
	}

	private static CompoundButton option(Activity a, String label) {
		// Finds the option by its full label, letter prefix included, anywhere in the window.
		return (CompoundButton) find(a.getWindow().getDecorView(), label);
	}
}
