/*
 * Shows one tab's question-and-answer list with pull-to-refresh and optional paging. onCreate
 * restores the tab config and creates the list, and this must happen before initView, which wires
 * the adapter to that list and starts the first load. getQAList posts to the server. A refresh
 * asks for the newest items, while get-more asks for older items before the last shown
 * Publishtime. The callback turns the JSON array into maps held in qaList, updates the adapter,
 * and then ends the loading state and shows or hides the empty-content text.
 */
package com.sylefen.manager.qa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.cfg.QATabConfig;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.adapter.QAAdapter;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QAListFragment extends Fragment{
	private PullListView plvQA;
	private TextView tvNoContent;
	
	/**
	 * The adapter and the request callback share this one instance, and the callback changes it in
	 * place, so giving the field a new list would leave the adapter showing stale data.
	 */
	private List<Map<String, Object>> qaList;
	private QAAdapter adapter;
	
	private QATabConfig tabConfig;// 当前标签配置
	
	// 系统重建时用空构造，标签配置从参数取回
	public QAListFragment(){
	}
	
	/**
	 * onCreate always reads the config back from the arguments and overwrites the field, so the
	 * Bundle set here is what really supplies it.
	 */
	public QAListFragment(QATabConfig tabConfig){
		this.tabConfig = tabConfig;
		Bundle args = new Bundle();
		args.putSerializable("tabConfig", tabConfig);
		setArguments(args);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabConfig = (QATabConfig) getArguments().getSerializable("tabConfig");
		qaList = new ArrayList<Map<String, Object>>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qa_list_fragment, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		plvQA = (PullListView) view.findViewById(R.id.plv_qa);
		tvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
		adapter = new QAAdapter(QAListFragment.this.getActivity(), qaList);
		plvQA.setAdapter(adapter);
		plvQA.setOnRefreshListener(new PullListView.OnRefreshListener() { // 注册下拉刷新事件
			@Override
			public void onRefresh() {
				getQAList(true);
			}
		});
		// Tabs without paging never get a get-more listener and are marked as having no more data
		// straight away.
		if (tabConfig.isHasGetMore()) {
			plvQA.setOnGetMoreListener(new PullListView.OnGetMoreListener() { // 注册加载更多事件
				@Override
				public void onGetMore() {
					// 加载下一页数据
					getQAList(false);
				}
			});
		}else {
			plvQA.setNoMore();
		}
				
		// Starts the first load the same way refreshList does.
		plvQA.performRefresh();		
	}

	/**
	 * 从服务器获取问答列表数据
	 * 
	 * @param isRefresh 加载方式:true:下拉刷新,false:加载更多
	 */
	private void getQAList(final boolean isRefresh) {
		String action = "QueryNewQuestion.action";
		RequestParams params = new RequestParams();
		params.addBodyParameter("mind.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("mind.state", tabConfig.getState());
		params.addBodyParameter("user.channelid", ConstValue.CHANNEL_ID);
		// If get-more runs while the list is empty, no cursor is sent and the new-question query
		// is used, so it behaves like a refresh that does not clear the list.
		if (!isRefresh) {
			// 加载更多时，应取最后一条数据的时间戳
			if (qaList != null && qaList.size() > 0) {
				try {
					action = "QueryOldQuestion.action";
					// The paging cursor is the last item's Publishtime, sent with the old-question
					// action.
					params.addBodyParameter("mind.publictime", (String) qaList.get(qaList.size() - 1).get("Publishtime"));
				} catch (Exception e) {
					
				}
			}
		}
		if (tabConfig.isHasCompany()) {
			params.addBodyParameter("mind.companyid", ConstValue.COMPANYID_STATIC);
		}
		
		HttpUtilsSingleton.getInstance().post(action, params, new RequestCallbackEx<String>() {				
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (!TextUtils.isEmpty(result)) {
						JSONArray jsonArray = JSONArray.parseArray(StringUtil.decodeUtf8(result));
						// A page is taken to hold 10 items. For example, 7 items ends paging,
						// while exactly 10 keeps get-more on.
						if (jsonArray.size() < 10) {
							// 小于10条记录，不再加载
							plvQA.setNoMore();
						}
						if (isRefresh) {// 下拉刷新
							// The list is cleared only after a non-empty response has been parsed,
							// so an empty response leaves the old items on screen.
							qaList.clear();
						}
						for (int i = 0; i < jsonArray.size(); i ++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Copies every JSON field under the server's own key names; the cursor
							// depends on the Publishtime key.
							for (String key : jsonObject.keySet()) {
								map.put(key, jsonObject.get(key));									
							}
							qaList.add(map);
						}
						
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void onFinish() {
				// Both completion calls run after every load, whichever kind started it.
				plvQA.getMoreComplete();
				plvQA.refreshComplete();
				
				// 有无内容显示提示
				if (qaList == null ||
						qaList.size() == 0) {
					tvNoContent.setVisibility(View.VISIBLE);
				} else {
					tvNoContent.setVisibility(View.GONE);
				}
				
				// For tabs without paging, the no-more state is set again after every load.
				if (!tabConfig.isHasGetMore()) {
					plvQA.setNoMore();
				}
			
			}
			
			
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
			}
		});
	}
	
	/**
	 * 刷新问答列表
	 */
	public void refreshList(){
		plvQA.performRefresh();
	}
}
