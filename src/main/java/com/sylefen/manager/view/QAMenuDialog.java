/*
 * Pops up a three-entry Q&A menu. A click on any entry dismisses the dialog and starts that
 * entry's screen. The hot list and my-questions entries share one activity and differ only in the
 * "type" extra, "hot" or "myQuestion"; my answers has its own activity. The badge for new answers
 * reads the static count in CheckNewMsg while the content is being built.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.qa.QASpeciaActivity;
import com.sylefen.manager.qa.QASpeciaMyAnswerActivity;
import com.sylefen.manager.util.CheckNewMsg;

/**
 * 问答的菜单：热门问答、我提的问题（有新回答时显示其数目）、我的回答。
 */
public class QAMenuDialog extends Dialog {

	public QAMenuDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_forum_qa_menu_dialog);
		open(R.id.AskHot, new Intent(getContext(), QASpeciaActivity.class).putExtra("type", "hot"));
		open(R.id.AskMyQuestion, new Intent(getContext(), QASpeciaActivity.class).putExtra("type", "myQuestion"));
		open(R.id.AskMyAnswer, new Intent(getContext(), QASpeciaMyAnswerActivity.class));

		TextView answerNum = (TextView) findViewById(R.id.QaAnswerNum);
		// A zero or negative count hides the badge. The count is read only once, when the content
		// is built, so later changes do not update a dialog that is already showing.
		if (CheckNewMsg.newQACount > 0) {
			answerNum.setText(String.valueOf(CheckNewMsg.newQACount));
			answerNum.setVisibility(View.VISIBLE);
		} else {
			answerNum.setVisibility(View.GONE);
		}
	}

	/**
	 * The intent is built once and reused on every click. Dismissing first closes the menu before
	 * the next screen starts.
	 */
	private void open(int id, final Intent intent) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				getContext().startActivity(intent);
			}
		});
	}
}
