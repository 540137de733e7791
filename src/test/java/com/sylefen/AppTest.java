package com.sylefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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
		Field downloads = DownloadService.class.getDeclaredField("downloadManager");
		downloads.setAccessible(true);
		downloads.set(null, null);
	}

	protected Context app() {
		return ContextUtil.getInstance();
	}

	/** The back end answers PATH (e.g. "demo/QueryTag.action") with BODY. */
	protected void serve(String path, String body) throws Exception {
		File f = new File(data, path.endsWith("/") ? path + "index" : path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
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
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (5 s at most). */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
