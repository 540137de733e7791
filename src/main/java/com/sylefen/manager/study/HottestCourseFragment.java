/*
 * Shows the current list of hottest courses, first from a local SQLite cache and then from the
 * server. onCreate builds the adapter on the hotCourse list. onCreateView then fills that list
 * from hotcourse_table before requesting a refresh. A refresh posts to QueryHotContent.action
 * through one shared Callback; a parsed response replaces hotCourse wholesale, is written back to
 * the table and is then shown. The list is a single page, so load-more is switched off and each
 * refresh starts from orderdiy 0. Most text columns pass through StringSecUtil.encrypt on save and
 * decrypt on load.
 */
package com.sylefen.manager.study;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.data.DBManagerHelper;
import com.sylefen.manager.secure.StringSecUtil;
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

/**
 * 
 * @ClassName: HottestCourseFragment
 * @Description: 最热课程Fragment
 * 
 */
public class HottestCourseFragment extends Fragment implements PullListView.OnRefreshListener
{
	private PullListView hotCourseListView;
	private CourseAdapter courseAdapter;
	/**
	 * This list is shared by the adapter, the cache loader and the JSON parser. Each of them
	 * changes its contents in place rather than assigning a new list, so the adapter keeps seeing
	 * the current data.
	 */
	private List<Map<String, String>> hotCourse = new ArrayList<Map<String, String>>();
	
