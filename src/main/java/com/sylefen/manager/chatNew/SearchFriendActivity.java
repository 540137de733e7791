/*
 * Searches groups by nickname and sends a join request for a chosen result. Find sends the typed
 * name together with ConstValue.CHANNEL_ID to the server as message code 18. The reply arrives
 * later as a searchGroupResult broadcast, which MyBroadcastReceiver decodes from UTF-8 and parses
 * into maps in group_list. SearchFriendResultAdapter shows those maps with an add button on each
 * row. Pressing the button checks ChatMyGroup.groupList for the group's account. If the account is
 * not there, it sends a join request with code 20 to the group's creatorid, carrying the current
 * user's id, name and head image, and then closes the screen.
 */
package com.sylefen.manager.chatNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity
{
	private EditText input_name;
	private SearchFriendResultAdapter adapter;
	private List<Map<String, String>> friend_list=new ArrayList<Map<String,String>>();
	private ListView friend_listview;
	private MyBroadcastReceiver br;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_search_friend);
		input_name=(EditText) findViewById(R.id.input_name);
		friend_listview=(ListView) findViewById(R.id.friend_list);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME+".searchGroupResult");
		br = new MyBroadcastReceiver();
		// Registered before any Find call can run, so no search reply is missed; onDestroy
		// unregisters it.
		registerReceiver(br, myIntentFilter);
	}
	/**
	 * Shared by the receiver and the adapter. The adapter gets this same list object, so clearing
	 * it here also empties what the adapter shows.
	 */
	private List<Map<String, String>> group_list=new ArrayList<Map<String,String>>();
	/**
	 * 搜索群
	 * @param v
	 */
	public void Find(View v)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("channelid", ConstValue.CHANNEL_ID);
		// The text is sent exactly as typed, including an empty string.
		map.put("nick", input_name.getText().toString());
		Gson gson = new Gson();
		// Nothing is returned here; the result comes back asynchronously through the
		// searchGroupResult broadcast.
		SendMessage.sendMesToServer(gson.toJson(map), 18);
	}
	//--------------------------------------------广播获得群信息------------------------------------------------
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ConstValue.PACKAGE_NAME+".searchGroupResult"))
			{
				String intent_str = intent.getExtras().getString("searchGroupResult");
				String content = StringUtil.decodeUtf8(intent_str);
				// Cleared before parsing, so each reply replaces the previous results instead of
				// adding to them.
				group_list.clear();
				//解析后台传递的data
				try
				{
					// A missing key or malformed JSON stops parsing at that point, and the entries
					// already added are kept. For example, with three results where the second
					// lacks creatorid, group_list ends up holding only the first.
					JSONArray jsonArray=new JSONArray(content);
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						Map<String, String> map=new HashMap<String, String>();
						map.put("account", jsonObject.getString("account"));
						map.put("headimg_url", jsonObject.getString("headimg_url"));
						map.put("nick", jsonObject.getString("nick"));
						map.put("creatorid", jsonObject.getString("creatorid"));
						group_list.add(map);
					}
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
				// On an empty result the existing adapter still points at the now cleared list, so
				// notifyDataSetChanged empties the visible list before the toast appears.
				if(group_list.size()==0)
				{
					if(adapter!=null)
						adapter.notifyDataSetChanged();
					ToastUtil.show(SearchFriendActivity.this, "没有找到此群！");
				}
				else
				{
					//刷新后台传回的群列表
					adapter=new SearchFriendResultAdapter(SearchFriendActivity.this, group_list);
					// Each non-empty reply installs a fresh adapter over group_list.
					friend_listview.setAdapter(adapter);
				}
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(br);
		super.onDestroy();
	}
	//-------------------------------------------------------------------返回-------------------------------------------------------------------
	public void Back(View v)
	{
		finish();
	}
	//--------------------------------------------------------------适配器-----------------------------------------------------------------
	public class SearchFriendResultAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, String>> list;
		LayoutInflater inflater;

		public SearchFriendResultAdapter(Context context, List<Map<String, String>> list)
		{
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup root)
		{
			View view = inflater.inflate(R.layout.chat_search_friend_result_item, null);
			ImageView headimg=(ImageView) view.findViewById(R.id.headimg);
			TextView name=(TextView) view.findViewById(R.id.name);
			Button add=(Button) view.findViewById(R.id.add);
			
			// The group's head image loads from headimg_url, and group_icon_group is shown in its
			// place until it loads or if it fails.
			ImageLoaderUtil.displayImage(list.get(position).get("headimg_url"), headimg, R.drawable.group_icon_group);
			name.setText(list.get(position).get("nick"));
			// The listener keeps the row's position, so it reads the group as it stands in the
			// list at the time of the click.
			add.setOnClickListener(new ClickListener(position));
			
			return view;
		}
		@Override
		public int getCount()
		{
			return list.size();
		}
		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		class ClickListener implements View.OnClickListener
		{
			private int position;
			ClickListener(int position)
			{
				this.position = position;
			}
			@Override
			public void onClick(View v)
			{
				//开始组成传递的json
				int acount=Integer.valueOf(list.get(position).get("account"));
				// Stays true unless the group's account matches an id already in
				// ChatMyGroup.groupList, in which case the request is not sent.
				boolean flag=true;
				//判断是否已经有这个群了，有的话直接un flag
				for (int i = 0; i < ChatMyGroup.groupList.size(); i++)
				{
					// The account string must be a decimal integer; if it is not, Integer.valueOf
					// throws before this comparison runs.
					if(acount==ChatMyGroup.groupList.get(i).id)
					{
						ToastUtil.show(SearchFriendActivity.this, "你已经加入了此群，不用重复添加！");
						flag=false;
						break;
					}
				}
				if(flag)
				{
					// GroupId and GroupName come from the search result, while headimg_url,
					// account and nick describe the requesting user from UserInfo.
					JsonMap jsonMap=new JsonMap();
					jsonMap.put("GroupId", Integer.valueOf(list.get(position).get("account")));
					jsonMap.put("GroupName", list.get(position).get("nick"));
					jsonMap.put("headimg_url", UserInfo.getHeadUrl());
					jsonMap.put("account", Integer.valueOf(UserInfo.getUserId()));
					jsonMap.put("nick", UserInfo.getName());
					//开始发送————去找群主要权限
					SendMessage.sendMes(Integer.valueOf(list.get(position).get("creatorid")), jsonMap.toString(), 20);
					// The success toast shows right after sending; no reply from the group creator
					// is awaited.
					ToastUtil.show(SearchFriendActivity.this, "发送加入群请求成功！");
					SearchFriendActivity.this.finish();
				}
			}
		}
		
	}
}
