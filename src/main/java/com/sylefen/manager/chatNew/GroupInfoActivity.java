/*
 * Shows a chat group's name, description and member grid, and lets the user leave the group or, as
 * its creator, dissolve it and add or remove members. onCreate sends a group-info request through
 * SendMessage and waits for a broadcast. MyBroadcastReceiver works out creator status from
 * creatorid, then UserInfo fills userList, appends two empty placeholder maps for the add and
 * delete cells when the user is the creator, and binds ImageAdapter. Removing a member goes over
 * HTTP from the adapter, and adding one goes through onActivityResult and handler. Both edit the
 * shared userList in place and broadcast groupDataChanged, so the two placeholders must stay at
 * the end of the list.
 */
package com.sylefen.manager.chatNew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity
{

	/**
	 * Becomes null after unregistering, which onDestroy() checks so it does not unregister again
	 * after finish() has done so.
	 */
	private MyBroadcastReceiver br;

	private EditText goupName, goupInfo;

	private int groupId;

	private SchoProgress progressDialog;

	private GridView gridview;

	private Button creatGroup;

	private ImageAdapter listAdapter;

	/**
	 * Member maps keyed by nick, account and headimg_url, followed by two empty maps when the user
	 * is the creator; the adapter renders this same list instance.
	 */
	private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();

	/**
	 * Stays false until the info broadcast arrives, so a button click before then takes the leave
	 * path; also decides whether the grid gets the add and delete cells.
	 */
	private boolean isCreater = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_group_info);
		gridview = (GridView) findViewById(R.id.gridview);
		creatGroup = (Button) findViewById(R.id.creatGroup);
		goupName = (EditText) findViewById(R.id.goupName);
		goupInfo = (EditText) findViewById(R.id.goupInfo);
		// Name and description are display-only; making them unfocusable keeps them from being
		// edited.
		goupName.setFocusable(false);
		goupInfo.setFocusable(false);

		// Falls back to 0 when the caller passes no groupId extra.
		groupId = getIntent().getIntExtra("groupId", 0);

		progressDialog = SchoProgress.createDialog(this);

		// 解散并退出群组
		creatGroup.setText("删除并退出");
		creatGroup.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isCreater)
				{
					SchoDialog dlg = new SchoDialog(GroupInfoActivity.this, "你是群主，确定解散该群？");
					dlg.setOkListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							JsonMap jsonMap = new JsonMap();
							jsonMap.put("userid", Integer.valueOf(UserInfo.getUserId()));
							jsonMap.put("GroupId", groupId);
							// Both branches send the same payload as message type 26; only the
							// dialog and toast text differ.
							SendMessage.sendMesToServer(jsonMap.toString(), 26);
							ToastUtil.show(GroupInfoActivity.this, "解散群组成功！");

							Intent intent = new Intent();
							intent.setAction(ConstValue.PACKAGE_NAME + ".groupDataChanged");
							sendBroadcast(intent);
							Intent intent11 = new Intent();
							// Returns result code 1 to the starting activity after broadcasting
							// groupDataChanged.
							GroupInfoActivity.this.setResult(1, intent11);
							finish();
						}
					});
					dlg.show();
				} else
				{

					SchoDialog dlg = new SchoDialog(GroupInfoActivity.this, "确定退出该群？");
					dlg.setOkListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							JsonMap jsonMap = new JsonMap();
							jsonMap.put("userid", Integer.valueOf(UserInfo.getUserId()));
							jsonMap.put("GroupId", groupId);
							SendMessage.sendMesToServer(jsonMap.toString(), 26);
							ToastUtil.show(GroupInfoActivity.this, "退出群组成功！");

							Intent intent = new Intent();
							intent.setAction(ConstValue.PACKAGE_NAME + ".groupDataChanged");
							sendBroadcast(intent);
							Intent intent11 = new Intent();
							GroupInfoActivity.this.setResult(1, intent11);
							finish();
						}
					});
					dlg.show();
				}
			}
		});

		// Grid item clicks do nothing; the add cell, delete cell and member badges set their own
		// listeners in getView.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		// The reply to GetGroupInfo arrives as this broadcast, so the receiver is registered
		// before the request is sent at the end of onCreate.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".getGroupInfoResult");
		br = new MyBroadcastReceiver();
		// Registered here and unregistered in finish(), or in onDestroy() when the activity is
		// destroyed without finish().
		registerReceiver(br, myIntentFilter);

		GetGroupInfo();
	}

	/**
	 * Sends the group id as message type 24; the progress dialog shown here is dismissed only by
	 * MyBroadcastReceiver, after a reply has parsed.
	 */
	private void GetGroupInfo()
	{
		progressDialog.show();
		JsonMap jsonMap = new JsonMap();
		jsonMap.put("GroupId", groupId);
		SendMessage.sendMesToServer(jsonMap.toString(), 24);
	}

	@Override
	public void finish()
	{
		unregisterReceiver(br);
		br = null;
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		if (br != null)
		{
			unregisterReceiver(br);
			br = null;
		}
		super.onDestroy();
	}

	public void Back(View v)
	{
		finish();
	}

	/**
	 * Renders the shared userList as grid cells; for the creator the last two positions are the
	 * add and delete-toggle cells rather than members.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		LayoutInflater inflater;

		public ImageAdapter(Context context, List<Map<String, Object>> list)
		{
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			itemHeight = DisplayUtil.dp2px(80f);
		}

		private int itemHeight;

		/**
		 * Flipped by the delete cell; while true, every member cell shows its delete badge.
		 */
		private boolean isShowDeleteImg = false;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;
			// Example: a creator with 3 members has getCount() 5, so position 3 is the add cell
			// and position 4 is the delete cell.
			if (isCreater && position == getCount() - 2)
			{
				// A fresh view is inflated on each call; convertView is never reused.
				view = inflater.inflate(R.layout.chat_group_info__add_item, null);
				view.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(context, SelectToChatActivityForFix.class);
						Gson gson = new Gson();
						// Passes the current list, placeholders included, as JSON in userListStr;
						// the picker's result comes back to onActivityResult.
						String userList_json_str = gson.toJson(userList);
						intent.putExtra("userListStr", userList_json_str);
						((Activity) context).startActivityForResult(intent, 9);
					}
				});
			} else if (isCreater && position == getCount() - 1)
			{
				view = inflater.inflate(R.layout.chat_group_info_delete_item, null);
				view.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Flipping the flag and calling notifyDataSetChanged rebuilds every cell
						// with the badges shown or hidden.
						isShowDeleteImg = !isShowDeleteImg;
						notifyDataSetChanged();
					}
				});
			} else
			{
				view = inflater.inflate(R.layout.chat_group_info_item, null);
				ImageView headimg = (ImageView) view.findViewById(R.id.headimg);
				TextView name = (TextView) view.findViewById(R.id.name);
				ImageLoaderUtil.displayImage((String) list.get(position).get("headimg_url"), headimg,
						R.drawable.head_small);
				name.setText((String) list.get(position).get("nick"));
				ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
				if (isShowDeleteImg)
					deleteImage.setVisibility(View.VISIBLE);
				else
					deleteImage.setVisibility(View.GONE);
				// Each badge listener captures the position its cell was built for, and that index
				// is what a successful delete removes.
				deleteImage.setOnClickListener(new deleteClickListener(position));
			}

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT);
			params.height = itemHeight;
			view.setLayoutParams(params);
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

		class deleteClickListener implements View.OnClickListener
		{
			private int position;

			public deleteClickListener(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View view)
			{
				// The current user's own cell cannot be removed.
				if (list.get(position).get("account").equals(UserInfo.getUserId()))
				{
					ToastUtil.show(context, "不能删除自己！");
				} else
				{
					progressDialog.show();
					List<NameValuePair> listTemp = new ArrayList<NameValuePair>();
					// Sends the group id and the member's account as the DELETE_GROUP_MEMBER_PARAM
					// values to DeleteUserForGroup.action; myHandler below handles the outcome as
					// what 0 or 1.
					listTemp.add(new BasicNameValuePair(Interface.DELETE_GROUP_MEMBER_PARAM[0], Integer
							.toString(groupId)));
					String userId = (String) list.get(position).get("account");
					listTemp.add(new BasicNameValuePair(Interface.DELETE_GROUP_MEMBER_PARAM[1], userId));
					new HttpGetData(context, myHandler).UpData(listTemp, "DeleteUserForGroup.action", 1);
				}
			}

			/**
			 * Each listener has its own Handler, so a success removes the position captured by
			 * that listener.
			 */
			private Handler myHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					// On failure the progress dialog is dismissed and a toast is shown.
					case 0:
						progressDialog.dismiss();
						ToastUtil.show(context, "删除失败！");
						break;
					case 1:
						progressDialog.dismiss();
						// Removing shifts later members down one index; notifyDataSetChanged
						// rebuilds their cells so their badges capture the new positions.
						list.remove(position);
						ImageAdapter.this.notifyDataSetChanged();

						Intent intent = new Intent();
						intent.setAction(ConstValue.PACKAGE_NAME + ".groupDataChanged");
						sendBroadcast(intent);
						break;
					}
				};
			};
		}

		private Context context;

		private List<Map<String, Object>> list;
	}

	/**
	 * Handles the getGroupInfoResult broadcast, whose extra of the same name carries the group
	 * JSON.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String content = intent.getStringExtra("getGroupInfoResult");
			try
			{
				JSONObject jsonObject = new JSONObject(content);

				// Creator status must be set before UserInfo runs, because UserInfo appends the
				// add and delete placeholders only when isCreater is true.
				if (Integer.valueOf(UserInfo.getUserId()) == jsonObject.getInt("creatorid"))
				{
					isCreater = true;
					creatGroup.setText("解散该群");
				} else
				{
					isCreater = false;
				}

				UserInfo(jsonObject);
				goupName.setText(StringUtil.decodeUtf8(jsonObject.getString("nick")));
				goupInfo.setText(StringUtil.decodeUtf8(jsonObject.getString("groupinfo")));
				// Reached only when parsing succeeds; a JSONException leaves the progress dialog
				// showing.
				progressDialog.dismiss();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * 填充用户数据
	 */
	private void UserInfo(JSONObject jsonObject)
	{
		try
		{
			// The member list arrives as a JSON array string under userilist and is passed through
			// StringUtil.decodeUtf8 before it is parsed.
			String user = StringUtil.decodeUtf8(jsonObject.getString("userilist"));
			JSONArray jsonArray = new JSONArray(user);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject userObject = jsonArray.getJSONObject(i);
				map.put("nick", userObject.getString("nick"));
				map.put("account", userObject.getString("account"));
				map.put("headimg_url", userObject.getString("headimg_url"));
				userList.add(map);
			}
			// The two empty maps only take up the add and delete positions; getView never reads
			// their contents.
			if (isCreater)
			{
				Map<String, Object> map1 = new HashMap<String, Object>(); // 添加成员
				userList.add(map1);
				Map<String, Object> map2 = new HashMap<String, Object>(); // 删除成员
				userList.add(map2);
			}
			// A new adapter is built on each reply, pointing at the shared userList.
			listAdapter = new ImageAdapter(this, userList);
			gridview.setAdapter(listAdapter);
			FixGridViewHeight();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the grid height to the row count times the measured height of the first cell, assuming
	 * four per row: 6 items give ceil(6 / 4) = 2 rows. getView(0) needs at least one item, and a
	 * failure here is caught in UserInfo.
	 */
	private void FixGridViewHeight()
	{
		float len_f = listAdapter.getCount() / 4f;
		int len = (int) Math.ceil(len_f);

		View listItem = listAdapter.getView(0, null, gridview);
		listItem.measure(0, 0);
		int totalHeight = len * listItem.getMeasuredHeight();
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		params.height = totalHeight;
		gridview.setLayoutParams(params);
	}

	/**
	 * Any non-null result, whatever the request or result code, is parsed from the groupList extra
	 * into addUserList and sent to SaveUserForGroup.action with the group id, the accounts and
	 * "add".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data != null)
		{
			String groupListStr = data.getStringExtra("groupList");
			try
			{
				JSONArray jsonArray = new JSONArray(groupListStr);
				// Cleared first so that handler inserts only this batch.
				addUserList.clear();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// userid is stored as a string so it matches the account values read from the
					// server's member list.
					map.put("account", Integer.toString(jsonObject.getInt("userid")));
					map.put("nick", jsonObject.getString("nick"));
					map.put("headimg_url", jsonObject.getString("userHeadImgUrl"));
					addUserList.add(map);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			progressDialog.show();
			List<NameValuePair> listTemp = new ArrayList<NameValuePair>();
			listTemp.add(new BasicNameValuePair(Interface.ADD_GROUP_MEMBER_PARAM[0], Integer.toString(groupId)));
			// Example: accounts 12 and 34 are joined as "12,34,", with a trailing comma.
			StringBuffer addUserId = new StringBuffer();
			for (Map<String, Object> map : addUserList)
			{
				addUserId.append(map.get("account") + ",");
			}
			listTemp.add(new BasicNameValuePair(Interface.ADD_GROUP_MEMBER_PARAM[1], addUserId.toString()));
			listTemp.add(new BasicNameValuePair(Interface.ADD_GROUP_MEMBER_PARAM[2], "add"));
			new HttpGetData(this, handler).UpData(listTemp, "SaveUserForGroup.action", 1);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Members picked in the picker, kept until handler inserts them after a successful save.
	 */
	List<Map<String, Object>> addUserList = new ArrayList<Map<String, Object>>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				progressDialog.dismiss();
				ToastUtil.show(GroupInfoActivity.this, "删除失败！");
				break;
			case 1:
				progressDialog.dismiss();
				// Inserting at size() - 2 keeps the add and delete placeholders last; with 3
				// members plus 2 placeholders, new members go in from index 3. The add cell exists
				// only for the creator, so the placeholders are present here.
				userList.addAll(userList.size() - 2, addUserList);
				listAdapter.notifyDataSetChanged();
				FixGridViewHeight();

				Intent intent = new Intent();
				intent.setAction(ConstValue.PACKAGE_NAME + ".groupDataChanged");
				sendBroadcast(intent);
				break;
			}
		};
	};
}
