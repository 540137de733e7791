/*
 * A base activity that plays a slide-in transition when an activity is created and a slide-out
 * transition when it finishes, with a flag for each that subclasses can turn off. It also offers a
 * channel check and a shared dialog that sends the user to PerfectDataActivity.
 */
package com.sylefen.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.view.SchoDialog;

public class BaseActivity extends Activity {

	/**
	 * Both flags default to true. onCreate reads hasInAnim, so a subclass must call
	 * setHasInAnim(false) before its own super.onCreate call for the change to take effect.
	 */
	private boolean hasInAnim = true;
	private boolean hasOutAnim = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hasInAnim) {
			BaseActivity.activityInAnim(this);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition only applies to the finish that was just requested, so this
		// must run after super.finish().
		if (hasOutAnim) {
			BaseActivity.activityOutAnim(this);
		}
	}

	/**
	 * * 进入动画，new Activity出现的动画 *
	 */
	public static void activityInAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.anim_right_enter, R.anim.anim_left_exit);
	}

	/**
	 * * 退出动画，new Activity退出的动画 *
	 */
	public static void activityOutAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.anim_left_enter, R.anim.anim_right_exit);
	}

	public boolean isHasInAnim() {
		return hasInAnim;
	}

	/**
	 * * hasInAnim: true表示有进入动画，false表示没有进入动画 *
	 */
	public void setHasInAnim(boolean hasInAnim) {
		this.hasInAnim = hasInAnim;
	}

	public boolean isHasOutAnim() {
		return hasOutAnim;
	}

	/**
	 * * hasOutAnim: true表示有退出动画，false表示没有退出动画 *
	 */
	public void setHasOutAnim(boolean hasOutAnim) {
		this.hasOutAnim = hasOutAnim;
	}

	/**
	 * Returns true only when the global ConstValue.CHANNEL_ID equals the string "13", and false
	 * for any other value.
	 */
	public boolean isZhide() {
		String channelId = ConstValue.CHANNEL_ID;
		return ("13".equals(channelId));
	}

	public void showJoinDialog() {
		final SchoDialog dialog = new SchoDialog(this, 0, getString(R.string.remind), getString(R.string.join_class_msg), "立刻加入", "取消", "");

		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseActivity.this, PerfectDataActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