	// 请求回调
	private Callback callback = new Callback();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adapter is created in onCreate rather than onCreateView so it outlives view
		// recreation; onDestroy is its matching teardown.
		courseAdapter = new CourseAdapter(this.getActivity(), hotCourse);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.homepage_hottest, null);
		initView(v);
		// Cached rows are shown first so the list is not empty while the server request is in
		// flight.
		fillLocalCourse();
		
		// Starts a refresh through the list rather than calling onRefresh directly. The fragment
		// was registered as the list's refresh listener in initView.
		hotCourseListView.performRefresh();
		
		return v;
	}
	
	/**
	 * 初始化控件
	 * 
	 * @param v
	 *            View视图
	 */
	private void initView(View v)
	{
		hotCourseListView = (PullListView) v.findViewById(R.id.pull_listview);
		hotCourseListView.setOnRefreshListener(this);
		// No get-more listener is registered, so load-more is turned off from the start; onFinish
		// turns it off again after each request.
		hotCourseListView.setNoMore();
		hotCourseListView.setAdapter(courseAdapter);
	}
	
	/**
	 * 从本地数据库中加载课程
	 */
	private void fillLocalCourse()
	{
		DBManagerHelper dbManager = new DBManagerHelper(this.getActivity());
		SQLiteDatabase db = dbManager.getWritableDatabase();
		// An empty table leaves hotCourse and the adapter untouched.
		Cursor cursor = db.rawQuery("select * from hotcourse_table", null);
		if (cursor.getCount() > 0)
		{
			hotCourse.clear();
			while (cursor.moveToNext())
			{
				Map<String, String> map = new HashMap<String, String>();
				// Columns are read by position, so this mapping depends on the table's column
				// order. Indexes 1 to 16 and 18 are read, and 17 is skipped.
				map.put("abilityTag", StringSecUtil.decrypt((cursor.getString(1))));
				map.put("moduleTag", StringSecUtil.decrypt((cursor.getString(2))));
				map.put("maintitle", StringSecUtil.decrypt((cursor.getString(3))));
				map.put("subtitle", StringSecUtil.decrypt((cursor.getString(4))));
				map.put("content", StringSecUtil.decrypt((cursor.getString(5))));
				map.put("extraImgUrl", StringSecUtil.decrypt((cursor.getString(6))));
				// The four values that saveHotCourse stores in plain text are read here without
				// decrypt. They are betweennow (saved into the time column), note_count,
				// favo_count and orderdiy.
				map.put("betweennow", cursor.getString(7));
				map.put("note_count", cursor.getString(8));
				map.put("favo_count", cursor.getString(9));
				map.put("module_id", StringSecUtil.decrypt((cursor.getString(10))));
				map.put("module_content_url", StringSecUtil.decrypt((cursor.getString(11))));
				map.put("module_content_ID", StringSecUtil.decrypt((cursor.getString(12))));
				map.put("maximageurl", StringSecUtil.decrypt((cursor.getString(13))));
				map.put("videourl", StringSecUtil.decrypt((cursor.getString(14))));
				map.put("remarks", StringSecUtil.decrypt((cursor.getString(15))));
				map.put("introduce", StringSecUtil.decrypt((cursor.getString(16))));
				
				map.put("orderdiy", cursor.getString(18));
				hotCourse.add(map);
			}
			courseAdapter.notifyDataSetChanged();
		}
		// The cursor is closed before its database; each call opens its own helper and database.
		cursor.close();
		db.close();
	}
	
	/**
	 * 从服务端重新获取最热课程列表
	 */
	private void getHotCourseFromServer(String orderdiy)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("orderdiy", orderdiy);
		HttpUtilsSingleton.getInstance().post("QueryHotContent.action", params, callback);
	}
	
	/************ 事件方法 ************/
	
	@Override
	public void onRefresh()
	{
		// Always asks from orderdiy 0. There is no load-more, so there is no later page to
		// request, and jsonToList replaces rows rather than appending.
		getHotCourseFromServer("0");
	}
	
	/************ 请求回调类 ************/
	class Callback extends RequestCallbackEx<String>
	{
		@Override
		public void onStart()
		{
			
		}
		
		@Override
		public void onFinish()
		{
			// Ends both indicators and reapplies setNoMore after every request, so load-more stays
			// off whatever state the list was in.
			hotCourseListView.refreshComplete();
			hotCourseListView.getMoreComplete();
			hotCourseListView.setNoMore();
		}
		
		@Override
		public void onYes(ResponseInfo<String> responseInfo)
		{
			String result = responseInfo.result;
			// An empty body is ignored without a message, unlike a failure reported through onNo,
			// which shows a toast.
			if (!TextUtils.isEmpty(result))
			{
				result = StringUtil.decodeUtf8(result);
				// The cache is rewritten only when parsing succeeded, so a bad response does not
				// wipe the stored rows. notifyDataSetChanged follows because jsonToList changed
				// hotCourse in place.
				if (jsonToList(result))
				{
					saveHotCourse();
					courseAdapter.notifyDataSetChanged();
				}
				else
				{
					ToastUtil.show(getActivity(), "更新失败");
				}
			}
		}
		
		@Override
		public void onNo(HttpException error, String msg)
		{
			ToastUtil.show(getActivity(), "更新失败");
			super.onNo(error, msg);
		}
	}
	
	/************ 数据格式转换 ************/
	
	/**
	 * json格式的文本转换成List列表数据
	 * 
	 * @param content
	 *            文本内容
	 * @return true为转换成功，false为转换失败
	 */
	public boolean jsonToList(String content)
	{
		try
		{
			JSONArray jsonArray = new JSONArray(content);
			// hotCourse is cleared only once the top-level array parses. If an element then fails,
			// the method returns false with hotCourse partly rebuilt and the adapter not notified.
			hotCourse.clear();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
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
				// 关于文章额外增加的内容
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
				// resType, imgUrlArr, wordUrl and time are kept only in memory. saveHotCourse
				// stores none of these keys, so rows reloaded from the cache lack them.
				if (jsonObject.has("resType"))
				{
					map.put("resType", jsonObject.getString("resType"));
				}
				if (jsonObject.has("imgUrlArr"))
				{
					map.put("imgUrlArr", jsonObject.getString("imgUrlArr"));
				}
				if (jsonObject.has("wordUrl"))
				{
					map.put("wordUrl", jsonObject.getString("wordUrl"));
				}
				hotCourse.add(map);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/************ 数据保存 ************/
	
	/**
	 * 最热课程保存
	 */
	private void saveHotCourse()
	{
		DBManagerHelper dbManager = new DBManagerHelper(this.getActivity());
		SQLiteDatabase db = dbManager.getWritableDatabase();
		// Deleting every row first makes the table a copy of the latest server list, in the same
		// order.
		db.execSQL("delete from hotcourse_table");
		for (int i = 0; i < hotCourse.size(); i++)
		{
			// Eighteen placeholders match eighteen listed columns. The betweennow value goes into
			// the time column, and history is always written as "no".
			db.execSQL(
					"insert into "
							+ "hotcourse_table"
							+ " (abilityTag, moduleTag, maintitle, subtitle, content, extraImgUrl, time, "
							+ "note_count, favo_count, module_id, module_content_url, module_content_ID,"
							+ "maximageurl," + "videourl," + "remarks,introduce," + " history,orderdiy"
							+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]
					{ StringSecUtil.encrypt(hotCourse.get(i).get("abilityTag")),
							StringSecUtil.encrypt(hotCourse.get(i).get("moduleTag")),
							StringSecUtil.encrypt(hotCourse.get(i).get("maintitle")),
							StringSecUtil.encrypt(hotCourse.get(i).get("subtitle")),
							StringSecUtil.encrypt(hotCourse.get(i).get("content")),
							StringSecUtil.encrypt(hotCourse.get(i).get("extraImgUrl")),
							hotCourse.get(i).get("betweennow"), hotCourse.get(i).get("note_count"),
							hotCourse.get(i).get("favo_count"),
							StringSecUtil.encrypt(hotCourse.get(i).get("module_id")),
							StringSecUtil.encrypt(hotCourse.get(i).get("module_content_url")),
							StringSecUtil.encrypt(hotCourse.get(i).get("module_content_ID")),
							StringSecUtil.encrypt(hotCourse.get(i).get("maximageurl")),
							StringSecUtil.encrypt(hotCourse.get(i).get("videourl")),
							StringSecUtil.encrypt(hotCourse.get(i).get("remarks")),
							StringSecUtil.encrypt(hotCourse.get(i).get("introduce")),
							"no",
							hotCourse.get(i).get("orderdiy") });
		}
		db.close();
	}

	@Override
	public void onDestroy()
	{
		// This pairs with the adapter's creation in onCreate; the receiver is unregistered before
		// the base fragment is destroyed.
		courseAdapter.unregisterReceiver();
		super.onDestroy();
	}
}
