/*
 * Runs a keyword search for questions and lists the hits. onCreate shows a progress dialog and
 * calls FillResult, which sends the channel id and the keyword from the intent, with result_list
 * as the target and 1 as the message code. The handler reports the hit count and builds the
 * adapter only when there are hits. It dismisses the dialog for any message code.
 */
package com.sylefen.manager.qa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.adapter.QAAdapter;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QASearchResultActivity extends BaseActivity{
	private HttpGetData httpGetData;
	private QAAdapter Adapter;
	private ListView listView;
	private List<Map<String, Object>> result_list=new ArrayList<Map<String, Object>>();
	private SchoProgress sp;
	private TextView result_count;
	private String keyWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_search_result);
		listView = (ListView) findViewById(R.id.listview);
		result_count = (TextView) findViewById(R.id.result_count);

		sp = SchoProgress.createDialog(this);
		sp.setMessage("正在搜索");
		sp.show();
		httpGetData = new HttpGetData(this, handler);
		FillResult();
	}

	private void FillResult() {
		keyWords = getIntent().getStringExtra("keyword");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The channel id is sent under both SEARCH_QA_PARAM[0] and SEARCH_QA_PARAM[2].
		list.add(new BasicNameValuePair(Interface.SEARCH_QA_PARAM[0],
				ConstValue.CHANNEL_ID));
		list.add(new BasicNameValuePair(Interface.SEARCH_QA_PARAM[1], keyWords));
		list.add(new BasicNameValuePair(Interface.SEARCH_QA_PARAM[2],
				ConstValue.CHANNEL_ID));

		httpGetData.FillData(list, "QueryMindsForSearch.action", result_list,
				Interface.SEARCH_QA_RESULT, 1);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(QASearchResultActivity.this, "网络请求失败");
				break;
			case 1:
				// With zero hits the list gets no adapter and stays empty; only the count text
				// changes.
				if (result_list.size() == 0) {
					result_count.setText("没有搜索到相关结果");

				} else {
					result_count.setText("共搜索到"+result_list.size()+"条相关结果");
					GetResultView();
				}
				break;
			default:
				break;
			}
			// Runs for every code, including failure and unknown ones, so the dialog never stays
			// up once a message arrives.
			sp.dismiss();
			super.handleMessage(msg);
		}

	};

	private void GetResultView() {
		// The adapter wraps result_list itself, the same list FillData was given.
		Adapter = new QAAdapter(this, result_list);
		listView.setAdapter(Adapter);
	}

	public void back(View v) {
		finish();
	}
}
