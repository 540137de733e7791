/*
 * Tests the course detail screen (`NoteActivity`) against a stub server: showing the course from
 * intent extras, loading, liking and posting comments and replies, favourite and share, font size,
 * the 15-second history rule, and opening from a notification or a browser link. `open` builds the
 * screen with course c1 of module m1 and waits until the second served comment is shown, so each
 * test starts after the first comments page has loaded. The comment count shown as " N " starts
 * from the `note_count` extra and rises with each posted comment; other screens read it back from
 * the download record and from the list that opened the course.
 */
package com.sylefen.manager.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.cfg.CourseModule;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.study.CourseSearchResultActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The course detail: the course, its comments, likes, favourite, share, font size, history. */
@Config(qualifiers = "h1600dp")
public class CourseDetailTest extends AppTest {

	/**
	 * Comments endpoint; its request carries the course id as `notes.fatherid`, the module as
	 * `notes.tableId` and the page.
	 */
	private static final String NOTES = "demo/QueryNotes_1.action";
	private static final String SAVE_COMMENT = "front/comment/saveCommentAndReturn";

	/**
	 * Every test starts logged in as user 7, with the course not in favourites and two comments
	 * served: n1 with 5 likes and n2 with none.
	 */
	@Before
	public void setUp() throws Exception {
		loginAs("7");
		serve("demo/QueryFavoriteForUserid.action", "{\"favoriteid\":\"0\"}");
		serve(NOTES, "[" + comment("n1", "u2", "张三", "讲得好", "5") + "," + comment("n2", "u3", "李四", "受益匪浅", "0")
				+ "]");
	}

	@Test
	public void showsTheCourseAndItsCommentsAndLikesAComment() throws Exception {
		Activity a = open();
		String shown = texts(a.getWindow().getDecorView());
		// " 3 " is the `note_count` extra shown with a space on each side.
		assertTrue(shown, shown.contains("沟通的艺术") && shown.contains("课程简介") && shown.contains(" 3 "));
		assertTrue(shown, shown.contains("讲得好") && shown.contains("受益匪浅") && shown.contains("张三"));
		StubServer.Request req = server.last(NOTES);
		assertEquals("c1", req.fields.get("notes.fatherid"));
		assertEquals("m1", req.fields.get("notes.tableId"));
		assertEquals("1", req.fields.get("page"));
		assertEquals("c1", server.last("demo/share/getShareUrl.action").fields.get("contentId"));

		// Liking n1 raises its count from 5 to 6 at once, before the hit request is sent.
		TextView up = (TextView) row(list(a), 0).findViewById(R.id.tv_up);
		up.performClick();
		assertEquals("6", up.getText().toString());
		waitIdle();
		assertEquals("n1", server.last("demo/AddNoteHit.action").fields.get("notes.id"));
		// The screen remembers the like, so the second click only shows a toast and sends nothing.
		up.performClick(); // a second like only says so
		assertEquals("6", up.getText().toString());
		assertEquals("已顶！", toast());
	}

