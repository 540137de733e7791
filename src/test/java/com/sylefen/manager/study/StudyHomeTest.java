/*
 * Robolectric tests for the study home screen, a view pager of six pages driven by a segmented
 * radio group, and for the course lists on its pages. Tests build the home activity, wait for its
 * loads, and then reach a page's view through the fragment manager using the tag
 * FragmentPagerAdapter gives each page. The lists are paged: the first load asks for page 1,
 * getMore asks for the next, a short page makes the foot row say there is no more, and a pull-down
 * refresh asks for page 1 again. Replies are served by path before the screen asks, and deleting a
 * served file makes the next request fail.
 */
package com.sylefen.manager.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.cfg.CourseModule;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.HafoCourseActivity;
import com.sylefen.manager.activity.HomePageActivity2;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.SchoSet;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The study home: its pages from the study_pager asset and the course lists they show. */
@Config(qualifiers = "h1600dp")
public class StudyHomeTest extends AppTest {

	@Test
	public void opensOnThePageTheConfigMarksCurrent() throws Exception {
		// the study home is the main screen's first tab, the abilities its second
		TabManager main = Robolectric.buildActivity(TabManager.class).setup().get();
		// On start the tab host's current spec is the first tab, whose content intent opens
		// HomePageActivity2.
		Intent first = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(HomePageActivity2.class.getName(), first.getComponent().getClassName());
		assertEquals(HafoCourseActivity.class.getName(), shadowOf(shadowOf(main.getTabHost()).getSpecByTag("哈佛"))
				.getContentAsIntent().getComponent().getClassName());
		HomePageActivity2 home = Robolectric.buildActivity(HomePageActivity2.class, first).setup().get();
		waitIdle();
		RadioGroup segments = (RadioGroup) home.findViewById(R.id.segmented);
		String titles = texts(segments);
		// Each title is followed by a newline, so the six segments read as six lines in page
		// order.
		assertEquals("最新\n最热\n本校\n企业\n百科\n地图\n", titles);
		// study_pager marks 最新 (page 0) current; without a mark page 1 would open
		assertEquals(0, segments.getCheckedRadioButtonId());
		ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPager);
		assertEquals(0, pager.getCurrentItem());
		segments.check(3);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void aRefusedSchoolPageGoesBackToThePageBeforeIt() throws Exception {
		// Channel 13 together with verification 2 makes the school page (index 2) refuse; the
		// finally puts channel 2 back so later tests see the usual value.
		ConstValue.CHANNEL_ID = "13";
		try {
			SchoSet.set(app(), "verification", 2);
			HomePageActivity2 home = open();
			RadioGroup segments = (RadioGroup) home.findViewById(R.id.segmented);
			segments.check(2);
			Dialog refused = dialog();
			assertTrue(texts(refused.getWindow().getDecorView()).contains("你的账号没有权限使用此功能"));
			refused.findViewById(R.id.btn_ok).performClick();
			// After OK, both the segment and the pager fall back to page 1, the page just before
			// the refused one.
			assertEquals(1, segments.getCheckedRadioButtonId());
			assertEquals(1, ((ViewPager) home.findViewById(R.id.mViewPager)).getCurrentItem());
		} finally {
			ConstValue.CHANNEL_ID = "2";
		}
	}

