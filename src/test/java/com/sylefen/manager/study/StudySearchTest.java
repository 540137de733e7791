/*
 * Covers the study map, the search result screens, a module's course list and the two course
 * pickers, each built straight from an intent with replies registered through serve. Paged lists
 * are checked by the fields their requests send. Tag searches count pages from 1, while ability
 * and module lists page by the orderdiy of the last row shown, starting at -1. courses builds
 * replies with ids c0…, titles title0… and orderdiy 0…, so a ten-row page makes the next cursor 9.
 * Popup items are reached through inWindows, and each test that destroys a screen checks that no
 * noteNumChanged receiver outlives it.
 */
package com.sylefen.manager.study;

import static com.sylefen.manager.study.HafoAndNoticeTest.inWindows;
import static com.sylefen.manager.study.StudyHomeTest.course;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.cfg.CourseModule;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.HomePageSearchCourseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SearchCourseActivity;
import com.sylefen.manager.activity.SearchResultActivity;
import com.sylefen.manager.activity.StudyMapActivity;
import com.sylefen.manager.util.KeywordsFlow;
import com.sylefen.manager.util.PullListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The study map, search results, a module's course list and the course picker. */
@Config(qualifiers = "h1600dp")
public class StudySearchTest extends AppTest {

	@Test
	public void studyMapOpensResultsByTagHeadAndKeywordAndRefusesAnEmptyKeyword() throws Exception {
		loginAs("7");
		// The company id saved in the "personal" preferences is what a company search passes on as
		// companyId.
		app().getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("companyID", "9").commit();
		serve("demo/studyPage/QueryTagForStudyMap.action",
				"[{\"abilityId\":78,\"abilityName\":\"战略罗盘\",\"tagArray\":[\"目标\",\"授权\",\"激励\",\"沟通\"]}]");
		Activity map = Robolectric.buildActivity(StudyMapActivity.class).setup().get();
		waitIdle();
		View tags = map.findViewById(R.id.scroll_linearlayout);
		// The ability name comes first, then its tags in the reply's order.
		assertEquals("战略罗盘\n目标\n授权\n激励\n沟通\n", texts(tags));

		tap(tags, "授权");
		Intent byTag = nextStarted();
		assertEquals("授权", byTag.getStringExtra("keyword"));
		assertEquals("tag", byTag.getStringExtra("type"));
		map.findViewById(R.id.study_map_header).performClick();
		Intent byHead = nextStarted();
		assertEquals("head", byHead.getStringExtra("type"));
		// The ability id arrives in the reply as the number 78 and is passed on as the string
		// "78".
		assertEquals("78", byHead.getStringExtra("abilityId"));

		// an empty keyword is refused; a keyword searches the chosen category
		map.findViewById(R.id.studymap_search).performClick();
		// An empty keyword gives a toast and starts nothing.
		assertEquals("请输入搜索关键字", toast());
		assertNull(nextStarted());
		map.findViewById(R.id.studymap_choice).performClick();
		inWindows(R.id.qiye_lesson).performClick();
		// Picking the company-courses item changes the category label and makes the search a
		// company search.
		assertEquals("企业课程", ((TextView) map.findViewById(R.id.studymap_choice)).getText().toString());
		((EditText) map.findViewById(R.id.studymap_edit)).setText("激励");
		map.findViewById(R.id.studymap_search).performClick();
		Intent byKeyword = nextStarted();
		assertEquals(SearchResultActivity.class.getName(), byKeyword.getComponent().getClassName());
		assertEquals("search", byKeyword.getStringExtra("type"));
		assertEquals("9", byKeyword.getStringExtra("companyId"));
		// The flag and the company id come only from the company category chosen above.
		assertTrue(byKeyword.getBooleanExtra("companySearchFlag", false));
		// keys other than back are left to the system
		assertFalse(map.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void searchResultsPageWithoutDecodingEarlierPagesAgain() throws Exception {
		serve("demo/GetMainCounts.action", "12");
		// Titles run "100%25410" to "100%25419" and orderdiy 0 to 9.
		serve("demo/studyPage/SearchContent.action", courses("100%2541", 10));
		Activity result = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(app(), SearchResultActivity.class).putExtra("keyword", "授权").putExtra("type", "tag"))
				.setup().get();
		waitIdle();
		// The header shows back, the keyword and the count of 12 from GetMainCounts.
		assertTrue(texts(result.getWindow().getDecorView()).startsWith("返回\n授权\n共有\n12\n个搜索结果\n"));
		assertEquals("授权", server.last("demo/GetMainCounts.action").fields.get("maincontent.tag"));
		StubServer.Request first = server.last("demo/studyPage/SearchContent.action");
		assertEquals("授权", first.fields.get("maincontent.tag"));
		// Tag searches count their pages from 1.
		assertEquals("1", first.fields.get("page"));
		PullListView list = (PullListView) result.findViewById(R.id.study_search_listview);
		// Read once, "%25" becomes "%", so the title shows as "100%41".
		assertTrue(texts(row(list, 0)).contains("100%41"));

		// A failed page is asked for again.
		serve("demo/studyPage/SearchContent.action.status", "500");
		// The "500" served under the .status name makes this load fail; deleting that file below
		// ends the failure.
		getMore(list);
		new File(data, "demo/studyPage/SearchContent.action.status").delete();
		serve("demo/studyPage/SearchContent.action", courses("第二页", 3));
		getMore(list);
		// The retry asks for page 2 again, so the failed page did not move the page counter.
		assertEquals("2", server.last("demo/studyPage/SearchContent.action").fields.get("page"));
		// 10 + 3 = 13 rows once header and footer views are subtracted.
		assertEquals(13, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first row still reads "100%41", so appending page 2 did not decode the rows already
		// shown a second time.
		assertTrue(texts(row(list, 0)).contains("100%41"));
	}

	@Test
	public void anAbilityHeadShowsItsIntroAndPagesByCursor() throws Exception {
		// Ten rows with orderdiy 0 to 9.
		serve("demo/QueryContentForNenglimokuai.action", courses("战略课", 10));
		ActivityController<SearchResultActivity> screen = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(app(), SearchResultActivity.class).putExtra("keyword", "战略罗盘").putExtra("type", "head")
						.putExtra("abilityId", "78")).setup();
		Activity result = screen.get();
		waitIdle();
		// The intro text that belongs to ability 78.
		assertEquals("具备战略思维，制定战略计划和策略、应对企业战略转型",
				((TextView) result.findViewById(R.id.tv_into)).getText().toString());
		StubServer.Request first = server.last("demo/QueryContentForNenglimokuai.action");
		assertEquals("78", first.fields.get("maincontent.abilityid"));
		assertEquals("-1", first.fields.get("orderdiy"));
		getMore((PullListView) result.findViewById(R.id.study_search_listview));
		// The next cursor is 9, the orderdiy of the last of the ten rows.
		assertEquals("9", server.last("demo/QueryContentForNenglimokuai.action").fields.get("orderdiy"));
		// its list stops listening for downloads and comment counts when the screen is gone
		screen.pause().stop().destroy();
		// Destroying the screen leaves no noteNumChanged receiver.
		assertTrue(receiversFor(ConstValue.PACKAGE_NAME + ".noteNumChanged").isEmpty());
	}

	@Test
	public void aModuleListsItsCoursesWithTheirCount() throws Exception {
		serve("demo/GetMainCounts.action", "11");
		serve("demo/QueryContentForOne.action", courses("漫画课", 10));
		CourseModule module = new CourseModule();
		module.setName("漫画秀");
		module.setTip("用漫画讲管理");
		// Table id 31 goes into both the count request and every page request.
		module.setTableId(31);
		Activity list = Robolectric.buildActivity(CourseSearchResultActivity.class,
				new Intent(app(), CourseSearchResultActivity.class).putExtra("courseModule", module)).setup().get();
		waitIdle();
		String shown = texts(list.getWindow().getDecorView());
		// The header shows back, the module name, the count of 11, then the module's tip, followed
		// by the rows.
		assertTrue(shown, shown.startsWith("返回\n漫画秀\n共\n11\n门课程\n用漫画讲管理\n") && shown.contains("漫画课0"));
		// The count request names the field maincontent.tableId, while the page request below uses
		// tableId.
		assertEquals("31", server.last("demo/GetMainCounts.action").fields.get("maincontent.tableId"));
		assertEquals("-1", server.last("demo/QueryContentForOne.action").fields.get("orderdiy"));
		getMore((PullListView) list.findViewById(R.id.plv_course));
		StubServer.Request more = server.last("demo/QueryContentForOne.action");
		assertEquals("31", more.fields.get("tableId"));
		// As with ability lists, the next page starts after orderdiy 9.
		assertEquals("9", more.fields.get("orderdiy"));
	}

	@Test
	public void studyMapShowsNothingInARowsEmptySlots() throws Exception {
		// One ability with a single tag leaves empty slots in its row.
		serve("demo/studyPage/QueryTagForStudyMap.action", "[{\"abilityId\":78,\"abilityName\":\"战略\",\"tagArray\":[\"目标\"]}]");
		Activity map = Robolectric.buildActivity(StudyMapActivity.class).setup().get();
		waitIdle();
		ViewGroup tags = (ViewGroup) map.findViewById(R.id.scroll_linearlayout);
		// The last child of the tag layout is the row holding that tag.
		ViewGroup row = (ViewGroup) tags.getChildAt(tags.getChildCount() - 1);
		assertNotNull(row.getChildAt(0).getBackground());
		// Only the first slot is filled; slots 1 and 2 get no background.
		assertNull(row.getChildAt(1).getBackground());
		assertNull(row.getChildAt(2).getBackground());
	}

	@Test
	public void coursePickerLoadsMoreOfTheBrowsingHistory() throws Exception {
		loginAs("7");
		// A full first history page of ten.
		serve("demo/GetContentForHistory.action", courses("看过", 10));
		SearchCourseActivity picker = Robolectric.buildActivity(SearchCourseActivity.class).setup().get();
		picker.findViewById(R.id.spinnerView).performClick();
		inWindows(R.id.btnHistory).performClick();
		waitIdle();
		// The older page is registered before the footer asks for it.
		serve("demo/GetContentForHistory.action", courses("更早", 3));
		ListView courses = (ListView) picker.findViewById(R.id.courseListView);
		foot(courses).findViewById(R.id.more_content).performClick();
		waitIdle();
		// 10 + 3 rows, plus 1 for the footer view, which the adapter count includes.
		assertEquals(10 + 3 + 1, courses.getAdapter().getCount());
		row(courses, 0).findViewById(R.id.selectButton).performClick();
		picker.findViewById(R.id.share).performClick();
		// Row 0 of courses(...) has id "c0".
		assertEquals("c0", shadowOf(picker).getResultIntent().getStringExtra("courseID"));
	}

	@Test
	public void coursePickerSearchesByTagAndReturnsTheChosenCourse() throws Exception {
		loginAs("7");
		SearchCourseActivity picker = Robolectric.buildActivity(SearchCourseActivity.class).setup().get();
		waitIdle();
		picker.findViewById(R.id.search).performClick();
		assertEquals("关键字不能为空", toast());
		// An empty keyword sends no search request.
		assertNull(server.last("SearchContent.action"));

		serve("demo/SearchContent.action", "[" + course("c1", "沟通的艺术") + "," + course("c2", "高效会议") + "]");
		KeywordsFlow flow = (KeywordsFlow) picker.findViewById(R.id.keyFlow);
		// The tag cloud is already filled once setup is done.
		assertTrue(flow.getChildCount() > 0);
		TextView tag = (TextView) flow.getChildAt(0);
		tag.performClick();
		waitIdle();
		StubServer.Request search = server.last("demo/SearchContent.action");
		// The tapped tag's own text is sent as the search, together with the user id from loginAs.
		assertEquals(tag.getText().toString(), search.fields.get("maincontent.search"));
		assertEquals("7", search.fields.get("userid"));
		ListView courses = (ListView) picker.findViewById(R.id.courseListView);
		// The count shows the number of rows in the reply, 2.
		assertEquals("2", ((TextView) picker.findViewById(R.id.courseNum)).getText().toString());

		picker.findViewById(R.id.share).performClick();
		// Sharing with nothing selected is refused.
		assertEquals("请选择课程！", toast());
		row(courses, 1).findViewById(R.id.selectButton).performClick();
		picker.findViewById(R.id.share).performClick();
		assertTrue(picker.isFinishing());
		// The result code stays RESULT_CANCELED while the data carries the choice; QATest hands
		// exactly this pair back to the asking screen.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertEquals("c2", shadowOf(picker).getResultIntent().getStringExtra("courseID"));
		// The chosen course also goes back as JSON text.
		assertTrue(shadowOf(picker).getResultIntent().getStringExtra("courseJsonStr").contains("高效会议"));
	}

	@Test
	public void bothPickersShowTheHistoryAfterASearchAndReleaseEachListTheyReplace() throws Exception {
		loginAs("7");
		serve("demo/SearchContent.action", "[" + course("c1", "沟通的艺术") + "]");
		serve("demo/GetContentForHistory.action", courses("看过", 2));
		// Both pickers go through the same steps and must behave alike.
		for (Class<? extends Activity> screen : java.util.Arrays.asList(SearchCourseActivity.class,
				HomePageSearchCourseActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			Activity picker = controller.get();
			((EditText) picker.findViewById(R.id.inputText)).setText("沟通");
			picker.findViewById(R.id.search).performClick();
			waitIdle();
			// Clearing the log after the search makes the next request the history one.
			server.clear();
			picker.findViewById(R.id.spinnerView).performClick();
			inWindows(R.id.btnHistory).performClick();
			waitIdle();
			// A datetime of "0" asks for the first history page.
			assertEquals("0", server.last("demo/GetContentForHistory.action").fields.get("history.datetime"));
			String shown = texts(picker.findViewById(R.id.courseListView));
			// The history rows replace the search results rather than joining them.
			assertTrue(shown, shown.contains("看过1") && !shown.contains("沟通的艺术"));
			controller.pause().stop().destroy();
			// No picker's list receiver is left once the screen is gone.
			assertTrue(receiversFor(ConstValue.PACKAGE_NAME + ".noteNumChanged").isEmpty());
		}
	}

	@Test
	public void homePageSearchAsksForACourseInsteadOfFailing() throws Exception {
		serve("demo/SearchContent.action", "[" + course("c1", "沟通的艺术") + "]");
		HomePageSearchCourseActivity search = Robolectric.buildActivity(HomePageSearchCourseActivity.class).setup().get();
		((EditText) search.findViewById(R.id.inputText)).setText("沟通");
		search.findViewById(R.id.search).performClick();
		waitIdle();
		assertTrue(texts(search.findViewById(R.id.courseListView)).contains("沟通的艺术"));
		// With no course selected, the home page picker shows the same toast and stays open.
		search.findViewById(R.id.share).performClick();
		assertEquals("请选择课程！", toast());
		assertFalse(search.isFinishing());
	}

	// ---- helpers

	/** n courses titled title0…, with orderdiy 0… */
	static String courses(String title, int n) {
		// Example: courses("看过", 2) gives
		// [{"id":"c0",…,"title1":"看过0",…,"orderdiy":"0"},{"id":"c1",…,"title1":"看过1",…,"orderdiy":"1"}].
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			// Ids and orderdiy are sent as strings; imageUrl is empty, so no image is loaded.
			sb.append(i > 0 ? "," : "").append("{\"id\":\"c" + i + "\",\"name\":\"漫画秀\",\"title1\":\"" + title + i
					+ "\",\"content\":\"简介\",\"imageUrl\":\"\",\"orderdiy\":\"" + i + "\"}");
		}
		return sb.append("]").toString();
	}
}
