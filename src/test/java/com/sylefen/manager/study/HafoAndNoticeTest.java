/*
 * Exercises the Harvard course screen's ability switching and refresh, and the notice list,
 * against replies registered with serve. Abilities are picked by clicking the title and then an
 * item in the popup it shows. inWindows reaches those items by searching every window's root view,
 * since a popup has a window of its own outside the activity's view tree. course builds course
 * rows whose titles differ per list, so the rows on screen show which reply was used.
 */
package com.sylefen.manager.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.HafoCourseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SchoNoticeActivity;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.util.PullListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The six Harvard abilities and the notices. */
@Config(qualifiers = "h1600dp")
public class HafoAndNoticeTest extends AppTest {

	@Test
	public void anAbilityShowsItsOwnCoursesWhateverReplyComesLast() throws Exception {
		// Two all-course rows and one ability row, with titles that tell the lists apart.
		serve("demo/GetHaFoMainContent.action", "[" + course("全部的课1") + "," + course("全部的课2") + "]");
		serve("demo/QueryContentForNenglimokuai.action", "[" + course("机会的课") + "]");
		serve("demo/GetMainCounts.action", "8");
		Activity hafo = Robolectric.buildActivity(HafoCourseActivity.class).setup().get();
		// the user picks 战略罗盘 while the full list is still on its way
		hafo.findViewById(R.id.ll_title).performClick();
		// There is no wait after building, so the all-course request is still outstanding when the
		// ability is chosen; the late reply must not overwrite the ability's rows.
		inWindows(R.id.opportunity).performClick();
		waitIdle();

		assertEquals("战略罗盘", ((TextView) hafo.findViewById(R.id.tv_title)).getText().toString());
		// The count comes from GetMainCounts, asked with the same ability id.
		assertEquals("8", ((TextView) hafo.findViewById(R.id.tv_ability_count)).getText().toString());
		String rows = texts(hafo.findViewById(R.id.plv_course));
		assertTrue(rows, rows.contains("机会的课") && !rows.contains("全部的课1"));
		StubServer.Request asked = server.last("demo/QueryContentForNenglimokuai.action");
		// This item maps to ability 78, and orderdiy -1 asks for the first page.
		assertEquals("78", asked.fields.get("maincontent.abilityid"));
		assertEquals("-1", asked.fields.get("orderdiy"));
		assertEquals("78", server.last("demo/GetMainCounts.action").fields.get("maincontent.abilityid"));
		// The all-course list counts its pages from 0.
		assertEquals("0", server.last("demo/GetHaFoMainContent.action").fields.get("page"));

		// back to all: its own reply was kept for it, so nothing is asked again
		server.clear();
		hafo.findViewById(R.id.btn_back_to_all).performClick();
		waitIdle();
		rows = texts(hafo.findViewById(R.id.plv_course));
		assertTrue(rows, rows.contains("全部的课1") && rows.contains("全部的课2") && !rows.contains("机会的课"));
		// No new request means the all-course rows came from its earlier reply.
		assertNull(server.last("demo/GetHaFoMainContent.action"));
	}

