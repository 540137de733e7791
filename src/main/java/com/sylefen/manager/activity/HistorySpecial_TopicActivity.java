/*
 * Paged, pull-to-refresh list of past topics and their winners. initView wires the list's refresh
 * and load-more callbacks to getHistory, then triggers a refresh, which requests page 1 from
 * QueryMonographic.action. Each successful reply is parsed into hisSpList, the same list the
 * adapter shows, and then page moves forward by one. When a request ends and the list holds
 * nothing, the list is hidden and the noData text is shown.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.adapter.HistorySpecialTopicAdapter;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorySpecial_TopicActivity extends BaseActivity {
	private TextView noData;

	/**
	 * Next page to request; it starts at 1 and is reset to 1 on refresh.
	 */
	private int page = 1;
	private PullListView listView;
	/**
	 * Shared with the adapter and changed in place, so every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> hisSpList;
	private HistorySpecialTopicAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_special_topic);

		hisSpList = new ArrayList<Map<String, Object>>();
		initView();
	}

	private void initView() {
		noData = (TextView) findViewById(R.id.noData);
		listView = (PullListView) findViewById(R.id.listView);
		adapter = new HistorySpecialTopicAdapter(this, hisSpList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getHistory(true);
			}
		});
		listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {
				getHistory(false);
			}
		});
		// Starts the first load through the same path as a pull-down refresh.
		listView.performRefresh();
	}

	private void getHistory(final boolean isRefresh) {
		if (isRefresh)
			page = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", new StringBuilder(String.valueOf(page))
				.toString());
		params.addBodyParameter("monographic.id", "-1");
		params.addBodyParameter("monographic.channelid", ConstValue.CHANNEL_ID);
		HttpUtilsSingleton.getInstance().post("QueryMonographic.action", params,
				new RequestCallbackEx<String>() {

					@Override
					public void onFinish() {
						// Ends both the refresh and the load-more indicators, whichever one
						// started the request.
						listView.refreshComplete();
						listView.getMoreComplete();
						if (hisSpList.size() == 0) {
							noData.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							// An empty reply leaves both the list and page as they were.
							if (TextUtils.isEmpty(result)) {
								ToastUtil.show(HistorySpecial_TopicActivity.this, "获取历史专题失败");
							} else {
								result = StringUtil.decodeUtf8(result);
								jsonToList(result, isRefresh);
								adapter.notifyDataSetChanged();
								// Incremented only after a successful parse, so a failed page is
								// requested again on the next load-more.
								page++;
							}
						} catch (Exception e) {
							// A refresh clears the list before parsing, so after a failed parse
							// the adapter is told about a list that is cleared or partly filled.
							adapter.notifyDataSetChanged();
							ToastUtil.show(HistorySpecial_TopicActivity.this, "获取历史专题失败");
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						ToastUtil.show(HistorySpecial_TopicActivity.this, "获取历史专题失败");
					}

				});
	}

	public void back(View v) {
		finish();
	}

	private void jsonToList(String jsonContent, boolean isRefresh) throws JSONException {
		if (isRefresh)
			hisSpList.clear();
		JSONArray jsonArray = new JSONArray(jsonContent);
		// Fewer than 10 items is taken as the last page. For example, if page 2 returns 7 topics,
		// load-more stops, the 7 topics are appended and page becomes 3.
		if (jsonArray.length() < 10)
			listView.setNoMore();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject gameJson = jsonArray.getJSONObject(i);
			String id = gameJson.get("id").toString();
			// These fields are cast, so each must be a JSON string, or a ClassCastException
			// reaches the catch in onYes; id and number accept any type through toString.
			String title = (String) gameJson.get("title");
			String content = (String) gameJson.get("content");
			String imageurl = (String) gameJson.get("imageurl");
			String datetime = (String) gameJson.get("datetime");
			String number = gameJson.get("number").toString();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("content", content);
			map.put("imageurl", UrlUtil.preUrl(imageurl));
			map.put("datetime", datetime);
			map.put("id", id);
			map.put("number", number);

			JSONArray jsonArray2 = gameJson.getJSONArray("userList");
			List<Map<String, Object>> winnerList = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < jsonArray2.length(); j++) {
				Map<String, Object> map2 = new HashMap<String, Object>();
				String name = (String) jsonArray2.getJSONObject(j).get("name");
				String userimageurl = (String) jsonArray2.getJSONObject(j).get("imageurl");
				String company = (String) jsonArray2.getJSONObject(j).get("company");
				map2.put("name", name);
				map2.put("company", company);
				map2.put("userimageurl", UrlUtil.preUrl(userimageurl));
				// Each winner map repeats the id of its topic.
				map2.put("id", id);
				winnerList.add(map2);
			}
			map.put("winnerList", winnerList);
			hisSpList.add(map);
		}// END FOR
	}

}
