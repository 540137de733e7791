/*
 * Lists the current user's answers in a pull-to-refresh list, loading pages from
 * "QueryCommentForUser_1.action". onCreate binds one adapter to commentList, wires pull-down to a
 * refresh and reaching the end to a get-more load, then starts a refresh. Each response body is
 * UTF-8 decoded, parsed as a JSON array and copied field by field into maps appended to
 * commentList before the adapter is notified. onFinish ends both the refresh and get-more loading
 * states.
 */
package com.sylefen.manager.qa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.adapter.QAMyAnswerAdapter;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QASpeciaMyAnswerActivity extends BaseActivity {
	
	private PullListView plvComment;
	
	/**
	 * The adapter reads this same list, so in-place changes followed by notifyDataSetChanged
	 * update the view.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	private QAMyAnswerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_forum_qa_my_answer);
		
		plvComment = (PullListView) this.findViewById(R.id.all_weibo);
		adapter = new QAMyAnswerAdapter(this, commentList);
		plvComment.setAdapter(adapter);
		
		plvComment.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCommentList(true);
			}
		});
		
		plvComment.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				getCommentList(false);
			}
		});
		
		// Starts the first load through the list's refresh path.
		plvComment.performRefresh();
	}
	
	private void getCommentList(final boolean isRefresh) {
		RequestParams params = new RequestParams();
		
		// A refresh or an empty list sends id "0"; otherwise the last item's "id" is sent, e.g.
		// with three items loaded, the third item's id.
		if (isRefresh || commentList == null || commentList.size() == 0) {
			params.addBodyParameter("id", "0");
		}
		else {
			params.addBodyParameter("id", (String) commentList.get(commentList.size() - 1).get("id"));
		}
		params.addBodyParameter("user.userid", UserInfo.getUserId());
		params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("user.state", "0");
		
		HttpUtilsSingleton.getInstance().post("QueryCommentForUser_1.action", params,  new RequestCallbackEx<String>() {
			@Override
			public void onFinish() {
				plvComment.getMoreComplete();
				plvComment.refreshComplete();
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String string = responseInfo.result;
					if (!TextUtils.isEmpty(string)) {
						JSONArray jArray = JSONArray.parseArray(StringUtil.decodeUtf8(string));
						// A page shorter than 10 entries turns off loading more; e.g. 7 entries
						// end paging, while exactly 10 keep it open.
						if (jArray.size() < 10) {
							plvComment.setNoMore();
						}
						// Clearing only after the body parses keeps the old entries when a refresh
						// returns nothing usable.
						if (isRefresh ) {
							commentList.clear();
						}
						for (int i = 0; i < jArray.size(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Only keys named in QA_My_ANSWER_RESULT are copied; a key absent from
							// the JSON object is stored with a null value.
							for (int j = 0; j < Interface.QA_My_ANSWER_RESULT.length; j++) {
								map.put(Interface.QA_My_ANSWER_RESULT[j], obj.get(Interface.QA_My_ANSWER_RESULT[j]));
							}
							commentList.add(map);
						}
						adapter.notifyDataSetChanged();
						// Returning skips the failure toast below, which an empty body falls
						// through to.
						return;
					}
					ToastUtil.show(QASpeciaMyAnswerActivity.this, "获取数据失败");
				} catch (Exception e) {
					// A decoding or parsing exception shows the same message as an empty body.
					ToastUtil.show(QASpeciaMyAnswerActivity.this, "获取数据失败");
				}
			}
			
			@Override
			public void onNo(HttpException error, String msg) {
				ToastUtil.show(QASpeciaMyAnswerActivity.this, "获取数据失败");
				super.onNo(error, msg);
			}
		});
	}
	
	/** 返回，关闭当前界面 */
	public void Back(View v) {
		finish();
	}
}
