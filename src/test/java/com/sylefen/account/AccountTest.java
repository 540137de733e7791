package com.sylefen.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.view.SchoDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account screens' tests share: typing, clicking and reading what the screen shows. */
public abstract class AccountTest extends AppTest {

	protected static final String PROFILE = "{\"name\":\"张三\",\"nickname\":\"zs\",\"sex\":\"男\",\"job\":\"店长\","
			+ "\"company\":\"示例公司\",\"department\":\"销售部\",\"headurl\":\"\",\"email\":\"zs@example.com\","
			+ "\"companyid\":\"31\",\"userid\":\"7\",\"matchcode\":\"3\",\"signatrue\":\"天天向上\",\"phone\":\"13800001111\","
			+ "\"verification\":0,\"lvl\":\"3\",\"integral\":\"180\",\"criterion\":\"100\",\"nextcriterion\":\"300\"}";

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the shown view whose text is TEXT, as a user tapping that label. */
	protected static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no shown view says " + text);
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the app's prompt (SchoDialog) last shown, or null. */
	protected static String dialogMessage() {
		Dialog d = dialog();
		if (!(d instanceof SchoDialog) || !d.isShowing()) {
			return null;
		}
		TextView tv = (TextView) d.findViewById(R.id.tv_message);
		return tv == null ? null : tv.getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
