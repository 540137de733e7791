/*
 * Shows the answer analysis for one question of a submitted exam. The exam model and the
 * zero-based question index arrive as intent extras. initView fills the header, the position
 * counter and the title. makeChoiceList then builds the choice rows, refreshChoice colours them by
 * correctness and by the user's pick, and makeAnswerArea writes the correct letters and the
 * explanation. The choice container holds a type badge at child 0 followed by one row per choice,
 * an order refreshChoice relies on when mapping children back to choices.
 */
package com.sylefen.manager.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;
import com.sylefen.manager.exam.util.ExamUtil;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.DisplayUtil;

/**
 * 考试题目答案解析
 */
public class ExamResultAnalysisDetailActivity extends BaseActivity {
    
    // 标题头
    private ExamHeaderView examHeader;
    
    private TextView tvExamName;
    private TextView tvIndex;
    private TextView tvQuestionTitle;
    private LinearLayout llQuestionChoice;
    private TextView tvAnswer;
    private TextView tvAnswerAnalysis;
    
    private ExamModel examModel; // 答卷
    /**
     * Zero-based position in examModel's question list; defaults to 0 when the extra is missing.
     */
    private int index;// 当前第几题
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.exam_analysis_detail);
        
        examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
        index = getIntent().getIntExtra("index", 0);
        
        initView();
    }
    
    private void initView() {
        examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
        examHeader.setTitleText("答案解析");
        examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
        });
        
        tvExamName = (TextView) findViewById(R.id.tv_exam_name);
        tvExamName.setText(examModel.getName());
        tvIndex = (TextView) findViewById(R.id.tv_index);
        tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        llQuestionChoice = (LinearLayout) findViewById(R.id.ll_question_choice);
        tvAnswer = (TextView) findViewById(R.id.tv_answer);
        tvAnswerAnalysis = (TextView) findViewById(R.id.tv_answer_analysis);
        
        // Shown one-based: for example, index 2 of a 10-question exam reads "3/10".
        tvIndex.setText((index + 1) + "/" + examModel.getQuestions().size());
        
        ExamQuestionModel examQuestionModel = examModel.getQuestions().get(index);
        
        // 题目标题
        tvQuestionTitle.setText(examQuestionModel.getTitle());
        
        makeChoiceList(examQuestionModel);
        makeAnswerArea(examQuestionModel);
        
    }
    
    private void makeChoiceList(ExamQuestionModel examQuestionModel) {
        int questionType = examQuestionModel.getQuestionType();
        
        // Cleared first so the type badge always ends up at child 0, with choice rows following at
        // children 1..n.
        llQuestionChoice.removeAllViews();
        
        // 题目类型
        TextView tvQuestionType = new TextView(this);
        LinearLayout.LayoutParams questionTypeLp = new LinearLayout.LayoutParams(DisplayUtil.dp2px(40), DisplayUtil.dp2px(15));
        questionTypeLp.gravity = Gravity.RIGHT | Gravity.TOP;
        tvQuestionType.setLayoutParams(questionTypeLp);
        tvQuestionType.setGravity(Gravity.CENTER);
        tvQuestionType.setTextSize(9);
        tvQuestionType.setTextColor(Color.parseColor("#ffffff"));
        // 1=单选题
        if (questionType == 1) {
            tvQuestionType.setText("单选题");
            tvQuestionType.setBackgroundColor(Color.parseColor("#82baf1"));
        }
        else {
            tvQuestionType.setText("多选题");
            tvQuestionType.setBackgroundColor(Color.parseColor("#72c52e"));
        }
        llQuestionChoice.addView(tvQuestionType);
        
        // Each row starts with the unselected letter icon for its position; refreshChoice replaces
        // the icons afterwards.
        for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
            ExamChoiceModel examChoiceModel = examQuestionModel.getChoices().get(i);
            
            // 选项
            TextView tvChoice = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtil.dp2px(25), 0, 0);
            tvChoice.setLayoutParams(lp);
            tvChoice.setGravity(Gravity.CENTER_VERTICAL);
            tvChoice.setCompoundDrawablePadding(DisplayUtil.dp2px(5));
            tvChoice.setPadding(DisplayUtil.dp2px(15), 0, DisplayUtil.dp2px(15), 0);
            // 选项按钮图标
            tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil.getChoiceCharDrawable(this, i, false), null,
                    null, null);
            tvChoice.setTextSize(15);
            tvChoice.setTextColor(Color.parseColor("#404040"));
            tvChoice.setText(examChoiceModel.getContent());
            llQuestionChoice.addView(tvChoice);
        }
        
        // Must run after all rows are added, since it reads them back by child index.
        refreshChoice();
    }
    
    /**
     * Starts at child 1 because child 0 is the type badge, so child i shows choice i-1. A correct
     * choice turns green with a right mark. A wrong choice the user picked turns orange-red with a
     * wrong mark. An unpicked wrong choice stays grey. In every case the letter icon reflects
     * whether the user selected it. Any exception, such as more rows than choices, is swallowed
     * and leaves the remaining rows with their default look.
     */
    private void refreshChoice() {
        // With no children there is nothing to colour.
        if (llQuestionChoice.getChildCount() < 1) return;

        try {
            for (int i = 1; i < llQuestionChoice.getChildCount(); i++) {
                View v = llQuestionChoice.getChildAt(i);
                // The question is re-read from examModel by index rather than passed in, so it
                // must be the same question makeChoiceList was given.
                ExamChoiceModel examChoiceModel = examModel.getQuestions().get(index).getChoices().get(i - 1);
                if (v instanceof TextView) {
                    TextView tvChoice = (TextView) v;
                    boolean isSelected = examChoiceModel.isUserSelected();

                    if (examChoiceModel.isCorrect()) {
                        // 选项正确
                        tvChoice.setTextColor(Color.parseColor("#31af05"));
                        tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil.getChoiceCharDrawable(this, (i - 1), isSelected),
                                null, getResources().getDrawable(R.drawable.exam_answer_right), null);
                    }
                    else {
                        if (isSelected) {
                            // 选择了错误答案
                            tvChoice.setTextColor(Color.parseColor("#f65d2c"));
                            tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil.getChoiceCharDrawable(this, (i - 1), isSelected),
                                    null, getResources().getDrawable(R.drawable.exam_answer_wrong),
                                    null);
                        }
                        else {
                            // 选项未被选中
                            tvChoice.setTextColor(Color.parseColor("#404040"));
                            // 选项按钮图标
                            tvChoice.setCompoundDrawablesWithIntrinsicBounds(ExamUtil.getChoiceCharDrawable(this, (i - 1), isSelected),
                                    null, null, null);
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * The correct letters are built by position from the choices flagged correct; the analysis
     * text comes straight from the model.
     */
    private void makeAnswerArea(ExamQuestionModel examQuestionModel) {
        // 标准答案
        String answerStr = "";
        for (int i = 0; i < examQuestionModel.getChoices().size(); i++) {
            if (examQuestionModel.getChoices().get(i).isCorrect()) {
                // 65 is 'A' in ASCII, so choice 0 maps to A. With choices 1 and 3 correct the
                // answer reads "BD", and with none correct it stays empty.
                char choiceChar = (char) (i + 65);
                answerStr += choiceChar;
            }
        }
        tvAnswer.setText(answerStr);
        
        // 答案解析
        tvAnswerAnalysis.setText(examQuestionModel.getAnalysis());
    }
}
