package com.sylefen.manager.course;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows, read as a user reads it. */
final class Screen {

	private Screen() {
	}

	/** The shown texts under v, one a line. */
	static String texts(View v) {
		List<TextView> tvs = new ArrayList<TextView>();
		collect(v, tvs);
		StringBuilder sb = new StringBuilder();
		for (TextView tv : tvs) {
			if (tv.isShown()) {
				sb.append(tv.getText()).append('\n');
			}
		}
		return sb.toString();
	}

	/** Row i of the list's own items (after its headers), as laid out on screen. */
	static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Taps the shown text, as a user taps a label: the click lands on its nearest clickable holder. */
	static void tap(View root, String text) {
		List<TextView> tvs = new ArrayList<TextView>();
		collect(root, tvs);
		for (TextView tv : tvs) {
			if (tv.isShown() && tv.getText().toString().equals(text)) {
				View v = tv;
				while (!v.isClickable() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	private static void collect(View v, List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
