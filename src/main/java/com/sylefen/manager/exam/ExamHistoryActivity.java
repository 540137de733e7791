/*
 * Reopens the last recorded result of an exam or practice from a single ExamModel extra. It fills
 * the same title, subtitle, message, score and time views as ExamFinishActivity, but from the
 * model's last* and history fields. For practice (type 2) a button starts the practice again
 * through ExamStartActivity; other types hide it. It registers on the default EventBus and
 * finishes when an ExamFinishedEvent is posted.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamFinishedEvent;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.view.ExamHeaderView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

/**
 * 考试，练习，问卷历史记录原始界面
 * 
 */
public class ExamHistoryActivity extends BaseActivity {
	private ExamModel examModel;

	private ExamHeaderView examHeader;
	private TextView tvExamTitle;
	private TextView tvSubTitleLeft;
	private TextView tvSubTitleRight;
	private TextView tvMessage;
	private TextView tvScoreTitle;
	private TextView tvScore;
	private TextView tvCostTime;
	private Button btnRestart;

	private int examType;
	private SimpleDateFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_history);

		// examModel must be present; its type and fields are read without a null check.
		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		examType = examModel.getExamType();

		initView();

		// Registration comes after initView, and onDestroy unregisters before the superclass
		// teardown.
		EventBus.getDefault().register(this);
	}

	/**
	 * Posted by ExamFinishActivity when it opens, so a restart that ends in a new result closes
	 * this history screen.
	 */
	public void onEvent(ExamFinishedEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only types 1 and 2 set a header title; any other type keeps whatever the layout
		// provides.
		if (examType == 1) {
			examHeader.setTitleText("考试结果");
		} else if (examType == 2) {
			examHeader.setTitleText("练习结果");
		}

		tvExamTitle = (TextView) findViewById(R.id.tv_exam_title);
		tvExamTitle.setText(examModel.getName());

		tvSubTitleLeft = (TextView) findViewById(R.id.tv_sub_title_left);
		tvSubTitleRight = (TextView) findViewById(R.id.tv_sub_title_right);
		df = new SimpleDateFormat("M月d日HH:mm");
		if (examType == 1) {
			tvSubTitleLeft.setText(df.format(examModel.getStartTime()) + "~"
					+ df.format(examModel.getEndTime()));
			Drawable drawableTop = getResources().getDrawable(
					R.drawable.exam_list_item_tag_time);
			tvSubTitleLeft.setCompoundDrawablesWithIntrinsicBounds(
					drawableTop, null, null, null);
			tvSubTitleRight.setVisibility(View.GONE);
		} else if (examType == 2) {
			// Attempt count and best score come from the stored model, not from intent extras.
			tvSubTitleLeft.setText("已练习：" + examModel.getDoneRetry() + "次");
			tvSubTitleLeft.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
			tvSubTitleRight.setVisibility(View.VISIBLE);
			tvSubTitleRight.setText("最高分：" + examModel.getHighestScore() + "分");
		}

		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvMessage.setText(examModel.getLastMessage());

		tvScoreTitle = (TextView) findViewById(R.id.tv_score_title);
		// Any type other than 1 is labelled as practice.
		tvScoreTitle.setText((examType == 1 ? "考试" : "练习") + "得分：");
		tvScore = (TextView) findViewById(R.id.tv_score);
		tvScore.setText(examModel.getLastScore() + "分");

		tvCostTime = (TextView) findViewById(R.id.tv_cost_time);
		// getLastSeconds is split with integer division and remainder; for example, 61 shows as
		// "1分1秒".
		tvCostTime.setText((examType == 1 ? "考试" : "练习") + "耗时："
				+ (examModel.getLastSeconds() / 60) + "分"
				+ (examModel.getLastSeconds() % 60) + "秒");

		// 重新练习
		btnRestart = (Button) findViewById(R.id.btn_restart);
		// The label is set in code, overriding whatever the layout provides.
		btnRestart.setText("重新练习");
		btnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check repeats the visibility rule below, so a click on other types does
				// nothing even if the button were shown.
				if (examType == 2) {
					Intent intent = new Intent(ExamHistoryActivity.this,
							ExamStartActivity.class);
					intent.putExtra("examModel", examModel);
					startActivity(intent);
				}
			}
		});
		// Only practice can be restarted; every other type hides the button entirely.
		if (examType != 2) {
			btnRestart.setVisibility(View.GONE);
		}
	}
}
