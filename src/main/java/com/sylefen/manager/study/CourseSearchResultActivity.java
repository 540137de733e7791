/*
 * Shows the courses of one course module, passed in as a serialized CourseModule extra, in a
 * pull-to-refresh list with a separate total count. onCreate binds the views and then sends two
 * independent POSTs. The raw response text of the first becomes the count label. The JSON array
 * from the second is turned into row maps in courseDataList, the list the adapter was built on.
 * Paging is keyed on orderdiy: a refresh asks from -1 and replaces the rows, while load-more sends
 * the orderdiy of the last row and appends. Pulling to refresh repeats both requests; loading more
 * repeats only the list request.
 */
package com.sylefen.manager.study;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.cfg.CourseModule;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSearchResultActivity extends BaseActivity implements PullListView.OnRefreshListener, PullListView.OnGetMoreListener
{
	// 网络接口地址
	private final static String GET_COURSE_COUNT_ACTION = "GetMainCounts.action";
	private final static String GET_COURSE_LIST_ACTION = "QueryContentForOne.action";
	
	private PullListView plvCourse;
	private CourseAdapter courseAdapter;
	private TextView tvTitle;
	private TextView tvCount;
	private TextView tvTopic;
	
	// 从之前的界面传递过来的参数对象
	private CourseModule courseModule = null;
	
	// 列表适配的数据
	private List<Map<String, String>> courseDataList = new ArrayList<Map<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.study_course_search_result);
		
		// 获取传递过来的数据对象
		Intent intent = this.getIntent();
		try
		{
			// Any failure here is only logged and leaves courseModule null, in which case initView
			// leaves the title and topic unset.
			courseModule = (CourseModule) intent.getSerializableExtra("courseModule");
		}
		catch (Exception e)
		{
			Log.d("CourseSearchResultActivity->onCreate", e.getMessage());
		}
		
		// initView must run before the loads, because their callbacks write to tvCount and
		// plvCourse, which are only looked up there.
		initView();
		// 加载课程数量与课程列表
		loadCourseCount();
		loadCourseList(true);
	}
	

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvTopic = (TextView) findViewById(R.id.tv_topic);
		
		plvCourse = (PullListView) findViewById(R.id.plv_course);
		
		plvCourse.setOnRefreshListener(this);
		plvCourse.setOnGetMoreListener(this);
		
		// The adapter is given the same courseDataList instance that jsonToList later clears and
		// fills in place, and updateListView hands back that same list.
		courseAdapter = new CourseAdapter(this, courseDataList);
		plvCourse.setAdapter(courseAdapter);
		
		// Shows 0 until the count request answers; onNo in loadCourseCount does not touch the
		// label, so a failed request keeps whatever was last shown.
		tvCount.setText("0");
		if(courseModule != null)
		{
			tvTitle.setText(courseModule.getName());
			tvTopic.setText(courseModule.getTip());
		}
	}
	
	/**
	 * 获取课程数量
	 */
	private void loadCourseCount()
	{
		// Whatever text the server returns is written to tvCount unchanged. onFinish is empty
		// because this request does not drive the list's refresh or load-more indicators.
		RequestParams params = new RequestParams();
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("maincontent.state", "8");
		params.addBodyParameter("maincontent.abilityid", "-1");
		params.addBodyParameter("maincontent.tableId", String.valueOf(courseModule.getTableId()));
		
		HttpUtilsSingleton.getInstance().post(GET_COURSE_COUNT_ACTION, params, new RequestCallbackEx<String>()
		{
			@Override
			public void onFinish()
			{
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				tvCount.setText(result);
			}
			
			@Override
			public void onNo(HttpException error, String msg)
			{
				super.onNo(error, msg);
			}
		});
	}
	
	/**
	 * 获取课程列表，刷新时从头加载，否则从最后一项之后继续加载
	 */
	private void loadCourseList(final boolean refresh)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", UserInfo.getUserId());
		params.addBodyParameter("version", ConstValue.VERSION);
		params.addBodyParameter("maincontent.channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("tableId", String.valueOf(courseModule.getTableId()));
		// For example, with 20 rows loaded whose last map holds orderdiy "57", a load-more posts
		// orderdiy=57. That value comes from the key jsonToList fills from the JSON field of the
		// same name.
		if(refresh == true || courseDataList == null || courseDataList.size() == 0)
		{
			params.addBodyParameter("orderdiy", "-1");
		}
		else
		{
			params.addBodyParameter("orderdiy", courseDataList.get(courseDataList.size() - 1).get("orderdiy"));
		}
		
		HttpUtilsSingleton.getInstance().post(GET_COURSE_LIST_ACTION, params, new RequestCallbackEx<String>()
		{
			@Override
			public void onFinish()
			{
				// The same callback serves both a refresh and a load-more, so both indicators are
				// ended whichever one started the request.
				plvCourse.refreshComplete();
				plvCourse.getMoreComplete();
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				// An empty body is reported as a failure and leaves the current rows untouched.
				if (TextUtils.isEmpty(result))
				{
					ToastUtil.show(CourseSearchResultActivity.this, "更新课程失败");
				}
				else
				{
					result = StringUtil.decodeUtf8(result);
					// refresh is passed through so that the parse step decides whether to replace
					// or append.
					jsonToList(result, refresh);
				}
			}
			
			@Override
			public void onNo(HttpException error, String msg)
			{
				ToastUtil.show(CourseSearchResultActivity.this, "更新课程失败");
				super.onNo(error, msg);
			}
		});
	}
	
	/**
	 * json格式的文本转换成List列表数据
	 * 
	 * @param content
	 *            文本内容
	 */
	private void jsonToList(String content, boolean refresh)
	{
		// Rows are built in a local list and only merged once the whole array has parsed, so a
		// JSONException leaves courseDataList as it was.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try
		{
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// Each JSON field is copied under this file's row key, for example title1 becomes
				// maintitle and notes becomes note_count. Fields that are absent are simply left
				// out of the map.
				if (jsonObject.has("name"))
				{
					map.put("moduleTag", jsonObject.getString("name"));
				}
				if (jsonObject.has("abilityname"))
				{
					map.put("abilityTag", jsonObject.getString("abilityname"));
				}
				if (jsonObject.has("title1"))
				{
					map.put("maintitle", jsonObject.getString("title1"));
				}
				if (jsonObject.has("title2"))
				{
					map.put("subtitle", jsonObject.getString("title2"));
				}
				if (jsonObject.has("content"))
				{
					map.put("content", jsonObject.getString("content"));
				}
				if (jsonObject.has("imageUrl"))
				{
					map.put("extraImgUrl", jsonObject.getString("imageUrl"));
				}
				if (jsonObject.has("datetime"))
				{
					map.put("time", jsonObject.getString("datetime"));
				}
				if (jsonObject.has("betweennow"))
				{
					map.put("betweennow", jsonObject.getString("betweennow"));
				}
				if (jsonObject.has("orderdiy"))
				{
					map.put("orderdiy", jsonObject.getString("orderdiy"));
				}
				if (jsonObject.has("notes"))
				{
					map.put("note_count", jsonObject.getString("notes"));
				}
				if (jsonObject.has("favorite"))
				{
					map.put("favo_count", jsonObject.getString("favorite"));
				}
				if (jsonObject.has("tableId"))
				{
					map.put("module_id", jsonObject.getString("tableId"));
				}
				if (jsonObject.has("url"))
				{
					map.put("module_content_url", jsonObject.getString("url"));
				}
				if (jsonObject.has("id"))
				{
					map.put("module_content_ID", jsonObject.getString("id"));
				}
				if (jsonObject.has("maximageurl"))
				{
					map.put("maximageurl", jsonObject.getString("maximageurl"));
				}
				if (jsonObject.has("videourl"))
				{
					map.put("videourl", jsonObject.getString("videourl"));
				}
				if (jsonObject.has("remarks"))
				{
					map.put("remarks", jsonObject.getString("remarks"));
				}
				if (jsonObject.has("introduce"))
				{
					map.put("introduce", jsonObject.getString("introduce"));
				}
				if (jsonObject.has("publishtime"))
				{
					map.put("publishtime", jsonObject.getString("publishtime"));
				}
				list.add(map);
			}
			
			if (refresh)
			{
				// Clearing happens only after parsing succeeds, so a failed refresh still shows
				// the old rows.
				courseDataList.clear();
			}
			courseDataList.addAll(list);
			updateListView(courseDataList);
			
			// A batch of fewer than 10 rows is taken as the last page. For example, 7 returned
			// rows turn load-more off, while exactly 10 leave it on and a following empty batch
			// then turns it off.
			if(list.size() < 10)
			{
				plvCourse.setNoMore();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			ToastUtil.show(this, "更新课程失败");
			// Rebinding the unchanged list keeps the adapter in step even though nothing was
			// added.
			updateListView(courseDataList);
		}
	}
	
	private void updateListView(List<Map<String, String>> listItems)
	{
		courseAdapter.setListItems(listItems);
		courseAdapter.notifyDataSetChanged();
	}
	
	/************ 事件回调函数 ************/
	
	@Override
	public void onRefresh()
	{
		// A pull refreshes both the count and the first page, in the same order as onCreate.
		loadCourseCount();
		loadCourseList(true);
	}
	
	@Override
	public void onGetMore()
	{
		// Load-more leaves the count alone and only appends the next page.
		loadCourseList(false);
	}
	
	/**
	 * 返回按钮点击时触发
	 * 
	 * @param v
	 */
	public void back(View v)
	{
		this.finish();
	}

	@Override
	protected void onDestroy()
	{
		// The adapter lives as long as the activity, so its receiver is unregistered here before
		// the base class finishes destruction.
		courseAdapter.unregisterReceiver();
		super.onDestroy();
	}
}
