package com.sylefen.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.module.task.activity.TasksCustomsHome;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskLevelsTest extends AppTest {

	static final String GROUPS = "{\"flag\":true,\"groups\":[{\"name\":\"新手\",\"locked\":2,\"taskList\":["
			+ "{\"id\":11,\"name\":\"入门\",\"locked\":3,\"relUser\":{\"bestStarRank\":2}},"
			+ "{\"id\":12,\"name\":\"进阶\",\"locked\":2},"
			+ "{\"id\":13,\"name\":\"高手\",\"locked\":1}]}]}";

	@Test
	public void explore() throws Exception {
		loginAs("7");
		serve("demo/fronttask/getUserTask.action", GROUPS);
		TabManager tabs = Robolectric.buildActivity(TabManager.class).setup().get();
		tabs.getTabHost().setCurrentTabByTag("闯关");
		TasksCustomsHome home = (TasksCustomsHome) tabs.getLocalActivityManager().getCurrentActivity();
		waitUntil(() -> server.last("getUserTask.action") != null);
		waitIdle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View cbc = home.findViewById(R.id.cbc);
		System.out.println("CBC " + cbc + " " + (cbc == null ? "" : cbc.getWidth() + "x" + cbc.getHeight()));
		print(tabs.getWindow().getDecorView(), "");
	}

	static void print(View v, String in) {
		System.out.println(in + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " " + (v instanceof TextView ? ((TextView) v).getText() : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), in + "  ");
	}
}
