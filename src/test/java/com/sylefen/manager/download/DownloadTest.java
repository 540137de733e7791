/*
 * Exercises the course download screen against the stub server: one ViewPager holding the course
 * list page, the downloading page and the downloaded page. Tests serve videos and a course list,
 * open CourseDownloadMainActivity, and start downloads singly or as a batch. They then check page
 * text, the download manager's DownloadInfo records and the files those records point to. Serving
 * a .status file containing 500 beside a video makes that download fail until the file is deleted,
 * which keeps a course in the downloading list. restartDownloads() gives a fresh manager that
 * reads the saved lists back, both in setUp and in the middle of the restart test.
 */
package com.sylefen.manager.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.http.HttpHandler;
import com.sylefen.AppTest;
import com.sylefen.manager.activity.NoteNoCommentActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.secure.FileSecUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Offline downloads: the batch tab, the downloading and downloaded lists, and what they keep. */
public class DownloadTest extends AppTest {

	/**
	 * Course list endpoint. Opening the screen requests page 1 of it for the logged-in user.
	 */
	private static final String LIST = "demo/studyPage/QueryMainContent.action";

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test starts with a freshly restarted download manager before logging in as user 7.
		restartDownloads();
		loginAs("7");
	}

	@Test
	public void downloadingOneCourseShowsItUnderDownloadingThenStoresItEncrypted() throws Exception {
		// course() returns the served bytes, so both the progress and the decrypted content can be
		// compared against them.
		byte[] video = course(1, 200);
		serveCourses(1);
		Activity a = open();
		// The list page header counts the listed courses, here one.
		assertTrue(texts(page(a, R.id.plv_course)).contains("最新课程（1）"));

		row(list(a, R.id.plv_course), 0).findViewById(R.id.iv_download).performClick();
		DownloadInfo info = DownloadService.getDownloadManager(a).getDownloadInfoByCourse("c1");
		// step through the looper: the row shows up under downloading and loads to its end
		for (int i = 0; i < 400 && !(texts(page(a, R.id.btn_pause_start_all)).contains("第1课")
				&& info.getProgress() == video.length); i++) {
			// Each pass runs one main-looper task and sleeps 5 ms so background progress can be
			// posted. There are at most 400 passes, stopping once the row is under downloading and
			// progress equals the 200 bytes.
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		// Progress reaches the full 200 bytes while the row is still under downloading. The move
		// to the downloaded page comes afterwards.
		assertEquals(video.length, info.getProgress());
		assertTrue(texts(page(a, R.id.btn_pause_start_all)).contains("第1课"));

		// page() tells the pages apart by ids only one page holds: tv_downloaded_count for
		// downloaded, btn_pause_start_all for downloading.
		waitUntil(() -> texts(page(a, R.id.tv_downloaded_count)).contains("第1课"));
		assertTrue(texts(page(a, R.id.tv_downloaded_count)).contains("已下：1/20"));
		// A finished course leaves the downloading page as it appears on the downloaded page.
		assertFalse(texts(page(a, R.id.btn_pause_start_all)).contains("第1课"));
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		File stored = new File(info.getFileSavePath());
		assertFalse(java.util.Arrays.equals(video, Files.readAllBytes(stored.toPath())));
		// Decrypting the stored file with FileSecUtil.SEC_KEY into a .4p sibling must restore the
		// served bytes exactly.
		File plain = new FileSecUtil().decrypt(stored, stored.getPath() + ".4p", FileSecUtil.SEC_KEY);
		assertArrayEquals(video, Files.readAllBytes(plain.toPath()));
		// The video was fetched exactly once, by the download itself.
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals("demo/video/c1.mp4")).count());
	}

	@Test
	public void batchDownloadFetchesTheListAndDownloadsEveryNewCourse() throws Exception {
		course(1, 100);
		course(2, 100);
		serveCourses(2);
		Activity a = open();
		// Opening the screen sent page 1 of the list with user 7's id.
		StubServer.Request req = server.last(LIST);
		assertEquals("1", req.fields.get("page"));
		assertEquals("7", req.fields.get("maincontent.userid"));

		// page() returns the whole page, so the button is looked up inside it.
		Button all = (Button) page(a, R.id.btn_download_all).findViewById(R.id.btn_download_all);
		assertTrue(all.isEnabled());
		all.performClick();
		// Starting the batch moves the pager to its third item.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_main)).getCurrentItem());
		waitUntil(() -> texts(page(a, R.id.tv_downloaded_count)).contains("已下：2/20"));
		String done = texts(page(a, R.id.tv_downloaded_count));
		assertTrue(done, done.contains("第1课") && done.contains("第2课"));
		// every listed course is offline now: nothing left to download
		assertFalse(all.isEnabled());
	}

	@Test
	public void pastTheLimitTheBatchShowsTheLimitDialogInstead() throws Exception {
		course(1, 100);
		course(2, 100);
		serveCourses(2);
		// The limit is a static field written directly. With two new courses and a limit of 1, the
		// batch must refuse.
		DownloadManager.MAX_DOWNLOAD_COURSE_NUM = 1;
		Activity a = open();

		page(a, R.id.btn_download_all).findViewById(R.id.btn_download_all).performClick();
		Dialog dlg = dialog();
		assertTrue(texts(dlg.getWindow().getDecorView()).contains("离线课程的数量不能超过1个，请清理后继续下载。"));
		// Tapping 现在清理 switches the pager to its second item. No record is created and no video is
		// requested.
		tap(dlg.getWindow().getDecorView(), "现在清理");
		waitIdle();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_main)).getCurrentItem());
		assertTrue(DownloadService.getDownloadManager(a).getDownloadInfoList().isEmpty());
		assertTrue(server.requests().stream().noneMatch(r -> r.path.startsWith("demo/video/")));
	}

	@Test
	public void oneDownloadPausesAndResumesByTappingIt() throws Exception {
		course(1, 100);
		serveCourses(1);
		// With the 500 status in place the first attempt fails, so the row stays on the
		// downloading page in FAILURE.
		serve("demo/video/c1.mp4.status", "500");
		Activity a = open();
		row(list(a, R.id.plv_course), 0).findViewById(R.id.iv_download).performClick();
		waitIdle();
		DownloadInfo info = DownloadService.getDownloadManager(a).getDownloadInfoByCourse("c1");
		assertEquals(HttpHandler.State.FAILURE, info.getState());
		assertTrue(texts(page(a, R.id.btn_pause_start_all)).contains("第1课"));

		// Removing the status file lets the next attempt succeed.
		new File(data, "demo/video/c1.mp4.status").delete();
		// The row's progress view is its tap target for toggling between running and paused.
		View button = row(downloading(a), 0).findViewById(R.id.dspv_progress);
		button.performClick(); // resume
		button.performClick(); // pause at once
		// Resume followed at once by pause gives CANCELLED. It must still be CANCELLED after the
		// looper idles, so the cancelled attempt does not finish in the background.
		assertEquals(HttpHandler.State.CANCELLED, info.getState());
		waitIdle();
		assertEquals(HttpHandler.State.CANCELLED, info.getState());
		assertTrue(texts(page(a, R.id.btn_pause_start_all)).contains("第1课"));

		// This resume succeeds because the status file is gone.
		button.performClick(); // resume
		waitUntil(() -> texts(page(a, R.id.tv_downloaded_count)).contains("第1课"));
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
	}

	@Test
	public void allDownloadsPauseAndResumeTogether() throws Exception {
		course(1, 100);
		course(2, 100);
		serveCourses(2);
		serve("demo/video/c1.mp4.status", "500");
		serve("demo/video/c2.mp4.status", "500");
		Activity a = open();
		page(a, R.id.btn_download_all).findViewById(R.id.btn_download_all).performClick();
		// Both records exist and the second row is listed while both status files are still
		// served, so neither download can succeed yet.
		waitUntil(() -> DownloadService.getDownloadManager(a).getDownloadInfoList().size() == 2
				&& texts(page(a, R.id.btn_pause_start_all)).contains("第2课"));
		waitIdle();
		new File(data, "demo/video/c1.mp4.status").delete();
		new File(data, "demo/video/c2.mp4.status").delete();

		Button pauseStart = (Button) page(a, R.id.btn_pause_start_all).findViewById(R.id.btn_pause_start_all);
		// Both downloads failed, yet the label still reads 全部暂停.
		assertEquals("全部暂停", pauseStart.getText().toString());
		pauseStart.performClick(); // nothing runs: only the label turns
		assertEquals("全部开始", pauseStart.getText().toString());
		pauseStart.performClick(); // resume all
		pauseStart.performClick(); // and pause them at once
		// Resume all followed at once by pause all leaves every record CANCELLED and nothing
		// counted as downloaded.
		waitIdle();
		for (DownloadInfo info : DownloadService.getDownloadManager(a).getDownloadInfoList()) {
			assertEquals(HttpHandler.State.CANCELLED, info.getState());
		}
		assertTrue(texts(page(a, R.id.tv_downloaded_count)).contains("已下：0/20"));

		// A final tap resumes both, and both now complete because the status files are gone.
		pauseStart.performClick();
		waitUntil(() -> texts(page(a, R.id.tv_downloaded_count)).contains("已下：2/20"));
	}

	@Test
	public void coursesAreDeletedOneAndAllInEachListAndTheListsSurviveARestart() throws Exception {
		for (int i = 1; i <= 4; i++) {
			course(i, 100);
		}
		serveCourses(4);
		// Courses 3 and 4 fail, so the batch ends with two downloaded and two still downloading.
		serve("demo/video/c3.mp4.status", "500");
		serve("demo/video/c4.mp4.status", "500");
		Activity a = open();
		page(a, R.id.btn_download_all).findViewById(R.id.btn_download_all).performClick();
		waitUntil(() -> texts(page(a, R.id.tv_downloaded_count)).contains("已下：2/20"));
		waitIdle();
		// c1's file path is kept to check later that deleting its row also deletes the file.
		String c1File = DownloadService.getDownloadManager(a).getDownloadInfoByCourse("c1").getFileSavePath();

		// a restart: a new manager reads the lists back
		restartDownloads();
		// The reopened screen must show the same split, read back by the new manager.
		Activity b = open();
		String done = texts(page(b, R.id.tv_downloaded_count));
		String going = texts(page(b, R.id.btn_pause_start_all));
		assertTrue(done, done.contains("第1课") && done.contains("第2课") && !done.contains("第3课"));
		assertTrue(going, going.contains("第3课") && going.contains("第4课") && !going.contains("第1课"));

		// swipe a row left and tap its delete button
		swipeDelete(list(b, R.id.tv_downloaded_count), 0);
		assertFalse(texts(page(b, R.id.tv_downloaded_count)).contains("第1课"));
		// Deleting a downloaded row also removes its stored file.
		assertFalse(new File(c1File).exists());
		swipeDelete(downloading(b), 0);
		// Swipe-delete works the same way on the downloading page.
		assertFalse(texts(page(b, R.id.btn_pause_start_all)).contains("第3课"));

		// A second restart shows the deletions were saved: one downloaded, and c4 still
		// downloading.
		restartDownloads();
		Activity c = open();
		assertTrue(texts(page(c, R.id.tv_downloaded_count)).contains("已下：1/20"));
		assertTrue(texts(page(c, R.id.btn_pause_start_all)).contains("第4课"));

		// Delete-all is confirmed through the dialog on each page in turn.
		deleteAll(page(c, R.id.tv_downloaded_count));
		deleteAll(page(c, R.id.btn_pause_start_all));
		assertTrue(texts(page(c, R.id.tv_downloaded_count)).contains("已下：0/20"));
		assertFalse(texts(page(c, R.id.btn_pause_start_all)).contains("第4课"));
		restartDownloads();
		// A fresh manager reads back no records, so the delete-all was saved as well.
		assertTrue(DownloadService.getDownloadManager(app()).getDownloadInfoList().isEmpty());
	}

	@Test
	public void aDownloadedCourseOpensOffline() throws Exception {
		course(1, 100);
		serveCourses(1);
		Activity a = open();
		row(list(a, R.id.plv_course), 0).findViewById(R.id.iv_download).performClick();
		waitUntil(() -> texts(page(a, R.id.tv_downloaded_count)).contains("第1课"));

		ListView done = list(a, R.id.tv_downloaded_count);
		// Tapping a downloaded row opens the offline detail screen, marked with type download and
		// the course id.
		done.performItemClick(row(done, 0), 0, 0);
		Intent next = nextStarted();
		assertEquals(NoteNoCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("download", next.getStringExtra("type"));
		assertEquals("c1", next.getStringExtra("module_content_ID"));
		Activity note = Robolectric.buildActivity(NoteNoCommentActivity.class, next).setup().get();
		waitIdle();
		assertTrue(texts(note.getWindow().getDecorView()).contains("第1课"));
	}

	@Test
	public void aPictureCourseDownloadsItsPictureAndOpensOfflineWithoutAPlayButton() throws Exception {
		// a picture course: no video ("" as the back end sends it) and a large picture
		byte[] picture = new byte[150];
		// Byte k is k*3+42 truncated to a byte, for example byte 100 is 342 mod 256 = 86.
		for (int k = 0; k < picture.length; k++) {
			picture[k] = (byte) (k * 3 + 42);
		}
		serve("demo/img/big42.png", picture);
		// An empty videourl together with a maximageurl makes the download fetch the large picture
		// instead of a video.
		serve(LIST, "[{\"id\":\"c42\",\"title1\":\"图片课\",\"name\":\"公开课\",\"abilityname\":\"沟通\","
				+ "\"videourl\":\"\",\"imageUrl\":\"img/s42.png\",\"maximageurl\":\"img/big42.png\"}]");
		Activity a = open();
		row(list(a, R.id.plv_course), 0).findViewById(R.id.iv_download).performClick();
		DownloadInfo info = DownloadService.getDownloadManager(a).getDownloadInfoByCourse("c42");
		waitUntil(() -> texts(page(a, R.id.tv_downloaded_count)).contains("图片课"));

		// it left 下载中 for the downloaded list, with the picture itself stored
		String downloaded = texts(page(a, R.id.tv_downloaded_count));
		assertTrue(downloaded, downloaded.contains("已下：1/20"));
		assertFalse(texts(page(a, R.id.btn_pause_start_all)).contains("图片课"));
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		// The download URL is the picture's relative path resolved under the server base.
		assertEquals("http://127.0.0.1:18080/demo/img/big42.png", info.getDownloadUrl());
		File stored = new File(info.getFileSavePath());
		File plain = new FileSecUtil().decrypt(stored, stored.getPath() + ".4p", FileSecUtil.SEC_KEY);
		assertArrayEquals(picture, Files.readAllBytes(plain.toPath()));
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals("demo/img/big42.png")).count());

		ListView done = list(a, R.id.tv_downloaded_count);
		done.performItemClick(row(done, 0), 0, 0);
		Intent next = nextStarted();
		// The offline intent passes the empty videourl through unchanged.
		assertEquals("", next.getStringExtra("videourl"));
		Activity note = Robolectric.buildActivity(NoteNoCommentActivity.class, next).setup().get();
		waitIdle();
		assertTrue(texts(note.getWindow().getDecorView()).contains("图片课"));
		// its thumbnail, without a play button: the course has no video
		assertEquals(View.VISIBLE, note.findViewById(R.id.iv_image).getVisibility());
		// The thumbnail stays visible, but the play icon is hidden for a course without video.
		assertEquals(View.GONE, note.findViewById(R.id.iv_video_play).getVisibility());
		// The empty video path must not lead to a request for the bare base path.
		assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("demo/") || r.path.equals("demo")));
	}

	// ---------------------------------------------------------------------------------------

	/** Course i's video, served at demo/video/ci.mp4. */
	private byte[] course(int i, int size) throws Exception {
		// Byte k is k*7+i truncated, so courses differ. For example, course 2 byte 40 is 282 mod
		// 256 = 26.
		byte[] video = new byte[size];
		for (int k = 0; k < size; k++) {
			video[k] = (byte) (k * 7 + i);
		}
		serve("demo/video/c" + i + ".mp4", video);
		return video;
	}

	private void serveCourses(int n) throws Exception {
		// Builds a JSON array of courses c1..cn titled 第i课, each pointing at video/ci.mp4. A comma
		// goes before every entry after the first.
		StringBuilder sb = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			sb.append(i > 1 ? "," : "").append("{\"id\":\"c").append(i).append("\",\"title1\":\"第").append(i)
					.append("课\",\"name\":\"公开课\",\"abilityname\":\"沟通\",\"videourl\":\"video/c").append(i)
					.append(".mp4\"}");
		}
		serve(LIST, sb.append("]").toString());
	}

	private Activity open() throws Exception {
		// Builds the download screen and waits until the list page shows its header, which means
		// the list reply has been handled.
		Activity a = Robolectric.buildActivity(CourseDownloadMainActivity.class).setup().get();
		waitUntil(() -> texts(page(a, R.id.plv_course)).contains("最新课程"));
		return a;
	}

	/** The pager page holding the view with this id. */
	private static View page(Activity a, int id) {
		// Scans the pager's children and returns the first that holds the id. It throws
		// AssertionError when none does.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vp_main);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page holds " + id);
	}

	private static ListView list(Activity a, int marker) {
		View page = page(a, marker);
		ListView l = (ListView) page.findViewById(R.id.plv_course);
		// The course list page uses plv_course, and the other pages use smlv_course.
		return l != null ? l : (ListView) page.findViewById(R.id.smlv_course);
	}

	private static ListView downloading(Activity a) {
		return (ListView) page(a, R.id.btn_pause_start_all).findViewById(R.id.smlv_course);
	}

	private void swipeDelete(ListView list, int i) throws Exception {
		// Presses 5 px inside the list's right edge at the row's vertical middle. It moves left in
		// five 30 px steps and releases 150 px in, then taps the start point, where the revealed
		// delete button sits.
		View row = row(list, i);
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 5;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		for (int k = 1; k <= 5; k++) {
			touch(list, MotionEvent.ACTION_MOVE, right - 30 * k, y);
		}
		touch(list, MotionEvent.ACTION_UP, right - 150, y);
		// the delete button now shows at the row's right end
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);
		waitIdle();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One single-pointer event at (x, y) with down time equal to event time. It is recycled
		// after dispatch because obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void deleteAll(View page) throws Exception {
		// Opens the delete-all dialog, checks its question, confirms with 确定, then lets the looper
		// finish the deletion.
		page.findViewById(R.id.btn_delete_all).performClick();
		Dialog dlg = dialog();
		assertTrue(texts(dlg.getWindow().getDecorView()).contains("您确认要删除所有课程吗？"));
		tap(dlg.getWindow().getDecorView(), "确定");
		waitIdle();
	}
}
