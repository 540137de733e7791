/*
 * Shows either the exam-and-practice rules or the survey rules, chosen by the ruleType intent
 * extra. A value of 0, which is also the default when the extra is missing, selects the exam title
 * and text; any other value selects the survey ones. Both panels live in one layout, and exactly
 * one is made visible.
 */
package com.sylefen.manager.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.view.ExamHeaderView;

/**
 * 考试练习规则
 */
public class ExamRuleActivity extends BaseActivity {
    
    // 标题头
    private ExamHeaderView examHeader;
    
    // ruleType：0=考试练习规则，其他=调研规则
    private int ruleType = 0;
    
    private LinearLayout llExamAndPracticeRule;
    private LinearLayout llSurveyRule;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.exam_rule);
        
        ruleType = getIntent().getIntExtra("ruleType", 0);
        
        initView();
    }
    
    private void initView() {
        examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
        if (ruleType == 0) {
            examHeader.setTitleText("考试练习说明");
        }
        else {
            examHeader.setTitleText("调研说明");
        }
        examHeader.getBtnBack().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
        });
        
        llExamAndPracticeRule = (LinearLayout) findViewById(R.id.ll_exam_and_practice_rule);
        llSurveyRule = (LinearLayout) findViewById(R.id.ll_survey_rule);
        // Each branch sets both panels explicitly, so the result does not depend on the layout's
        // default visibility.
        if (ruleType == 0) {
            llExamAndPracticeRule.setVisibility(View.VISIBLE);
            llSurveyRule.setVisibility(View.GONE);
        }
        else {
            llExamAndPracticeRule.setVisibility(View.GONE);
            llSurveyRule.setVisibility(View.VISIBLE);
        }
    }
    
    
}
