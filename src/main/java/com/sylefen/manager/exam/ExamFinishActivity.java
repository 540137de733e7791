/*
 * Shows the result of an exam or practice run that has just ended. It reads score, message, best
 * score, attempt count and time spent from intent extras, and reads title, dates and type from the
 * ExamModel. On creation it posts ExamFinishedEvent, which makes any open CatalogActivity and
 * ExamHistoryActivity finish. Type 1 is labelled as an exam with a date range, and type 2 as
 * practice with attempt count and best score. The analysis button opens
 * ExamResultAnalysisListActivity unless the model's strict result flag is 1.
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
 * 考试结果
 * 
 */
public class ExamFinishActivity extends BaseActivity {
	private ExamModel examModel;
	private String message;
	private int score;
	private int highestScore;
	private int doneRetry;
	private int doneSeconds;

	private ExamHeaderView examHeader;
	private TextView tvExamTitle;
	private TextView tvSubTitleLeft;
	private TextView tvSubTitleRight;
	private TextView tvMessage;
	private TextView tvScoreTitle;
	private TextView tvScore;
	private TextView tvCostTime;
	private Button btnAnswerAnalysis;

	private int examType;
	private SimpleDateFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The animation flags are set before super.onCreate runs.
		setHasInAnim(false);
		setHasOutAnim(true);
		super.onCreate(savedInstanceState);
		// The event is posted before this screen's own content is set. This activity does not
		// register on the bus, so only the other exam screens react.
		EventBus.getDefault().post(new ExamFinishedEvent());
		setContentView(R.layout.exam_finish); 

		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		message = getIntent().getStringExtra("message");
		// Each missing numeric extra falls back to 0, so an absent score shows as "0分".
		score = getIntent().getIntExtra("score", 0);
		highestScore = getIntent().getIntExtra("highestScore", 0);
		doneRetry = getIntent().getIntExtra("doneRetry", 0);
		doneSeconds = getIntent().getIntExtra("doneSeconds", 0);
		// examModel must be present: its type, name, dates and strict flag are all read without a
		// null check.
		examType = examModel.getExamType();

		initView();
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
		// The pattern gives month, day and 24-hour time, and the start and end are joined with
		// "~".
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
			// Practice shows the attempt count on the left and the best score on the right. The
			// right view is made visible here because the exam branch hides it.
			tvSubTitleLeft.setText("已练习：" + doneRetry + "次");
			tvSubTitleLeft.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
			tvSubTitleRight.setVisibility(View.VISIBLE);
			tvSubTitleRight.setText("最高分：" + highestScore + "分");
		}

		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvMessage.setText(message);

		tvScoreTitle = (TextView) findViewById(R.id.tv_score_title);
		// Any type other than 1 is labelled as practice here, unlike the header, which only
		// handles 1 and 2.
		tvScoreTitle.setText((examType == 1 ? "考试" : "练习") +  "得分：");
		tvScore = (TextView) findViewById(R.id.tv_score);
		tvScore.setText(score + "分");

		tvCostTime = (TextView) findViewById(R.id.tv_cost_time);
		// Seconds are split into minutes and seconds with integer division, so 125 becomes 2 and
		// 5, shown as "2分5秒".
		tvCostTime.setText((examType == 1 ? "考试" : "练习") + "耗时：" + (doneSeconds / 60) + "分"
				+ (doneSeconds % 60) + "秒");

		btnAnswerAnalysis = (Button) findViewById(R.id.btn_answer_analysis);
		btnAnswerAnalysis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExamFinishActivity.this,
						ExamResultAnalysisListActivity.class);
				intent.putExtra("examModel", examModel);
				startActivity(intent);
			}
		});
		
		// A strict result flag of 1 hides the answer analysis; any other value shows it.
		if (examModel.getStrictResult() == 1) {
			btnAnswerAnalysis.setVisibility(View.GONE);
		} else {
			btnAnswerAnalysis.setVisibility(View.VISIBLE);
		}
	}
}
