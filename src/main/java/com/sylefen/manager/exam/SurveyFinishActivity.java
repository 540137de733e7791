/*
 * Shows the confirmation screen after a survey is submitted, filled from the ExamModel and message
 * passed as intent extras. During creation it posts a SurveyFinishedEvent on the default EventBus,
 * then initView shows the model's name, its start-to-end time range and the message. A result
 * button opens SurveyResultActivity with the same model unless strictResult is 1. Both extras are
 * read before initView runs, because every view it fills dereferences examModel.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class SurveyFinishActivity extends BaseActivity {

	private ExamHeaderView examHeader;
	private TextView tvExamTitle, tvSubTitleLeft, tvMessage, tvSubMessage;
	private SimpleDateFormat df;
	private Button btnSurveyResult;
	private ExamModel examModel;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both animation flags are set ahead of super.onCreate; this screen has no entry animation
		// and keeps the exit one.
		setHasInAnim(false);
		setHasOutAnim(true);
		super.onCreate(savedInstanceState);
		// In this document SurveyMainActivity refreshes its lists and SurveyStartActivity finishes
		// itself when this event arrives. Posting it here, before the layout exists, lets those
		// screens react as soon as this one is created.
		EventBus.getDefault().post(new SurveyFinishedEvent());
		setContentView(R.layout.survey_finish);
		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		message = getIntent().getStringExtra("message");
		initView();
	}

	private void initView() {
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.getBtnBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		examHeader.setTitleText("调研结果");

		tvExamTitle = (TextView) findViewById(R.id.tv_exam_title);
		tvExamTitle.setText(examModel.getName());

		tvSubTitleLeft = (TextView) findViewById(R.id.tv_sub_title_left);
		// Month and day print without zero padding, and hours and minutes print as two digits on a
		// 24-hour clock; the range is joined with "~".
		df = new SimpleDateFormat("M月d日HH:mm");
		tvSubTitleLeft
				.setText(df.format(examModel.getStartTime()) + "~" + df.format(examModel.getEndTime()));
		Drawable drawableTop = getResources().getDrawable(R.drawable.exam_list_item_tag_time);
		// The first argument is the left position, so the icon sits before the text, whatever the
		// variable name suggests.
		tvSubTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null);

		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvMessage.setText(message);
		tvSubMessage = (TextView) findViewById(R.id.tv_sub_message);
		// This screen shows only the main message and always hides the secondary one.
		tvSubMessage.setVisibility(View.GONE);

		btnSurveyResult = (Button) findViewById(R.id.btn_survey_result);
		btnSurveyResult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SurveyFinishActivity.this, SurveyResultActivity.class);
				intent.putExtra("examModel", examModel);
				startActivity(intent);
			}
		});

		// A strictResult of 1 hides the result button; any other value shows it.
		if (examModel.getStrictResult() == 1) {
			btnSurveyResult.setVisibility(View.GONE);
		} else {
			btnSurveyResult.setVisibility(View.VISIBLE);
		}
	}
}
