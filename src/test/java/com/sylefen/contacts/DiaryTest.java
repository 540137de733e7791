/*
 * Tests the diary pages of user 7 against a stub server that serves two diaries. The list opens
 * each diary in DiaryReadActivity with that diary's own image list. Editing from the read page
 * posts an update and, through the chain of activity results, makes the list load again. A new
 * diary is written from a camera and crop result. The long-press menu opens a diary or deletes it,
 * keeping the row when the server answers fail.
 */
package com.sylefen.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sylefen.account.AccountTest;
import com.sylefen.manager.activity.DiaryActivity;
import com.sylefen.manager.activity.DiaryReadActivity;
import com.sylefen.manager.activity.DiaryWriteActivity;
import com.sylefen.manager.activity.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class DiaryTest extends AccountTest {

	private static final String PICTURE = "http://127.0.0.1:18080/img/5.png";
	/**
	 * Diary 5 has one image; its imagelist is itself a JSON string inside the JSON, hence the
	 * escaped quotes, while diary 6 has an empty imagelist.
	 */
	private static final String DIARIES = "[{\"id\":\"5\",\"content\":\"今天去爬山\",\"datetime\":\"1714550400000\","
			+ "\"picPaths\":\"\",\"imagelist\":\"[{\\\"image\\\":\\\"" + PICTURE + "\\\"}]\"},"
			+ "{\"id\":\"6\",\"content\":\"读书\",\"datetime\":\"1714636800000\",\"picPaths\":\"\",\"imagelist\":\"\"}]";

	/**
	 * Logs in as 7, serves the list and waits until the adapter is set, since the list loads
	 * asynchronously.
	 */
	private DiaryActivity diaries() throws Exception {
		loginAs("7");
		serve("demo/QueryDiaryForUser_1.action", DIARIES);
		DiaryActivity a = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		waitUntil(() -> list(a).getAdapter() != null);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.diarylistview);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> images(Intent intent) {
		// getSerializableExtra returns Serializable, so the cast cannot be checked.
		return (List<Map<String, Object>>) intent.getSerializableExtra("imageList");
	}

	/** Picks the item titled TITLE of the long-press menu last shown. */
	private static void clickMenuItem(String title) {
		AlertDialog menu = (AlertDialog) dialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Items are matched by their toString, so TITLE must equal the shown text exactly; a
			// missing title fails the test.
			if (menu.getListView().getAdapter().getItem(i).toString().equals(title)) {
				ShadowAlertDialog shadow = shadowOf(menu);
				shadow.clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void eachDiaryOpensWithItsOwnPicturesAndIsEditedFromItsPage() throws Exception {
		DiaryActivity a = diaries();
		assertEquals("7", server.last("QueryDiaryForUser_1.action").fields.get("diary.userid"));
		assertNotNull(find(list(a), "今天去爬山"));

		tap(list(a), "读书");
		Intent plain = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DiaryReadActivity.class.getName(), plain.getComponent().getClassName());
		// An empty imagelist string gives an empty list, not a missing extra.
		assertTrue(images(plain).isEmpty());
		tap(list(a), "今天去爬山");
		Intent withPicture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PICTURE, images(withPicture).get(0).get("image"));

		serve("demo/UpdateDiary", "ok");
		DiaryReadActivity read = Robolectric.buildActivity(DiaryReadActivity.class, withPicture).setup().get();
		assertEquals("今天去爬山", text(read, R.id.diary_content));
		// One child in llayout for the single picture of diary 5.
		assertEquals(1, ((ViewGroup) read.findViewById(R.id.llayout)).getChildCount());
		tap(read, "编辑");
		ShadowActivity.IntentForResult edit = shadowOf(read).getNextStartedActivityForResult();
		DiaryWriteActivity w = Robolectric.buildActivity(DiaryWriteActivity.class, edit.intent).setup().get();
		assertEquals("今天去爬山", text(w, R.id.editText));
		((EditText) w.findViewById(R.id.editText)).append("，山顶有风");
		click(w, R.id.submit);
		waitUntil(w::isFinishing);
		StubServer.Request update = server.last("UpdateDiary");
		assertEquals("5", update.fields.get("id"));
		assertEquals("今天去爬山，山顶有风", update.fields.get("content"));

		// Back on the read page and then the list, which loads the diaries again.
		shadowOf(read).receiveResult(edit.intent, DiaryActivity.ACTIVITY_UPDATE, null);
		assertTrue(read.isFinishing());
		shadowOf(a).receiveResult(withPicture, shadowOf(read).getResultCode(), null);
		waitUntil(() -> server.requests().stream().filter(r -> r.path.endsWith("QueryDiaryForUser_1.action")).count() == 2);
	}

	@Test
	public void aDiaryIsWrittenWithAPhotoAndText() throws Exception {
		DiaryActivity a = diaries();
		serve("demo/UpLoadDiary", "ok");
		click(a, R.id.write_diary);
		tap(dialog().getWindow().getDecorView(), "拍照写日记");
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The camera result leads to a crop request, and the crop's 48x32 bitmap in data leads on
		// to the write page.
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888)));
		Intent write = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(DiaryWriteActivity.class.getName(), write.getComponent().getClassName());

		DiaryWriteActivity w = Robolectric.buildActivity(DiaryWriteActivity.class, write).setup().get();
		((EditText) w.findViewById(R.id.editText)).append("山顶的风景");
		click(w, R.id.submit);
		waitUntil(w::isFinishing);
		assertEquals(DiaryActivity.ACTIVITY_UPDATE, shadowOf(w).getResultCode());
		StubServer.Request up = server.last("UpLoadDiary");
		// picPaths holds one leading character before the photo's path; content is that path, a
		// newline and the text, and the path also names the uploaded file field.
		String path = up.fields.get("picPaths").substring(1);
		assertTrue(path.endsWith(".jpg"));
		assertEquals(path + "\n山顶的风景", up.fields.get("content"));
		assertEquals("7", up.fields.get("userid"));
		assertTrue(up.fields.get(path).startsWith("<file:"));
	}

	@Test
	public void theMenuOfADiaryOpensOrDeletesIt() throws Exception {
		DiaryActivity a = diaries();
		// The first delete is answered with fail.
		serve("demo/DeleteDiaryForId.action", "fail");
		// Row 0 is diary 5, so its open intent carries the picture.
		list(a).getChildAt(0).performLongClick();
		clickMenuItem("打开");
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PICTURE, images(open).get(0).get("image"));

		// A refused delete keeps the diary.
		list(a).getChildAt(1).performLongClick();
		clickMenuItem("删除");
		waitUntil(() -> "删除失败".equals(toast()));
		assertEquals(2, list(a).getAdapter().getCount());

		serve("demo/DeleteDiaryForId.action", "ok");
		list(a).getChildAt(1).performLongClick();
		clickMenuItem("删除");
		waitUntil(() -> "已删除".equals(toast()));
		assertEquals("1714636800000", server.last("DeleteDiaryForId.action").fields.get("diary.datetime"));
		assertEquals(1, list(a).getAdapter().getCount());
	}
}
