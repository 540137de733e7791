/*
 * Intro screen shown before an exam or a practice begins. It reads the exam model from the intent,
 * then titles and fills the page by examType (1 exam, 2 practice). The start button opens
 * ExamGoingActivity with the same model unless an exam's retry limit is used up. It registers with
 * EventBus so an ExamFinishedEvent closes this screen, and it unregisters in onDestroy.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamFinishedEvent;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

/**
 * 进入考试说明页面
 */
public class ExamStartActivity extends BaseActivity {

    // 标题头
    private ExamHeaderView examHeader;

    private ExamModel examModel;
    private SimpleDateFormat df;

    private TextView tvName;
    private TextView tvAbouts;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvScoreline;
    private TextView tvDoneCount;
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_start);

        examModel = (ExamModel) getIntent().getSerializableExtra("examModel");

        initView();

        EventBus.getDefault().register(this);
    }

    /**
     * Closes this intro once an attempt is finished, so going back does not return to it.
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
        // examType：1=考试，2=练习
        if (examModel.getExamType() == 1) {
            examHeader.setTitleText("考试详情");
        }
        else if (examModel.getExamType() == 2) {
            examHeader.setTitleText("练习详情");
        }
        examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        tvName = (TextView) findViewById(R.id.tv_name);
        tvAbouts = (TextView) findViewById(R.id.tv_abouts);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvScoreline = (TextView) findViewById(R.id.tv_scoreline);
        tvDoneCount = (TextView) findViewById(R.id.tv_done_count);
        btnStart = (Button) findViewById(R.id.btn_start);

        tvName.setText(examModel.getName());
        tvAbouts.setText(examModel.getAbouts());


        // Only an exam shows the date window; a practice hides it and phrases its time limit as a
        // suggestion.
        if (examModel.getExamType() == 1) {
            // Formats a start of the 5th of March at 09:00 as "3月5日09:00"; the start and end times
            // are joined with "~".
            df = new SimpleDateFormat("M月d日HH:mm");
            tvDate.setText(df.format(examModel.getStartTime()) + "~" + df.format(examModel.getEndTime()));
            tvDate.setVisibility(View.VISIBLE);

            tvTime.setText(examModel.getMaxMinutes() + "分钟内交卷");
            tvScoreline.setText("及格分数" + examModel.getScoreline() + "/" + examModel.getFullScore() + "分");
            tvDoneCount.setText("已有" + examModel.getUsersFinished() + "人完成考试");

            btnStart.setText("开始考试");
        }
        else if (examModel.getExamType() == 2) {
            tvDate.setVisibility(View.GONE);

            tvTime.setText("建议" + examModel.getMaxMinutes() + "分钟内交卷");
            tvScoreline.setText("及格分数" + examModel.getScoreline() + "/" + examModel.getFullScore() + "分");
            tvDoneCount.setText("已有" + examModel.getUsersFinished() + "人完成练习");
            btnStart.setText("开始答题");
        }
        else {
            // For any other examType the start button gets no listener, so tapping it does
            // nothing.
            return;
        }

        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果是考试，提示考试次数已经达到最大考试次数，不能再参加考试
                if (examModel.getExamType() == 1 && examModel.getDoneRetry() >= examModel.getMaxRetry()) {
                    ToastUtil.show(ExamStartActivity.this, "您的考试次数已经达到最大考试次数，不能再参加！");
                }
                else {
                    Intent intent = new Intent(ExamStartActivity.this, ExamGoingActivity.class);
                    intent.putExtra("examModel", examModel);
                    startActivity(intent);
                }


            }
        });
    }


}
