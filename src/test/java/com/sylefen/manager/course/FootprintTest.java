/*
 * Tests the footprint screen, which shows one of three lists (history, comments or favourites),
 * chosen by the integer `title` extra. `open` keeps the activity controller in `screen` so a test
 * can destroy the screen later, and it returns once the first request has gone out and the main
 * looper is idle. History pages onward by sending the time of the last item shown. The comments
 * list opens the one-screen comment activity from a course block nested in each row.
 */
package com.sylefen.manager.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.FootPrintListActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitMindInOneScrActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Footprints: the history, comment and favourite lists, paged; a comment from the comment list. */
@Config(qualifiers = "h2400dp")
public class FootprintTest extends AppTest {

	/**
	 * Kept so the history test can drive the screen through destroy and check its receivers.
	 */
	private ActivityController<FootPrintListActivity> screen;

	@Before
	public void setUp() {
		loginAs("7");
	}

	@Test
	public void historyListsTheCoursesAndPagesOnFromTheLastOne() throws Exception {
		// One full page of ten courses, each given a time "t1" to "t10" for paging.
		StringBuilder page = new StringBuilder("[");
		for (int i = 1; i <= 10; i++) {
			page.append(i > 1 ? "," : "").append(course(i).replace("}", ",\"time\":\"t" + i + "\"}"));
		}
		serve("demo/GetContentForHistory.action", page.append("]").toString());
		Activity a = open(FootPrintListActivity.HSITORY);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("学习历史") && shown.contains("第1课") && shown.contains("第10课"));
		StubServer.Request first = server.last("demo/GetContentForHistory.action");
		// The first page is asked for with datetime "0".
		assertEquals("0", first.fields.get("history.datetime"));
		assertEquals("7", first.fields.get("history.userid"));

		// The next page holds one course, after which the footer reports there is no more.
		serve("demo/GetContentForHistory.action", "[" + course(11) + "]");
		ListView list = (ListView) a.findViewById(R.id.plv_main);
		View foot = foot(list);
		TextView footTitle = (TextView) foot.findViewById(R.id.tv_foot_title);
		assertEquals("点击加载更多", footTitle.getText().toString());
		foot.performClick();
		waitUntil(() -> texts(a.getWindow().getDecorView()).contains("第11课"));
		// The second request sends the time of the last course shown, "t10".
		assertEquals("t10", server.last("demo/GetContentForHistory.action").fields.get("history.datetime"));
		assertEquals("没有更多了", footTitle.getText().toString());
		// the list stops listening for downloads and comment counts when the screen is gone
		screen.pause().stop().destroy();
		// After destroy, no receiver is left for the comment-count action.
		assertTrue(receiversFor(ConstValue.PACKAGE_NAME + ".noteNumChanged").isEmpty());
	}

	@Test
	public void commentsListMyNotesAndRepliesAndACommentGoesFromTheCourseBlock() throws Exception {
		// A note of type 0 written by the user, and a reply of type 1 with the replier's name and
		// the answered text; they show as "王五:" and "我:不错".
		String mine = course(1).replace("}", ",\"noteType\":\"0\",\"noteid\":\"n1\",\"notecontent\":\"我的笔记\","
				+ "\"notetime\":\"昨天\"}");
		String toMe = course(2).replace("}", ",\"noteType\":\"1\",\"noteid\":\"n2\",\"notecontent\":\"谢谢\","
				+ "\"notetime\":\"今天\",\"personname\":\"王五\",\"answername\":\"我\",\"answercontent\":\"不错\"}");
		serve("demo/GetContentForNotes_1.action", "[" + mine + "," + toMe + "]");
		serve("demo/SaveNote.action", "ok");
		Activity a = open(FootPrintListActivity.COMMENT);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("学习评论") && shown.contains("我的笔记") && shown.contains("第1课"));
		assertTrue(shown, shown.contains("王五:") && shown.contains("谢谢") && shown.contains("我:不错"));
		// The first comments page is asked for with `notes.id` "0".
		assertEquals("0", server.last("demo/GetContentForNotes_1.action").fields.get("notes.id"));

		// the course block of my note: its comment label opens the one-screen comment
		View row = row((ListView) a.findViewById(R.id.plv_main), 0);
		// Each row holds its own list view for the course block; tapping the block's comment label
		// starts the one-screen comment for that course.
		row((ListView) row.findViewById(R.id.listBlockView), 0).findViewById(R.id.note).performClick();
		Intent next = nextStarted();
		assertEquals(SubmitMindInOneScrActivity.class.getName(), next.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(SubmitMindInOneScrActivity.class, next).setup().get();
		// Publishing with no text shows a toast and sends nothing.
		tap(s.getWindow().getDecorView(), "发表");
		assertEquals("评论不能为空", toast());
		assertNull(server.last("demo/SaveNote.action"));

		((EditText) s.findViewById(R.id.mind)).setText("再学一遍");
		tap(s.getWindow().getDecorView(), "发表");
		// A sent comment closes the screen and carries the module and course ids of course 1.
		waitUntil(s::isFinishing);
		StubServer.Request sent = server.last("demo/SaveNote.action");
		assertEquals("再学一遍", sent.fields.get("notes.content"));
		assertEquals("m1", sent.fields.get("notes.tableId"));
		assertEquals("c1", sent.fields.get("notes.fatherid"));
		assertEquals("评论发表成功！", toast());
	}

	@Test
	public void favouritesListTheCoursesAndAnEmptyListSaysSo() throws Exception {
		serve("demo/GetFavoriteForUser.action", "[" + course(1).replace("}", ",\"favoriteid\":\"f1\"}") + "]");
		Activity a = open(FootPrintListActivity.FAVORIT);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("学习收藏") && shown.contains("第1课") && shown.contains("取消收藏"));
		assertEquals("0", server.last("demo/GetFavoriteForUser.action").fields.get("favorite.id"));
		// With one favourite the empty-state view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());

		// Refreshing with an empty reply replaces the list, shows the empty view and removes the
		// old course.
		serve("demo/GetFavoriteForUser.action", "[]");
		((com.sylefen.manager.util.PullListView) a.findViewById(R.id.plv_main)).performRefresh();
		waitUntil(() -> a.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertTrue(texts(a.getWindow().getDecorView()).contains("暂无数据"));
		assertTrue(!texts(a.getWindow().getDecorView()).contains("第1课"));
	}

	// ---------------------------------------------------------------------------------------

	private Activity open(int kind) throws Exception {
		// The `title` extra selects which of the three lists the screen loads.
		Intent intent = new Intent(app(), FootPrintListActivity.class).putExtra("title", kind);
		screen = Robolectric.buildActivity(FootPrintListActivity.class, intent).setup();
		Activity a = screen.get();
		// The screen loads on start, so the first request marks that loading has begun.
		waitUntil(() -> !server.requests().isEmpty());
		waitIdle();
		return a;
	}

	private static String course(int i) {
		// Builds course number i with id "ci", module "mi" and title "第i课"; tests append fields by
		// replacing the closing brace.
		return "{\"id\":\"c" + i + "\",\"tableId\":\"m" + i + "\",\"name\":\"公开课\",\"abilityname\":\"沟通\",\"title1\":\"第" + i
				+ "课\",\"title2\":\"\",\"content\":\"简介" + i + "\",\"imageUrl\":\"\",\"datetime\":\"2015-03-01\","
				+ "\"betweennow\":\"3天前\",\"notes\":\"2\",\"favorite\":\"1\"}";
	}
}
