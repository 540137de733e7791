/*
 * Shows the details of one survey, passed as the ExamModel extra, and starts ExamGoingActivity
 * when the user still has attempts left. After building its views it registers on the default
 * EventBus. When a SurveyFinishedEvent arrives, such as the one SurveyFinishActivity posts, it
 * finishes itself, so this page leaves the back stack once a survey is submitted. It unregisters
 * in onDestroy.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.SurveyFinishedEvent;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class SurveyStartActivity extends BaseActivity {

	private TextView tvName, tvAbouts, tvDate, tvDoneCount;
	private Button btnStart;
	private ExamHeaderView examHeader;
	private SimpleDateFormat df;

	private ExamModel examModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_start);
		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		
		initView();
		EventBus.getDefault().register(this);
	}
	
	/**
	 * EventBus calls this method by its name; finishing here removes the start page behind the
	 * confirmation screen.
	 */
	public void onEvent(SurveyFinishedEvent event) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops a destroyed instance from receiving events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText("调研详情");
		examHeader.getBtnBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvName = (TextView) findViewById(R.id.tv_name);
		tvAbouts = (TextView) findViewById(R.id.tv_abouts);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDoneCount = (TextView) findViewById(R.id.tv_done_count);
		btnStart = (Button) findViewById(R.id.btn_start);

		tvName.setText(examModel.getName());
		tvAbouts.setText(examModel.getAbouts());

		df = new SimpleDateFormat("M月d日HH:mm");
		tvDate.setText(df.format(examModel.getStartTime()) + "~" + df.format(examModel.getEndTime()));
		tvDoneCount.setText("已有" + examModel.getUsersFinished() + "人完成调研");
		btnStart.setText("开始调研");
		btnStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check blocks when attempts are used up: doneRetry 3 against maxRetry 3 shows
				// the toast, while 2 against 3 opens the survey. A maxRetry of 0 blocks every
				// start whenever doneRetry is zero or more.
				if (examModel.getDoneRetry() >= examModel.getMaxRetry()) {
					ToastUtil.show(SurveyStartActivity.this, "您的调研次数已经达到最大调研次数，不能再参加！");
				} else {
					Intent intent = new Intent(SurveyStartActivity.this, ExamGoingActivity.class);
					intent.putExtra("examModel", examModel);
					startActivity(intent);
				}
			}
		});
	}
}