	@Test
	public void newestShowsBannerTagsAndCoursesAndKeepsThemForTheNextStart() throws Exception {
		loginAs("7");
		// Table 31 is the module the picker opens later in this test.
		serve("demo/QueryTableInfo.action", "[{\"tablename\":\"漫画秀\",\"tableId\":\"31\"}]");
		serve("demo/placard/QueryPlacardForTime.action", "{\"noticeId\":\"5\",\"image\":\"\"}");
		serve("demo/studyPage/getActionTagList.action",
				"[{\"tagId\":3,\"name\":\"领导力\",\"action\":\"studyPage/QueryTagContent.action\"}]");
		// one course comes without a picture
		serve("demo/studyPage/QueryMainContent.action", "[" + course("c1", "沟通的艺术") + ","
				+ course("c2", "高效会议").replace(",\"imageUrl\":\"\"", "") + "]");
		serve("demo/studyPage/QueryTagContent.action", "[" + course("c3", "带团队") + "]");
		HomePageActivity2 home = open();
		View newest = page(home, 0);

		assertEquals(View.VISIBLE, newest.findViewById(R.id.rl_notice_banner).getVisibility());
		// The tag row puts an all entry ahead of the served tags.
		assertEquals("全部\n领导力\n", texts(newest.findViewById(R.id.mRadioGroup_content)));
		String rows = texts(newest.findViewById(R.id.listview));
		assertTrue(rows, rows.contains("沟通的艺术") && rows.contains("高效会议"));
		StubServer.Request all = server.last("demo/studyPage/QueryMainContent.action");
		// A course list's first request is page 1 and carries the logged-in user's id.
		assertEquals("1", all.fields.get("page"));
		assertEquals("7", all.fields.get("maincontent.userid"));

		// a tag shows its own courses, asked from the tag's action
		tap(newest.findViewById(R.id.mRadioGroup_content), "领导力");
		waitIdle();
		// The tag's list restarts its paging at page 1.
		assertEquals("1", server.last("demo/studyPage/QueryTagContent.action").fields.get("page"));
		rows = texts(newest.findViewById(R.id.listview));
		assertTrue(rows, rows.contains("带团队") && !rows.contains("沟通的艺术"));

		// the module picker opens a module's list, with the table id the server gave
		newest.findViewById(R.id.module_btn).performClick();
		Dialog modules = dialog();
		tap(modules.getWindow().getDecorView(), "漫画秀");
		Intent list = nextStarted();
		assertEquals(CourseSearchResultActivity.class.getName(), list.getComponent().getClassName());
		// The module carries tableId 31 as a number, taken from the string the server sent.
		assertEquals(31, ((CourseModule) list.getSerializableExtra("courseModule")).getTableId());

		// the next start shows the saved courses while the server fails
		new File(data, "demo/studyPage/QueryMainContent.action").delete();
		// open() builds a fresh activity, so these rows can only come from what the first start
		// saved.
		rows = texts(page(open(), 0).findViewById(R.id.listview));
		assertTrue(rows, rows.contains("沟通的艺术") && rows.contains("高效会议"));
	}

	@Test
	public void hottestCompanyClassroomAndWikiPagesLoadTheirCourses() throws Exception {
		loginAs("7");
		// Company 9 in the personal preferences is sent with each company-page query.
		app().getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("companyID", "9").commit();
		serve("demo/QueryHotContent.action", "[" + course("h1", "最热的课") + "]");
		serve("demo/QueryNenglimokuai_1.action", "[{\"id\":78,\"name\":\"战略\",\"companyid\":9}]");
		serve("demo/studyPage/QueryMainContent.action", "[" + course("c1", "公司的课") + "]");
		serve("front/wiki/all", "[" + course("w1", "百科的课") + "]");
		HomePageActivity2 home = open();

		// Pages 1 and 4 are read right after start without switching pages, so their lists load
		// with the home.
		assertTrue(texts(page(home, 1)).contains("最热的课"));
		// The hottest list sends orderdiy 0 on its first request.
		assertEquals("0", server.last("demo/QueryHotContent.action").fields.get("orderdiy"));
		assertTrue(texts(page(home, 4)).contains("百科的课"));
		assertEquals("1", server.last("front/wiki/all").fields.get("page"));
		// Pages 2 and 3 both show company courses under an ability row built from
		// QueryNenglimokuai_1, and each filters by the tapped ability's id together with the
		// company id.
		for (int i : new int[] { 2, 3 }) {
			View company = page(home, i);
			assertTrue(texts(company.findViewById(R.id.listview)).contains("公司的课"));
			assertEquals("全部\n战略\n", texts(company.findViewById(R.id.mRadioGroup_content2)));
			// Clearing first makes the request checked below the one the tap sent.
			server.clear();
			tap(company.findViewById(R.id.mRadioGroup_content2), "战略");
			waitIdle();
			StubServer.Request byAbility = server.last("demo/studyPage/QueryMainContent.action");
			assertEquals("78", byAbility.fields.get("maincontent.abilityid"));
			assertEquals("9", byAbility.fields.get("maincontent.companyid"));
		}
	}

