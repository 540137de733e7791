/*
 * Fetches and lists the answered questions of one finished survey. onCreate reads the ExamModel
 * extra, initView sets up the header, list and progress dialog, and initData then sends a GET for
 * this exam and the current user. On success the body is decoded, parsed by fastjson into a
 * temporary ExamModel, and its questions are copied onto the passed model, which then feeds a
 * SurveyResultListAdapter. initView must run before initData, because the callbacks use sp and
 * lvResult.
 */
package com.sylefen.manager.exam;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.adapter.SurveyResultListAdapter;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

/**
 * 功能：已完成的调研结果
 */
public class SurveyResultActivity extends BaseActivity {

	private static final String TAG = "SurveyResultActivity";
	private ExamHeaderView examHeader;
	private ListView lvResult;
	private ExamModel examModel;
	private SchoProgress sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_result);
		examModel = (ExamModel) getIntent().getSerializableExtra("examModel");
		initView();
		initData();
	}

	private void initView() {
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText("调研结果");
		examHeader.getBtnBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The dialog is only created here; it appears in onStart and is dismissed in onFinish of
		// the request callback.
		sp = SchoProgress.createDialog(this);
		lvResult = (ListView) findViewById(R.id.lv_result);
	}

	private void initData() {
		sp.setMessage("获取数据中...");
		// For example, examId 42 and userId 7 give "exam/history/42/?userId=7&time=" plus the
		// current milliseconds. The time parameter makes each request URL distinct, so no cache
		// keyed on the URL can serve an earlier body.
		String url = "exam/history/" + examModel.getExamId() + "/?userId=" 
				+ UserInfo.getUserId() + "&time=" + System.currentTimeMillis();
		HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl(url), 
				new RequestCallbackEx<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				sp.show();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					// A null or empty body shows the failure toast and leaves the list without an
					// adapter.
					if (TextUtils.isEmpty(result)) {
						ToastUtil.show(SurveyResultActivity.this, "获取调研结果失败");
					} else {
						result = StringUtil.decodeUtf8(result);
						Log.v(TAG, result);
						ExamModel detailExamModel = JSONObject.parseObject(result, ExamModel.class);
						// Only the questions come from the response; the name and other fields of
						// the model passed in the intent stay as they were.
						examModel.setQuestions(detailExamModel.getQuestions());
						// Null or empty questions are treated as a failure, so the adapter is only
						// built when there is at least one question to show.
						if (examModel.getQuestions() == null || examModel.getQuestions().size() == 0) {
							ToastUtil.show(SurveyResultActivity.this, "获取调研结果失败");
						} else {
							SurveyResultListAdapter adapter = new SurveyResultListAdapter(SurveyResultActivity.this, examModel);
							lvResult.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					// Malformed JSON, a null parse result or any error while building the adapter
					// ends here with the same toast as the other failure paths.
					ToastUtil.show(SurveyResultActivity.this, "获取调研结果失败");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				// A network or HTTP error gives the same message, so the user sees one failure
				// text in every case.
				ToastUtil.show(SurveyResultActivity.this, "获取调研结果失败");
			}
			
			@Override
			public void onFinish() {
				sp.dismiss();
			}
		});
	}
}
