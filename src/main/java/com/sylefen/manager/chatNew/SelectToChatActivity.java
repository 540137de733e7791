/*
 * Lets the user pick buddies for a new group. onCreate shows a progress dialog, registers a
 * receiver for the mybuddylist broadcast and asks the server for the list with message code 42.
 * The reply is decoded into BuddyEntity objects in BuddyList and shown by SlectPeopleAdapter,
 * where a row shows its first_word header only when that value differs from the row above.
 * Checking a row adds the matching BuddyList entry to selectBuddyList. CreatGroup serializes that
 * selection as JSON for GroupCreatInfoActivity, and an OK result from that screen closes this one
 * too.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectToChatActivity extends BaseActivity
{
	private ListView listView ;
	private SlectPeopleAdapter adapter;
	private SchoProgress progressDialog;
	// 选中的Buddy列表
	private List<BuddyEntity> selectBuddyList = new ArrayList<BuddyEntity>();
	// 全部的Buddy列表
	private List<BuddyEntity> BuddyList = new ArrayList<BuddyEntity>();
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static SelectToChatActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.chat_select_people);
		listView =(ListView)findViewById(R.id.buddy_list);
		progressDialog = SchoProgress.createDialog(SelectToChatActivity.this);
		// Shown until a buddy list reply arrives; every reply dismisses it.
		progressDialog.show();
		//注册广播接收服务端对应的数据
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME+".mybuddylist");
		BroadcastReceiver br = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				progressDialog.dismiss();
				String content = intent.getExtras().getString("budylist");
				intent.getExtras().getString("time");
				// Cleared before parsing, so a new reply replaces the old list; the adapter is
				// rebuilt over the same list object below.
				BuddyList.clear();
				//解析后台传递的data
				try
				{
					// Any failure, including a missing key, stops parsing at that entry and keeps
					// the buddies already added.
					String buddystr=StringUtil.decodeUtf8(content);
					JSONArray jsonArray = new JSONArray(buddystr);
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// JSON fields map to the constructor in order: byddy_type, headimg_url,
						// account, nick, then a fixed empty string and 0, then first_word and
						// word.
						BuddyList.add(new BuddyEntity(jsonObject.getInt("byddy_type"),
								jsonObject.getString("headimg_url"), jsonObject
								.getInt("account"), jsonObject.getString("nick"), "", 0,
								jsonObject.getString("first_word"),jsonObject.getString("word")));
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				// An empty list still gets an adapter, so the screen shows an empty list after the
				// toast.
				if (BuddyList.size() == 0)
					ToastUtil.show(context, "暂无好友和联系人");
				//刷新后台传回的数据
				adapter = new SlectPeopleAdapter(SelectToChatActivity.this, BuddyList);
				listView.setAdapter(adapter);
			}
		};
		registerReceiver(br, myIntentFilter);
		// Sent only after the receiver is registered, so the server's reply is not missed.
		SendMessage.sendMesToServer("", 42);
		listView.setAdapter(adapter);
	}
	/**
	 * 创建群
	 * @param v
	 */
	public void CreatGroup(View v)
	{
		// Each selected buddy becomes a map, so two selections give a JSON array of two objects
		// with userid, nick and userHeadImgUrl. No selection gives "[]".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < selectBuddyList.size(); i++)
		{
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("userid", selectBuddyList.get(i).getAccount());
			map2.put("nick", selectBuddyList.get(i).getNick());
			map2.put("userHeadImgUrl", selectBuddyList.get(i).getHeadImgUrl());
			list.add(map2);
		}
		Gson gson = new Gson();
		String json_str = gson.toJson(list);
		Intent intent = new Intent(this, GroupCreatInfoActivity.class);
		intent.putExtra("groupList", json_str);
		// GroupCreatInfoActivity receives the JSON in the groupList extra; onActivityResult does
		// not check the request code.
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK closes this screen; any other result returns the user here with the
		// selection unchanged.
		if (resultCode == RESULT_OK)
			finish();
	}
	//返回
	public void Back(View v)
	{
		finish();
	}
	//-------------------------------------------------------------------------------适配器-----------------------------------------------------
	private class SlectPeopleAdapter extends BaseAdapter
	{
		private CheckBox buddy_select;
		private Context context;
		private List<BuddyEntity> list;
		LayoutInflater inflater;
		/**
		 * Only 0 is assigned here; a value of 1 would hide every letter header.
		 */
		private int type = 0;
		/**
		 * Holds true for each checked position, and unchecking removes the key. Rows are inflated
		 * anew on every getView call, so this map is what keeps the check state.
		 */
		private Map<Integer, Boolean> CheckBoxState = new HashMap<Integer, Boolean>();

		public SlectPeopleAdapter(Context context, List<BuddyEntity> list)
		{
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup root)
		{
			View view = inflater.inflate(R.layout.chat_buddy_select_item, null);
			ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView nick = (TextView) view.findViewById(R.id.tv_nick);
			TextView first_word = (TextView) view.findViewById(R.id.first_word);
			CheckBox buddy_select = (CheckBox) view.findViewById(R.id.buddy_select);
			
			BuddyEntity be = list.get(position);
			String headimgurl = be.getHeadImgUrl();
			//加载头像
			ImageLoaderUtil.displayImage(headimgurl, avatar, R.drawable.head_small);
			nick.setText(be.getNick());
			first_word.setText(be.getFirst_word());
			// Hides the first row's header, and each later row hides its header when its
			// first_word matches the row above. For first_word values A, A, B, only the third row
			// shows its header (B).
			if (position == 0)
				first_word.setVisibility(View.GONE);
			else
			{
				System.out.println("be2");
				BuddyEntity be2 = list.get(position - 1);
				System.out.println(be.getFirst_word()+"======"+be2.getFirst_word());
				if (be.getFirst_word().equals(be2.getFirst_word()))
				{
					System.out.println("GONE  " + position);
					first_word.setVisibility(View.GONE);
				}
			}
			if (type == 1)
				first_word.setVisibility(View.GONE);
			// The listener is attached before the saved state is applied, so setChecked(true)
			// triggers onCheckedChanged again; the contains check there keeps selectBuddyList free
			// of duplicates.
			buddy_select.setOnCheckedChangeListener(new ClickListener(position,buddy_select));
			
			if (CheckBoxState.containsKey(position) && CheckBoxState.get(position))
				buddy_select.setChecked(true);
			else
				buddy_select.setChecked(false);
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
		class ClickListener implements CompoundButton.OnCheckedChangeListener
		{
			private int position;
			ClickListener(int position,CheckBox checkBox)
			{
				this.position = position;
			}
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					CheckBoxState.put(position, true);
					// BuddyList is the same list the adapter holds, so this position refers to the
					// entity shown in the row.
					if (!selectBuddyList.contains(BuddyList.get(position)))
						selectBuddyList.add(BuddyList.get(position));
				}
				else
				{
					// Unchecking drops both the saved state and the entity, so CreatGroup no
					// longer includes that buddy.
					CheckBoxState.remove(position);
					if (selectBuddyList.contains(BuddyList.get(position)))
						selectBuddyList.remove(BuddyList.get(position));
				}
			}
		}
	}
}
