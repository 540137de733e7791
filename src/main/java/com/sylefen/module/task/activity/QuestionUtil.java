/*
 * Builds and binds the option buttons of a quiz question. addOption creates a styled CheckBox,
 * adds it to the CustomGroup and hands it to setOptionState, which can also be called alone to
 * rebind a reused button. Each button carries its Option as a tag. Its click handler writes the
 * choice back to that Option, and in radio mode it also clears the sibling buttons' Options. The
 * class keeps no state.
 */
package com.sylefen.module.task.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.module.task.entity.Option;
import com.sylefen.module.task.view.CustomGroup;

/**
 * 题目选项：单选（1单选、3判断）与多选（2），选项按钮放在 CustomGroup 中。
 * 用户的选择记在 Option.userSelected 上；解析时按钮只显示用户的选择，不可点。
 */
public class QuestionUtil {

	/**
	 * 1单选、3判断只能选一个，2多选
	 */
	public boolean isSingleSelection(int type) {
		// Every other type, 2 included, counts as multiple choice.
		return type == 1 || type == 3;
	}

	/**
	 * Maps an index to a letter: 0 gives 'A', 2 gives 'C'.
	 */
	public char getHumanSingleAnswer(int i) {
		// No bound is checked: 26 gives '[', the character after 'Z'.
		return (char) ('A' + i);
	}

	/**
	 * 在组中加一个选项按钮并显示其状态
	 */
	public void addOption(Context ctx, CustomGroup group, String text, int index, Option option, boolean analysis) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10 dp top margin, converted to pixels by DisplayUtil, separates the buttons.
		lp.setMargins(0, DisplayUtil.dp2px(10), 0, 0);
		CheckBox cb = new CheckBox(ctx);
		cb.setButtonDrawable(R.drawable.task_exam_selector_left_icon);// 绘制左边的图像
		cb.setTextColor(Color.parseColor("#8b8b8b"));
		cb.setTextSize(14);
		group.addView(cb, lp);
		setOptionState(ctx, group, text, option, analysis, cb);
	}

	/**
	 * 把按钮绑定到本题的选项：文字、是否选中，考试时点击改变用户的选择
	 */
	public void setOptionState(Context ctx, final CustomGroup group, String text, final Option option, boolean analysis,
			TextView tempView) {
		// The view must be a CompoundButton even though the parameter is a TextView; any other
		// view makes this cast throw ClassCastException.
		final CompoundButton cb = (CompoundButton) tempView;
		// Example: label "B" with option text "Yes" shows "B、Yes".
		cb.setText(text + "、" + option.getOpt());
		cb.setTag(option);
		// The checked state comes from the Option, so a rebound button shows that Option's saved
		// choice rather than its previous state.
		cb.setChecked(option.isUserSelected());
		// The listener is replaced on every bind so a recycled button writes to the current
		// question's option.
		cb.setOnClickListener(analysis ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every visible sibling is unchecked, both the view and the Option in its tag, so
				// every visible child must carry an Option tag. Hidden children are left alone.
				// This button is then forced checked, so a second tap cannot clear a single
				// choice.
				if (group.isRadioButton()) {// 单选模式下将原先的选择取消
					for (int i = 0; i < group.getChildCount(); i++) {
						View child = group.getChildAt(i);
						if (child.getVisibility() == View.VISIBLE && child != cb) {
							((Option) child.getTag()).setUserSelected(false);
							((CompoundButton) child).setChecked(false);
						}
					}
					cb.setChecked(true);
				}
				// In multi-choice mode the CheckBox has already toggled itself before onClick
				// runs, so the Option only copies the new state.
				option.setUserSelected(cb.isChecked());
			}
		});
		// In analysis the button takes no clicks and only shows the saved choice.
		cb.setClickable(!analysis);
	}
}
