/*
 * Lists every question of one submitted exam for answer analysis. The exam model passed in carries
 * the exam id, and its questions are filled from the exam history request, keyed by that id and
 * the current user. Once questions arrive, the list adapter is set. Tapping a row opens the detail
 * screen with the same model and the row position as the question index. An empty body, an
 * exception while parsing, an empty question list and an HTTP error all show the same toast and
 * leave the list without an adapter.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.adapter.ExamAnalysisListAdapter;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

/**
 * 考试结果分析
 */
public class ExamResultAnalysisListActivity extends BaseActivity {

    private static final String TAG = "ResultAnalysisListActivity";

    // 标题头
    private ExamHeaderView examHeader;

    private ListView lvAnalysis;

    private ExamModel examModel;

    private SchoProgress sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_analysis);

        examModel = (ExamModel) getIntent().getSerializableExtra("examModel");

        initView();

        initData();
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

        // Created here because initData, which runs after initView, sets its message and shows it.
        sp = SchoProgress.createDialog(this);

        lvAnalysis = (ListView) findViewById(R.id.lv_analysis);

        lvAnalysis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExamResultAnalysisListActivity.this, ExamResultAnalysisDetailActivity.class);
                // The row position is passed as the question index, so the adapter's rows must
                // follow the order of examModel's questions.
                intent.putExtra("index", position);
                intent.putExtra("examModel", examModel);
                startActivity(intent);

            }
        });
    }

    private void initData() {
        sp.setMessage("获取数据中...");
        // The current time is appended so each request URL is distinct.
        String url = "exam/history/" + examModel.getExamId() + "/" + "?userId=" + UserInfo.getUserId()
                + "&time=" + System.currentTimeMillis();

        HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl(url), new RequestCallbackEx<String>() {

            @Override
            public void onStart() {
                super.onStart();

                sp.show();
            }

            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.show(ExamResultAnalysisListActivity.this, "获取答案解析失败");
                    }
                    else {
                        result = StringUtil.decodeUtf8(result);
                        Log.v(TAG, result);

                        ExamModel detailExamModel = JSONObject.parseObject(result, ExamModel.class);
                        // Only the question list is taken from the response; the other fields of
                        // the passed model keep their values, and this update is what the detail
                        // screen later receives.
                        examModel.setQuestions(detailExamModel.getQuestions());

                        // A null or empty question list is treated the same as a failed request.
                        if (examModel.getQuestions() != null && examModel.getQuestions().size() != 0) {
                            ExamAnalysisListAdapter adapter = new ExamAnalysisListAdapter(
                                    ExamResultAnalysisListActivity.this, examModel);
                            lvAnalysis.setAdapter(adapter);
                        }
                        else {
                            ToastUtil.show(ExamResultAnalysisListActivity.this, "获取答案解析失败");
                        }
                    }
                } catch (Exception e) {
                    // Any exception from decoding, parsing or building the adapter ends up here
                    // with the generic failure toast.
                    ToastUtil.show(ExamResultAnalysisListActivity.this, "获取答案解析失败");
                }

            }

            @Override
            public void onNo(HttpException error, String msg) {
                ToastUtil.show(ExamResultAnalysisListActivity.this, "获取答案解析失败");
            }

            @Override
            public void onFinish() {
                sp.dismiss();
            }
        });

    }
}