	@Test
	public void aRefreshThatIsNoListKeepsTheCoursesAndAClosedScreenStopsListening() throws Exception {
		serve("demo/GetHaFoMainContent.action", "[" + course("全部的课1") + "," + course("全部的课2") + "]");
		ActivityController<HafoCourseActivity> controller = Robolectric.buildActivity(HafoCourseActivity.class).setup();
		waitIdle();
		ListView list = (ListView) controller.get().findViewById(R.id.plv_course);
		// The count taken before the refresh includes any header and footer views, and is compared
		// the same way below.
		int shown = list.getAdapter().getCount();
		// A reply that is HTML rather than a JSON list.
		serve("demo/GetHaFoMainContent.action", "<html>系统维护</html>");
		((PullListView) list).performRefresh();
		waitIdle();
		assertEquals("获取课程失败", toast());
		// The failed refresh leaves the rows already shown in place.
		assertEquals(shown, list.getAdapter().getCount());
		assertTrue(texts(list).contains("全部的课2"));

		// each ability's list gets its own adapter; none listens once the screen is gone
		serve("demo/QueryContentForNenglimokuai.action", "[" + course("机会的课") + "]");
		controller.get().findViewById(R.id.ll_title).performClick();
		inWindows(R.id.opportunity).performClick();
		waitIdle();
		// A single noteNumChanged receiver after the switch means only one adapter is listening at
		// that moment.
		assertEquals(1, receiversFor(ConstValue.PACKAGE_NAME + ".noteNumChanged").size());
		controller.pause().stop().destroy();
		// Destroying the screen leaves no receiver registered for that action.
		assertTrue(receiversFor(ConstValue.PACKAGE_NAME + ".noteNumChanged").isEmpty());
	}

	@Test
	public void noticesWithAndWithoutAPictureListAndOpenTheirLargeImage() throws Exception {
		// The first notice has no time and no pictures; the second has a time, a small image and a
		// large one.
		serve("demo/QueryPlacards.action", "[{\"noticeId\":\"2\",\"noticeTitle\":\"停水通知\",\"noticeContent\":\"周三停水\"},"
				+ "{\"noticeId\":\"1\",\"time\":\"2015-03-05\",\"image\":\"http://127.0.0.1:18080/s.png\","
				+ "\"maximage\":\"http://127.0.0.1:18080/b.png\",\"noticeTitle\":\"放假通知\",\"noticeContent\":\"国庆放假七天\"}]");
		Activity notices = Robolectric.buildActivity(SchoNoticeActivity.class).setup().get();
		waitIdle();
		ListView list = (ListView) notices.findViewById(R.id.plv_notice);
		String rows = texts(list);
		assertTrue(rows, rows.contains("2015-03-05") && rows.contains("放假通知") && rows.contains("国庆放假七天"));
		assertEquals(View.GONE, notices.findViewById(R.id.noContent).getVisibility());
		StubServer.Request asked = server.last("demo/QueryPlacards.action");
		// Channel 2, and id 0 asks for the newest notices.
		assertEquals("2", asked.fields.get("placard.channelid"));
		assertEquals("0", asked.fields.get("placard.id"));

		// the notice without a picture shows none
		assertTrue(rows, rows.contains("停水通知"));
		// Rows keep the reply's order, so row 0 is the notice without a picture.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.noteic_pic).getVisibility());
		row(list, 1).findViewById(R.id.noteic_pic).performClick();
		Intent image = nextStarted();
		assertEquals(ShowImgActivity.class.getName(), image.getComponent().getClassName());
		// The large image screen gets the maximage URL, not the small image's.
		assertEquals("http://127.0.0.1:18080/b.png", image.getStringExtra("larg_img_url"));
	}

	private static String course(String title) {
		// The id is the title's hashCode as text, so a title always gets the same id; imageUrl is
		// empty, so no image load is needed.
		return "{\"id\":\"" + title.hashCode() + "\",\"tablename\":\"漫画秀\",\"abilityname\":\"战略\",\"title1\":\"" + title
				+ "\",\"content\":\"简介\",\"imageUrl\":\"\",\"orderdiy\":\"5\"}";
	}

	/** The view with this id in the windows shown (e.g. a popup's). */
	@SuppressWarnings("unchecked")
	static View inWindows(int id) throws Exception {
		// WindowManagerGlobal is a hidden framework class, reached by reflection; its mViews field
		// lists the root view of each window added.
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> roots = (List<View>) views.get(global);
		// Walks from the newest window back, so a view in a popup wins over one with the same id
		// in the activity below it.
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (roots.get(i).findViewById(id) != null) {
				return roots.get(i).findViewById(id);
			}
		}
		// The message carries the numeric id, since the resource name is not looked up.
		throw new AssertionError("no window shows " + id);
	}
}
