package com.sylefen;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.download.DownloadService;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.module.task.util.C;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app as the host starts it, with the back-end stand-in on the port
 * cfg.xml names, answering from a data folder each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected File data;

	@Before
	public void startServer() throws Exception {
		data = Files.createTempDirectory("backend").toFile();
		server = StubServer.start(18080, data);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// The app runs once per process; these statics outlive a test in the same sandbox.
		C.TASK_INTERFACE_PRE = C.FRONTTASK;
		UserInfo.clearUserInfo();
		restartDownloads();
	}

	/** As when the app starts anew: the next DownloadService.getDownloadManager reads the database. */
	protected static void restartDownloads() throws Exception {
		Field downloads = DownloadService.class.getDeclaredField("downloadManager");
		downloads.setAccessible(true);
		downloads.set(null, null);
	}

	protected Context app() {
		return ContextUtil.getInstance();
	}

	/** The back end answers PATH (e.g. "demo/QueryTag.action") with BODY. */
	protected void serve(String path, String body) throws Exception {
		serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	protected void serve(String path, byte[] body) throws Exception {
		File f = new File(data, path.endsWith("/") ? path + "index" : path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body);
	}

	protected List<StubServer.Request> requests() {
		return server.requests();
	}

	/** A logged-in user, as the login screens store it. */
	protected void loginAs(String userId) {
		app().getSharedPreferences("personal", Context.MODE_PRIVATE).edit()
				.putString("userID", userId).putString("username", "u" + userId).putLong("encode", 1234L).commit();
	}

	/** Runs the main looper while background work and the back end's replies settle. */
	protected void waitIdle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- the screen, read and touched as a user does

	/** The texts under v that its visible views show, one a line (views not laid out yet count too). */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).length() > 0) {
				sb.append(((TextView) v).getText()).append('\n');
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The first TextView on screen under v that says text, or null. */
	protected static TextView find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown text as a user taps a label: the click lands on its nearest clickable holder. */
	protected static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	protected static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** Row i of the list's own items (after its headers), as laid out on screen. */
	protected static View row(AbsListView list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getChildAt(i + headers - list.getFirstVisiblePosition());
	}

	/** The list's foot row: its adapter's last view. */
	protected static View foot(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Taps the list's foot row ("点击加载更多") and waits for the next page. */
	protected void getMore(ListView list) throws Exception {
		foot(list).performClick();
		waitIdle();
	}

	protected static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The receivers still registered for the broadcast action. */
	protected static List<BroadcastReceiver> receiversFor(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action));
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
