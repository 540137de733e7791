/*
 * Drives the course detail screens under Robolectric to check two things: each kind of course
 * media opens in the right viewer, and downloaded or cached media stay encrypted on disk. A test
 * serves bytes from the stub server. It may then download course c1 through the NoteActivity
 * download button. Next it clicks the course thumbnail and builds the next screen from the intent
 * the previous screen started. next() checks which activity that intent targets, so each step
 * depends on the one before. Before every test, setUp logs in as user 7 and marks external storage
 * as mounted.
 */
package com.sylefen.manager.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylefen.AppTest;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.NoteNoCommentActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.ShowVideoActivity;
import com.sylefen.manager.download.DownloadInfo;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.imageview.DisplayHtmlActivity;
import com.sylefen.manager.imageview.DisplayImageActivity;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.secure.SecureDiskCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A course's media opens by its type; downloaded media are stored encrypted and open decrypted. */
public class MediaViewerTest extends AppTest {

	/**
	 * Base of every resolved media URL. Served paths begin with demo/ because relative paths such
	 * as video/c1.mp4 end up under this base, as the assertions on WEB + path show.
	 */
	private static final String WEB = "http://127.0.0.1:18080/demo/";

	@Before
	public void setUp() {
		loginAs("7");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aDownloadedCourseOpensOfflineAndPlaysItsVideoDecrypted() throws Exception {
		// Byte i is i*13 truncated to a byte, so byte 20 is 260 mod 256 = 4. The varied pattern
		// makes it unlikely that an encrypted copy equals the plain bytes by chance.
		byte[] video = new byte[300];
		for (int i = 0; i < video.length; i++) {
			video[i] = (byte) (i * 13);
		}
		serve("demo/video/c1.mp4", video);
		File stored = download(new Intent().putExtra("videourl", "video/c1.mp4"));
		// The stored download must differ from the served bytes, which shows it is not kept as
		// served.
		assertFalse(java.util.Arrays.equals(video, Files.readAllBytes(stored.toPath())));

		// type download selects the offline path. videourl is absolute here, while download() was
		// given the relative path, yet the player still ends up at the downloaded file.
		Intent offline = new Intent(app(), NoteNoCommentActivity.class).putExtra("type", "download")
				.putExtra("module_content_ID", "c1").putExtra("module_id", "m1").putExtra("maintitle", "沟通的艺术")
				.putExtra("content", "课程简介").putExtra("moduleTag", "悦读慧").putExtra("remarks", "值得一读")
				.putExtra("extraImgUrl", "img/t.png").putExtra("videourl", WEB + "video/c1.mp4");
		Activity note = Robolectric.buildActivity(NoteNoCommentActivity.class, offline).setup().get();
		String shown = texts(note.getWindow().getDecorView());
		assertTrue(shown, shown.contains("沟通的艺术") && shown.contains("课程简介") && shown.contains("值得一读"));
		note.findViewById(R.id.iv_image).performClick();
		// The player is built from the very intent the click started, so it sees the same extras.
		Activity player = Robolectric.buildActivity(ShowVideoActivity.class, next(ShowVideoActivity.class)).setup().get();
		VideoView vv = (VideoView) player.findViewById(R.id.vv_video);
		// The decrypted copy is prepared asynchronously, so the test waits until the VideoView has
		// been given a URI.
		waitUntil(() -> shadowOf(vv).getVideoURIString() != null);
		File plain = new File(shadowOf(vv).getVideoURIString());
		// Playback uses a decrypted sibling whose name is the stored path plus the .4p suffix,
		// never the encrypted file itself.
		assertEquals(stored.getPath() + ".4p", plain.getPath());
		assertArrayEquals(video, Files.readAllBytes(plain.toPath()));
		player.finish(); // the plain copy does not outlive playback
		assertFalse(plain.exists());
	}

	@Test
	public void aDownloadedPictureOpensDecrypted() throws Exception {
		serve("demo/img/big.png", png(40, 30));
		File stored = download(new Intent().putExtra("maximageurl", "img/big.png").putExtra("extraImgUrl", "img/t.png"));

		Activity note = Robolectric.buildActivity(NoteActivity.class, courseIntent()
				.putExtra("maximageurl", "img/big.png").putExtra("extraImgUrl", "img/t.png")).setup().get();
		note.findViewById(R.id.iv_image).performClick();
		Activity viewer = Robolectric.buildActivity(ShowImgActivity.class, next(ShowImgActivity.class)).setup().get();
		ImageView img = (ImageView) viewer.findViewById(R.id.img);
		// Waits for two things: the drawable is set and the .4p decrypted copy is gone again.
		// Together they mean the picture was shown and its temporary plain file removed.
		waitUntil(() -> !new File(stored.getPath() + ".4p").exists() && img.getDrawable() != null);
		// the 40x30 picture, stretched to the screen's width
		assertEquals(img.getDrawable().getIntrinsicWidth() * 3, img.getDrawable().getIntrinsicHeight() * 4);
		// shown from the download: the picture was fetched once, by the download
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals("demo/img/big.png")).count());
	}

	@Test
	public void imagesPageThroughAndTheirCacheIsKeptEncrypted() throws Exception {
		// p1 is kept for comparison with the cache entry. p2 has the same size, so the ratio check
		// needs no second picture.
		byte[] p1 = png(20, 10);
		serve("demo/img/p1.png", p1);
		serve("demo/img/p2.png", png(20, 10));
		// resType 3 with imgUrlArr gives a paged image course. Its thumbnail shows the page count,
		// 1/2 for these two entries.
		Intent offline = new Intent(app(), NoteNoCommentActivity.class).putExtra("module_content_ID", "c2")
				.putExtra("maintitle", "PDF课").putExtra("resType", "3")
				.putExtra("imgUrlArr", "[\"img/p1.png\",\"img/p2.png\"]");
		Activity note = Robolectric.buildActivity(NoteNoCommentActivity.class, offline).setup().get();
		assertTrue(texts(note.getWindow().getDecorView()).contains("1/2"));
		// For this course type the click target is rl_new_course_thumb rather than iv_image.
		note.findViewById(R.id.rl_new_course_thumb).performClick();
		FragmentActivity pages = Robolectric.buildActivity(DisplayImageActivity.class, next(DisplayImageActivity.class))
				.setup().get();
		assertEquals("PDF课", ((TextView) pages.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("1/2", ((TextView) pages.findViewById(R.id.tv_page_num)).getText().toString());
		waitUntil(() -> ((ImageView) pages.findViewById(R.id.iv_main)).getDrawable() != null);
		ImageView first = (ImageView) pages.findViewById(R.id.iv_main);
		// A 20x10 picture gives width = 2 * height, 20 = 10 * 2.
		assertEquals(first.getDrawable().getIntrinsicWidth(), first.getDrawable().getIntrinsicHeight() * 2); // 20x10

		// The cast asserts that the loader's disk cache is a SecureDiskCache. getFilePath gives
		// the raw file on disk, and get gives a readable file.
		SecureDiskCache cache = (SecureDiskCache) ImageLoader.getInstance().getDiskCache();
		File kept = new File(cache.getFilePath(WEB + "img/p1.png"));
		assertTrue(kept.exists());
		assertFalse(java.util.Arrays.equals(p1, Files.readAllBytes(kept.toPath())));
		// Showing the page must not leave a .4p decrypted copy beside the cache entry.
		assertFalse(new File(kept.getPath() + ".4p").exists());
		assertArrayEquals(p1, Files.readAllBytes(cache.get(WEB + "img/p1.png").toPath()));
	}

	@Test
	public void anHtmlCourseOpensItsPage() throws Exception {
		// resType 5 marks an HTML course. Its thumbnail label reads WORD, and the relative wordUrl
		// is loaded under the base.
		Intent offline = new Intent(app(), NoteNoCommentActivity.class).putExtra("module_content_ID", "c3")
				.putExtra("maintitle", "文档课").putExtra("resType", "5").putExtra("wordUrl", "doc/c3.html");
		Activity note = Robolectric.buildActivity(NoteNoCommentActivity.class, offline).setup().get();
		assertTrue(texts(note.getWindow().getDecorView()).contains("WORD"));
		note.findViewById(R.id.rl_new_course_thumb).performClick();
		Activity page = Robolectric.buildActivity(DisplayHtmlActivity.class, next(DisplayHtmlActivity.class)).setup().get();
		assertEquals("文档课", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(WEB + "doc/c3.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_main))
				.getLastLoadedUrl());
	}

	// ---------------------------------------------------------------------------------------

	private static Intent courseIntent() {
		// Base extras for course c1 in module m1. download() and the picture test merge media
		// extras on top of these with putExtras.
		return new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class).putExtra("module_content_ID", "c1")
				.putExtra("module_id", "m1").putExtra("maintitle", "沟通的艺术").putExtra("content", "课程简介")
				.putExtra("moduleTag", "公开课").putExtra("note_count", "0");
	}

	/** Downloads course c1 from its detail screen; returns the stored file. */
	private File download(Intent extras) throws Exception {
		// The caller's extras decide what gets downloaded: a videourl gives a video, and a
		// maximageurl gives the picture.
		Activity a = Robolectric.buildActivity(NoteActivity.class, courseIntent().putExtras(extras)).setup().get();
		a.findViewById(R.id.tv_download).performClick();
		// The record is looked up right after the click and used in the lambda below. So the click
		// must have registered it synchronously, or this throws.
		DownloadInfo info = DownloadService.getDownloadManager(a).getDownloadInfoByCourse("c1");
		waitUntil(() -> info.getState() == HttpHandler.State.SUCCESS);
		// Asserting SUCCESS after the wait makes a download that never finished fail here, not at
		// a later file read.
		assertEquals(HttpHandler.State.SUCCESS, info.getState());
		a.finish();
		// The returned path is the encrypted stored file. Finishing the detail screen first does
		// not remove the record.
		return new File(info.getFileSavePath());
	}

	private static Intent next(Class<?> expected) {
		// Takes the most recently started intent and fails if there is none or it targets another
		// class.
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fresh TYPE_INT_RGB image is all black, so only the w by h dimensions carry meaning for
		// the assertions.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
