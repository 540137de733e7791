/*
 * Runs the app headless so its screens can be looked at. It starts StubServer on port 18080 and
 * ChatServer on 15469 over one data folder, then walks up to ten screens, starting with
 * GuideActivity. Each screen is built from the intent that started it and given about three
 * seconds of looper time. Its visible texts are then printed indented, and a PNG of its decor view
 * is saved. The next screen is the next activity the app started; on the guide pages, up to five
 * left swipes are tried to get one. Both servers stop in finally, even when a screen throws.
 */
package com.sylefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sylefen.manager.activity.GuideActivity;
import com.sylefen.manager.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import chatserver.ChatServer;
import stubserver.StubServer;

/**
 * The program's start (not a test: the README's start command runs it). Starts stubs/server (and
 * the chat server stand-in) on
 * the data folder -Dstart.data, launches GuideActivity under Robolectric and follows each activity
 * the app starts, printing each screen's visible texts and writing its PNG to -Dstart.shots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// The system properties start.data and start.shots override the default folders. mkdirs
		// lets the program run even when the folders do not exist yet.
		File dataDir = new File(System.getProperty("start.data", "stubs/server/data"));
		File shots = new File(System.getProperty("start.shots", "shots"));
		dataDir.mkdirs();
		shots.mkdirs();
		StubServer server = StubServer.start(18080, dataDir);
		ChatServer chat = ChatServer.start(15469, dataDir);
		try {
			Intent next = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class);
			// Stops after ten screens or at a screen that starts nothing, so an app that keeps
			// starting activities cannot loop forever.
			for (int i = 1; next != null && i <= 10; i++) {
				// This unchecked cast is why the method suppresses the warning. The class comes
				// from the component named in the intent.
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				Activity a = Robolectric.buildActivity(c, next).setup().get();
				// Thirty steps of 100 ms looper time, each followed by a 30 ms real sleep, let
				// delayed posts, timers and the servers' replies settle before the screen is read.
				for (int t = 0; t < 30; t++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(30);
				}
				System.out.println("== screen " + i + ": " + c.getName());
				View root = a.getWindow().getDecorView();
				// The lookahead matches only lines that have at least one character, so only
				// non-empty lines get the three-space indent.
				System.out.print(AppTest.texts(root).replaceAll("(?m)^(?=.)", "   "));
				// The root must already be laid out, because createBitmap rejects a zero width or
				// height. NATIVE graphics mode makes draw render real pixels.
				Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bmp));
				File png = new File(shots, i + "-" + c.getSimpleName() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("   screenshot: " + png.getAbsolutePath());
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Only the guide pages contain R.id.ScrollLayout; other screens that start nothing
				// get no swipes and end the walk.
				View pages = root.findViewById(R.id.ScrollLayout);
				for (int s = 0; next == null && pages != null && s < 5; s++) {
					// the guide pages: swipe on as a user would
					AppTest.swipeLeft(pages);
					next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
			}
		} finally {
			server.stop();
			chat.stop();
		}
	}
}
