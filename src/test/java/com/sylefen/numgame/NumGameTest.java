/*
 * Drives the weekly number game screens under Robolectric against a stub server. Each test serves
 * canned JSON for the endpoints a screen calls, builds the activity and waits until its adapter is
 * set. It then clicks grid cells, dialog buttons and list rows, and checks the shown texts, the
 * fields posted back and the next intent started. Every test runs as user "7", which is why the
 * saved picks live in the "num_game_7" preferences. Grid helpers need layout() after the adapter
 * arrives, because cells exist as children only once the grid is measured and laid out.
 */
package com.sylefen.numgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.AnswerNumGameActivity;
import com.sylefen.manager.activity.AnswerNumGameActivity2;
import com.sylefen.manager.activity.HistoryAnswerNumGameActivity;
import com.sylefen.manager.activity.IntroNumGameActivity;
import com.sylefen.manager.activity.NumGameActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.RankNumGameActivity;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.view.NumSelectDialog;
import com.sylefen.manager.view.SchoDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class NumGameTest extends AppTest {

	/** This week's game 12: three pictures whose digits are 3, 7 and 1. */
	private static String game(boolean played) {
		// The game's id 5 is what the save sends as game.gameid. The served order 3, 7, 1 is the
		// answer order, and the answers screen repeats it.
		return "[{\"id\":5,\"num\":\"12\",\"isPlay\":" + played + ",\"list\":[" + cell("3", "苹果") + ","
				+ cell("7", "七星瓢虫") + "," + cell("1", "灯塔") + "]}]";
	}

	private static String cell(String number, String explain) {
		return "{\"number\":\"" + number + "\",\"maximage\":\"img/" + number + ".png\",\"minimage\":\"img/"
				+ number + "s.png\",\"explain\":\"" + explain + "\"}";
	}

	@Before
	public void login() {
		loginAs("7");
	}

	@Test
	public void thisWeeksGameSavesTheRightCountAndShowsTheAnswers() throws Exception {
		serve("demo/QueryGames.action", game(false));
		serve("demo/SaveGameHistory.action", "ok");
		NumGameActivity a = startGame();
		// The picks go 3, 1, 7 against the answer 3, 7, 1, so only cell 0 is in its right place.
		// That is why the save below reports game.num "1".
		pick(a, 0, "3");
		pick(a, 1, "1");
		pick(a, 2, "7");
		assertEquals("3", cellNum(a, 0).getText().toString());
		assertEquals(View.VISIBLE, cellNum(a, 0).getVisibility());

		// Submitting first asks for confirmation. Nothing is sent until the dialog's ok button is
		// pressed, after which the activity finishes.
		a.findViewById(R.id.submit_button).performClick();
		assertEquals("确认提交？", message());
		dialog().findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> a.isFinishing());

		StubServer.Request save = server.last("SaveGameHistory.action");
		assertEquals("1", save.fields.get("game.num"));
		assertEquals("5", save.fields.get("game.gameid"));
		assertEquals("7", save.fields.get("game.userid"));
		// The picks are also kept per user under answer0 to answer2; answer1 holds the digit
		// picked for cell 1.
		assertEquals("1", a.getSharedPreferences("num_game_7", 0).getString("answer1", null));
		Intent next = nextStarted();
		assertEquals(AnswerNumGameActivity2.class.getName(), next.getComponent().getClassName());

		// The answers screen is built from the intent the game started, so it shows what that
		// intent carries. Its list is set asynchronously, hence the wait.
		AnswerNumGameActivity2 answers = Robolectric.buildActivity(AnswerNumGameActivity2.class, next).setup().get();
		waitUntil(() -> ((ListView) answers.findViewById(R.id.listView)).getAdapter() != null);
		List<String> rows = rowTexts((ListView) answers.findViewById(R.id.listView));
		assertEquals("[3 苹果, 7 七星瓢虫, 1 灯塔]", rows.toString());
	}

	@Test
	public void submitNeedsEveryCellAndDistinctDigits() throws Exception {
		serve("demo/QueryGames.action", game(false));
		NumGameActivity a = startGame();
		// With only cell 0 filled, the first submit stops at the missing-digit message. The next
		// picks fill every cell but repeat 3, which trips the duplicate check instead.
		pick(a, 0, "3");
		a.findViewById(R.id.submit_button).performClick();
		assertEquals("您还有密码没填出来哦！！", message());

		pick(a, 1, "3");
		pick(a, 2, "1");
		a.findViewById(R.id.submit_button).performClick();
		assertEquals("您的密码有重复的数字哦，请重新选择！！", message());
		// Idling lets any queued request go out before checking that no save was posted.
		waitIdle();
		assertNull(server.last("SaveGameHistory.action"));
	}

	@Test
	public void clearingACellClearsWhatItShows() throws Exception {
		serve("demo/QueryGames.action", game(false));
		NumGameActivity a = startGame();
		pick(a, 0, "3");
		// A null pick presses the dialog's ok button without choosing a digit, which empties the
		// cell. Its number view goes GONE and submit again reports a missing digit.
		pick(a, 0, null);
		assertEquals(View.GONE, cellNum(a, 0).getVisibility());
		a.findViewById(R.id.submit_button).performClick();
		assertEquals("您还有密码没填出来哦！！", message());
	}

	@Test
	public void aPlayedGameShowsTheSavedDigitsAndIsReadOnly() throws Exception {
		serve("demo/QueryGames.action", game(true));
		// A game served with isPlay true reads its digits back from these preferences, so they are
		// written before the activity starts; commit() makes them visible at once.
		app().getSharedPreferences("num_game_7", 0).edit().putString("answer0", "3").putString("answer1", "1")
				.putString("answer2", "7").commit();
		NumGameActivity a = startGame();
		assertEquals("1", cellNum(a, 1).getText().toString());
		assertEquals(View.VISIBLE, cellNum(a, 1).getVisibility());

		// On a played game a cell tap opens the read-only notice dialog instead of the digit
		// picker. Submit shows the same notice and posts nothing.
		clickCell(a, 1);
		assertTrue(dialog() instanceof SchoDialog);
		assertEquals("您这周的数字密码已提交！", message());
		a.findViewById(R.id.submit_button).performClick();
		assertEquals("您这周的数字密码已提交！", message());
		waitIdle();
		assertNull(server.last("SaveGameHistory.action"));
	}

	@Test
	public void pastGamesListTheirAnswers() throws Exception {
		// Two past games, served newest first. Each row shows its num and datetime, and the second
		// game has two cells.
		serve("demo/QueryGameKeys.action", "[{\"id\":4,\"num\":\"11\",\"datetime\":\"2024-05-06\",\"list\":["
				+ cell("2", "两只鸭") + "]},{\"id\":3,\"num\":\"10\",\"datetime\":\"2024-04-29\",\"list\":["
				+ cell("9", "九连环") + "," + cell("4", "四叶草") + "]}]");
		HistoryAnswerNumGameActivity h = Robolectric.buildActivity(HistoryAnswerNumGameActivity.class).setup().get();
		ListView list = (ListView) h.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("[期数： 11 2024-05-06, 期数： 10 2024-04-29]", rowTexts(list).toString());

		// Rows exist as list children only after layout. Clicking the second row opens that game's
		// answers, titled from its num 10.
		layout(list);
		list.getChildAt(1).performClick();
		Intent next = shadowOf(h).getNextStartedActivity();
		assertEquals(AnswerNumGameActivity.class.getName(), next.getComponent().getClassName());
		AnswerNumGameActivity week = Robolectric.buildActivity(AnswerNumGameActivity.class, next).setup().get();
		assertEquals("第10期", ((TextView) week.findViewById(R.id.TabName)).getText().toString());
		assertEquals("[9 九连环, 4 四叶草]", rowTexts((ListView) week.findViewById(R.id.listView)).toString());
	}

	@Test
	public void rankingHasThreeTabsAndARowOpensTheUsersPage() throws Exception {
		// The three ranking endpoints feed the three tabs in order: last week, total and rate. The
		// rate row sends its userid as a string, while the others use numbers.
		String who = "\"sex\":\"男\",\"company\":\"公司\",\"image\":\"head/1.png\"";
		serve("demo/QueryGameHistoryForUserLastWeek.action",
				"[{\"name\":\"张三\",\"userid\":21,\"num\":3," + who + "}]");
		serve("demo/QueryGameHistoryForUserTotal.action",
				"[{\"name\":\"李四\",\"userid\":22,\"score\":30,\"num\":9," + who + "}]");
		serve("demo/QueryGameHistoryForUserRate.action",
				"[{\"name\":\"王五\",\"userid\":\"23\",\"rate\":75," + who + "}]");
		RankNumGameActivity r = Robolectric.buildActivity(RankNumGameActivity.class).setup().get();
		TabHost tabs = (TabHost) r.findViewById(R.id.tabhost);
		// The tabs are added once the requests return, so the test waits until all three exist
		// before reading them.
		waitUntil(() -> tabs.getTabWidget() != null && tabs.getTabWidget().getTabCount() == 3);

		assertEquals("[1 张三 分数：3分]", rowTexts((ListView) tabs.getCurrentView()).toString());
		tabs.setCurrentTab(1);
		assertEquals("[1 李四 总分：30分]", rowTexts((ListView) tabs.getCurrentView()).toString());
		tabs.setCurrentTab(2);
		ListView rate = (ListView) tabs.getCurrentView();
		assertEquals("[1 王五 胜率：75%]", rowTexts(rate).toString());

		layout(rate);
		// A ranking row opens the user's page with that row's userid, here "23", in the "userID"
		// extra.
		rate.getChildAt(0).performClick();
		Intent next = nextStarted();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("23", next.getStringExtra("userID"));
	}

	@Test
	public void theMenuOpensHistoryRankingAndTheRules() throws Exception {
		serve("demo/QueryGames.action", game(false));
		NumGameActivity a = startGame();
		// Each menu entry opens one activity. The intro screen is then built on its own to check
		// that it shows the rules string.
		assertEquals(HistoryAnswerNumGameActivity.class.getName(), openFromMenu(a, R.id.history_answer));
		assertEquals(RankNumGameActivity.class.getName(), openFromMenu(a, R.id.rank));
		assertEquals(IntroNumGameActivity.class.getName(), openFromMenu(a, R.id.about));

		IntroNumGameActivity intro = Robolectric.buildActivity(IntroNumGameActivity.class).setup().get();
		String rules = texts(intro.getWindow().getDecorView());
		assertTrue(rules, rules.contains(intro.getString(R.string.rule_num_game)));
	}

	private String openFromMenu(NumGameActivity a, int entry) {
		// The menu is opened by calling its click handler directly with a null view. Each entry
		// must also close the menu dialog.
		a.ShowNumGameMenu(null);
		Dialog menu = dialog();
		menu.findViewById(entry).performClick();
		assertFalse(menu.isShowing());
		return nextStarted().getComponent().getClassName();
	}

	private NumGameActivity startGame() throws Exception {
		NumGameActivity a = Robolectric.buildActivity(NumGameActivity.class).setup().get();
		// The grid's adapter is set once QueryGames.action answers. Every grid helper relies on
		// this wait plus the layout that follows.
		waitUntil(() -> ((AdapterView<?>) a.findViewById(R.id.numgridview)).getAdapter() != null);
		layout(a.findViewById(R.id.numgridview));
		return a;
	}

	/** Taps a cell and picks a digit in the dialog, or clears it when num is null. */
	private void pick(NumGameActivity a, int cell, String num) {
		// Tapping a cell must open the digit picker, and picking a digit or pressing ok must close
		// it.
		clickCell(a, cell);
		Dialog d = dialog();
		assertTrue(d instanceof NumSelectDialog);
		d.findViewById(num == null ? R.id.ok_btn : numId(num)).performClick();
		assertFalse(d.isShowing());
	}

	private static int numId(String num) {
		int[] ids = { R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8,
				R.id.num9 };
		// Maps a digit string to its picker button: "3" gives ids[2], which is R.id.num3. Only "1"
		// to "9" are valid; "0" would index -1 and throw.
		return ids[Integer.parseInt(num) - 1];
	}

	private void clickCell(NumGameActivity a, int cell) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.numgridview);
		// performItemClick runs the grid's item-click listener with the child at that position, so
		// the grid must already be laid out.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
	}

	private TextView cellNum(Activity a, int cell) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.numgridview);
		// Each cell's digit sits in its child's R.id.num view. Before layout, getChildAt returns
		// null.
		return (TextView) grid.getChildAt(cell).findViewById(R.id.num);
	}

	private static String message() {
		Dialog d = dialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
	}

	private static void layout(View v) {
		// An exact 480 by 800 size makes the view lay out the same way on every run. The 50 ms
		// idle then runs the layout callbacks and any posted work.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Each row of the list as its visible texts joined by spaces. */
	private static List<String> rowTexts(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for each position, whatever is on
			// screen. texts gives one text per line, so the row's lines are rejoined with spaces,
			// as in "3 苹果".
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list)).split("\n")));
		}
		return rows;
	}
}
