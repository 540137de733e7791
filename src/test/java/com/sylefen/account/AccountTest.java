/*
 * Helpers shared by the account screen tests: a JSON profile reply for the personal info request,
 * setting text and clicking by view id, reading the message of the latest SchoDialog, and naming
 * the class an activity started next.
 */
package com.sylefen.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sylefen.AppTest;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.view.SchoDialog;

/** What the account screens' tests share: a profile, typing, clicking and the app's prompts. */
public abstract class AccountTest extends AppTest {

	/**
	 * Level 3 with 180 points between criteria 100 and 300. ProfileTest checks the score line
	 * built from these numbers: 80 above this level and 120 to the next.
	 */
	protected static final String PROFILE = "{\"name\":\"张三\",\"nickname\":\"zs\",\"sex\":\"男\",\"job\":\"店长\","
			+ "\"company\":\"示例公司\",\"department\":\"销售部\",\"headurl\":\"\",\"email\":\"zs@example.com\","
			+ "\"companyid\":\"31\",\"userid\":\"7\",\"matchcode\":\"3\",\"signatrue\":\"天天向上\",\"phone\":\"13800001111\","
			+ "\"verification\":0,\"lvl\":\"3\",\"integral\":\"180\",\"criterion\":\"100\",\"nextcriterion\":\"300\"}";

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The message of the app's prompt (SchoDialog) last shown, or null. */
	protected static String dialogMessage() {
		Dialog d = dialog();
		// Returns null for any other kind of dialog or for one already dismissed, so an old prompt
		// is not read as a new one.
		if (!(d instanceof SchoDialog) || !d.isShowing()) {
			return null;
		}
		TextView tv = (TextView) d.findViewById(R.id.tv_message);
		return tv == null ? null : tv.getText().toString();
	}

	protected static String nextStarted(Activity a) {
		// Consumes the activity's next started intent, so two calls in a row report two different
		// starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