	@Test
	public void postsACommentAndAReplyAndTheDownloadTakesTheNewCount() throws Exception {
		// The save endpoint answers with the new comment itself, n9 by user 7.
		serve(SAVE_COMMENT, comment("n9", "7", "我", "很有收获", "0"));
		// Mounted external storage is needed for the download step at the end of this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = open();
		a.findViewById(R.id.tv_comment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_comment).getVisibility());
		EditText box = (EditText) a.findViewById(R.id.hset_comment);
		box.setText("很有收获");
		a.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> ((TextView) a.findViewById(R.id.tv_comment_count)).getText().toString().equals(" 4 "));
		StubServer.Request sent = server.last(SAVE_COMMENT);
		assertEquals("很有收获", sent.fields.get("notes.content"));
		// A top-level comment sends `tonoteid` "0" and no `touserid`.
		assertEquals("0", sent.fields.get("notes.tonoteid"));
		assertNull(sent.fields.get("notes.touserid"));
		// the count rises at once; the list shows the new comment when its reload of page 1 returns
		waitUntil(() -> ((TextView) row(list(a), 0).findViewById(R.id.tv_mind)).getText().toString().equals("很有收获"));
		assertEquals("很有收获", ((TextView) row(list(a), 0).findViewById(R.id.tv_mind)).getText().toString());

		// reply to 张三, now the second row
		row(list(a), 1).findViewById(R.id.tv_response).performClick();
		assertEquals("回复@张三:", box.getText().toString());
		box.getText().append("同意");
		a.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> ((TextView) a.findViewById(R.id.tv_comment_count)).getText().toString().equals(" 5 "));
		sent = server.last(SAVE_COMMENT);
		assertEquals("同意", sent.fields.get("notes.content"));
		assertEquals("u2", sent.fields.get("notes.touserid"));

		// The download record takes the count as it is now, 5 after two posts, not the 3 from the
		// extras.
		a.findViewById(R.id.tv_download).performClick();
		DownloadInfo info = DownloadService.getDownloadManager(a).getDownloadInfoByCourse("c1");
		assertEquals("5", info.getCourse().getNotes());
	}

	@Test
	public void aCommentWithoutTextShowsNoneInARecycledRow() throws Exception {
		serve(NOTES, "[" + comment("n1", "u2", "张三", "讲得好", "5") + "," + comment("n2", "u3", "王五", "", "0") + ","
				+ comment("n3", "u4", "李四", "受益匪浅", "0") + "]");
		ListView list = list(open());
		// Asking the adapter for row 1 while passing row 0's view as the recycled view checks that
		// an empty comment clears the old text ("讲得好") rather than leaving it in place.
		View recycled = list.getAdapter().getView(list.getPositionForView(row(list, 1)), row(list, 0), list);
		assertEquals("王五", ((TextView) recycled.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("", ((TextView) recycled.findViewById(R.id.tv_mind)).getText().toString());
	}

	@Test
	public void anEmptyCommentIsRefusedWithoutARequest() throws Exception {
		Activity a = open();
		a.findViewById(R.id.tv_comment).performClick();
		// Submitting with the box left empty shows a toast and sends no save request.
		a.findViewById(R.id.btn_submit).performClick();
		waitIdle();
		assertEquals("评论不能为空", toast());
		assertNull(server.last(SAVE_COMMENT));
	}

	@Test
	public void addsAndRemovesTheFavouriteAndShares() throws Exception {
		// The id returned by the save ("55") is the one the delete must send back.
		serve("demo/SaveFavorite_1.action", "{\"favoriteid\":\"55\"}");
		serve("demo/DeleteFavorite.action", "ok");
		serve("demo/share/getShareUrl.action", "{\"shareUrl\":\"share/c1.html\"}");
		Activity a = open();
		TextView fav = (TextView) a.findViewById(R.id.tv_fav);
		fav.performClick();
		waitUntil(() -> fav.getText().toString().equals("已收藏"));
		assertEquals("c1", server.last("demo/SaveFavorite_1.action").fields.get("favorite.fatherid"));
		fav.performClick();
		waitUntil(() -> fav.getText().toString().equals("收藏"));
		assertEquals("55", server.last("demo/DeleteFavorite.action").fields.get("favorite.id"));

		// Sharing also reports success with the course and user ids and posts a notification whose
		// ticker is checked below.
		a.findViewById(R.id.tv_share).performClick();
		waitIdle();
		StubServer.Request shared = server.last("demo/shareSuccess.action");
		assertEquals("c1", shared.fields.get("contentId"));
		assertEquals("7", shared.fields.get("userId"));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("分享成功", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
	}

	@Test
	public void theFontSizeChosenIsKeptForTheNextCourse() throws Exception {
		Activity a = open();
		a.findViewById(R.id.tv_font_size_setting).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_font_size).getVisibility());
		a.findViewById(R.id.tv_font_size_large).performClick();
		// The large setting is 24dp; the title size is compared in pixels for the test display.
		float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, a.getResources().getDisplayMetrics());
		assertEquals(large, ((TextView) a.findViewById(R.id.tv_title)).getTextSize(), 0.01);

		// A second course opened afterwards starts at the same size, so the choice is stored
		// outside the activity.
		Activity b = open();
		assertEquals(large, ((TextView) b.findViewById(R.id.tv_title)).getTextSize(), 0.01);
	}

	@Test
	public void leavingEarlyWarnsAndAfterFifteenSecondsTheVisitIsSent() throws Exception {
		Activity a = open();
		// Backing out within 15 seconds shows a warning dialog instead of finishing, and no
		// history is sent.
		a.onBackPressed();
		assertTrue(texts(dialog().getWindow().getDecorView())
				.contains("在15秒内退出不能算是已学的课程喔！您确认要退出吗？"));
		dialog().dismiss();
		assertNull(server.last("demo/SaveHistory.action"));

		// Advances the main looper clock 15 seconds so the delayed history save fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitUntil(() -> server.last("demo/SaveHistory.action") != null);
		StubServer.Request sent = server.last("demo/SaveHistory.action");
		assertEquals("7", sent.fields.get("userid"));
		assertTrue(sent.fields.get("array"), sent.fields.get("array").contains("\"fatherid\":\"c1\""));
		// Once the history is saved, back finishes the screen without the warning.
		a.onBackPressed(); // no warning any more
		assertTrue(a.isFinishing());
	}

	@Test
	public void openedFromANotificationItLoadsTheCourseFirst() throws Exception {
		// The content list holds another course first, so the screen must pick the entry whose id
		// matches the `courseId` extra.
		serve("demo/studyPage/QueryMainContent.action", "[{\"id\":\"c0\",\"title1\":\"别的课\"},"
				+ "{\"id\":\"c9\",\"title1\":\"新课上线\",\"tableId\":\"m9\",\"notes\":\"2\",\"content\":\"新课内容\"}]");
		Intent intent = new Intent(app(), NoteActivity.class).putExtra("flag", "new_course_notication")
				.putExtra("courseId", "c9");
		Activity a = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
		waitUntil(() -> server.last(NOTES) != null);
		waitIdle();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新课上线") && shown.contains("新课内容") && shown.contains(" 2 "));
		// The comments request uses the module and id of the loaded course, not values from the
		// intent.
		assertEquals("m9", server.last(NOTES).fields.get("notes.tableId"));
		assertEquals("c9", server.last(NOTES).fields.get("notes.fatherid"));
	}

	@Test
	public void aCourseLinkFromABrowserOpensTheCourse() throws Exception {
		serve("demo/studyPage/QueryMainContent.action", "[{\"id\":\"c9\",\"title1\":\"新课上线\",\"tableId\":\"m9\","
				+ "\"notes\":\"2\",\"content\":\"新课内容\"}]");
		// A browsable view link carrying the course id as a query parameter; the package manager
		// resolves which activity handles it.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18080/demo/share/c9.html?courseId=c9"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo found = app().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		Activity a = Robolectric.buildActivity(NoteActivity.class, link.setClassName(app(), found.name)).setup().get();
		waitUntil(() -> server.last(NOTES) != null);
		waitIdle();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新课上线") && shown.contains("新课内容") && shown.contains(" 2 "));
		assertEquals("c9", server.last(NOTES).fields.get("notes.fatherid"));
	}

	@Test
	public void aNewCommentShowsItsCountInTheListThatOpenedTheCourse() throws Exception {
		// Row 1 of the search result is course c1, the one whose comment is posted; row 0 is a
		// decoy with the same count.
		serve("demo/QueryContentForOne.action", "[{\"id\":\"c0\",\"title1\":\"别的课\",\"notes\":\"3\"},"
				+ "{\"id\":\"c1\",\"title1\":\"沟通的艺术\",\"tableId\":\"m1\",\"notes\":\"3\",\"content\":\"课程简介\"}]");
		serve(SAVE_COMMENT, comment("n9", "7", "我", "很有收获", "0"));
		Activity courses = Robolectric.buildActivity(CourseSearchResultActivity.class,
				new Intent(app(), CourseSearchResultActivity.class).putExtra("courseModule", new CourseModule())).setup().get();
		waitIdle();
		ListView list = (ListView) courses.findViewById(R.id.plv_course);
		row(list, 1).performClick();
		Activity a = Robolectric.buildActivity(NoteActivity.class, nextStarted()).setup().get();
		waitUntil(() -> texts(a.getWindow().getDecorView()).contains("受益匪浅"));
		a.findViewById(R.id.tv_comment).performClick();
		((EditText) a.findViewById(R.id.hset_comment)).setText("很有收获");
		a.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> text(a, R.id.tv_comment_count).equals(" 4 "));
		a.finish();
		// After the detail finishes, only the row that opened it shows the new count 4.
		assertEquals("4", ((TextView) row(list, 1).findViewById(R.id.note)).getText().toString());
		assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.note)).getText().toString());
	}

	@Test
	public void sharingHandsTheCourseToTheSystemChooser() throws Exception {
		serve("demo/share/getShareUrl.action", "{\"shareUrl\":\"share/c1.html\"}");
		Activity a = open();
		waitUntil(() -> server.last("demo/share/getShareUrl.action") != null);
		waitIdle();
		a.findViewById(R.id.tv_share).performClick();
		waitIdle();
		// The started intent is the system chooser, whose `EXTRA_INTENT` holds the send intent.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("沟通的艺术", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text joins the course content, a fixed phrase and the server base with the
		// returned `shareUrl`.
		assertEquals("课程简介...课程详细请点击：http://127.0.0.1:18080/demo/share/c1.html", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("c1", server.last("demo/shareSuccess.action").fields.get("contentId"));
	}

	// ---------------------------------------------------------------------------------------

	private Activity open() throws Exception {
		// Extras for course c1 in module m1 with title, content, tags, 3 comments, 1 favourite and
		// a video path.
		Intent intent = new Intent(app(), NoteActivity.class).putExtra("module_content_ID", "c1")
				.putExtra("module_id", "m1").putExtra("maintitle", "沟通的艺术").putExtra("content", "课程简介")
				.putExtra("moduleTag", "公开课").putExtra("abilityTag", "沟通").putExtra("note_count", "3")
				.putExtra("favo_count", "1").putExtra("videourl", "video/c1.mp4");
		Activity a = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
		// Waiting for the second served comment ensures the first comments page has been shown.
		waitUntil(() -> texts(a.getWindow().getDecorView()).contains("受益匪浅"));
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.plv_comment);
	}

	/**
	 * Builds one comment in the server's JSON form; `hit` is its like count and `userid` is the id
	 * sent as `touserid` when it is replied to.
	 */
	private static String comment(String id, String userId, String name, String content, String hit) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"sex\":\"1\",\"imageurl\":\"\",\"content\":\"" + content
				+ "\",\"datetime\":\"2015-03-01 10:00\",\"userid\":\"" + userId + "\",\"company\":\"公司\",\"expert\":\"0\","
				+ "\"noteType\":\"0\",\"answername\":\"\",\"answerid\":\"0\",\"hit\":\"" + hit + "\",\"lvl\":\"2\"}";
	}
}