	@Test
	public void theNewestListSaysNoMoreAfterItsLastPage() throws Exception {
		loginAs("7");
		// A full first page of 10 lets the list offer more, and the second page of 3 is short, so
		// the foot then says there is no more.
		serve("demo/studyPage/QueryMainContent.action", StudySearchTest.courses("新课", 10));
		PullListView list = (PullListView) page(open(), 0).findViewById(R.id.listview);
		serve("demo/studyPage/QueryMainContent.action", StudySearchTest.courses("末页", 3));
		getMore(list);
		assertEquals("2", server.last("demo/studyPage/QueryMainContent.action").fields.get("page"));
		assertEquals("没有更多了", footText(list));
	}

	@Test
	public void aPulledRefreshOffersMoreAgainAfterTheLastPage() throws Exception {
		serve("front/wiki/all", StudySearchTest.courses("百科", 10));
		// The wiki page (index 4) uses plv_course rather than listview.
		PullListView list = (PullListView) page(open(), 4).findViewById(R.id.plv_course);
		serve("front/wiki/all", StudySearchTest.courses("末页", 4));
		getMore(list);
		assertEquals("没有更多了", footText(list));

		// A refresh that brings no list keeps the courses shown.
		serve("front/wiki/all", "系统繁忙");
		pull(list);
		assertEquals("更新失败", toast());
		// The 10 + 4 = 14 courses stay after the failed refresh; header and foot rows are taken
		// out of the adapter count.
		assertEquals(14, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		serve("front/wiki/all", StudySearchTest.courses("新百科", 10));
		pull(list);
		// A refresh that succeeds asks for page 1 again and turns the foot back to offering more.
		assertEquals("1", server.last("front/wiki/all").fields.get("page"));
		assertEquals("点击加载更多", footText(list));
	}

	private void pull(PullListView list) throws Exception {
		// Pull-to-refresh by touches: down near the top, moves to 100, 200 and 1000 pixels, then
		// up at 1000, all timed from one start so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y : new int[] { 100, 200, 1000 }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 1000, 0));
		waitIdle();
	}

	// ---- helpers

	/** What the list's foot row says. */
	private static String footText(PullListView list) {
		return ((TextView) foot(list).findViewById(R.id.tv_foot_title)).getText().toString();
	}

	private HomePageActivity2 open() throws Exception {
		HomePageActivity2 home = Robolectric.buildActivity(HomePageActivity2.class).setup().get();
		waitIdle();
		return home;
	}

	/** The view of the home's page i. */
	private static View page(HomePageActivity2 home, int i) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>, which is how a page is found here without the adapter.
		return ((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i).getView();
	}

	static String course(String id, String title) {
		// A course JSON with fixed fields whose orderdiy is the id's hash, so each course gets its
		// own cursor value.
		return "{\"id\":\"" + id + "\",\"name\":\"漫画秀\",\"abilityname\":\"沟通\",\"title1\":\"" + title
				+ "\",\"title2\":\"\",\"content\":\"简介\",\"imageUrl\":\"\",\"betweennow\":\"1天前\",\"notes\":\"3\","
				+ "\"favorite\":\"2\",\"tableId\":\"31\",\"orderdiy\":\"" + id.hashCode() + "\"}";
	}
}
