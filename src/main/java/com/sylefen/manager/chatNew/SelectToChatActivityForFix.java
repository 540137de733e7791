/*
 * Lets the user pick friends to add to an existing chat and returns the picks to the activity that
 * started it. The members already in the chat arrive as JSON in the "userListStr" extra. The
 * friend list is requested from the server, and the reply comes back as a broadcast that builds
 * the adapter. Checked rows are tracked in the adapter's position map and in selectBuddyList.
 * CreatGroup turns that selection into the "groupList" result. Existing members are shown ticked
 * and locked, and they are never part of the result.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectToChatActivityForFix extends BaseActivity {
	/**
	 * Friends newly chosen in this screen; CreatGroup turns this list into the result.
	 */
	private List<BuddyEntity> selectBuddyList = new ArrayList<BuddyEntity>();
	/**
	 * Static handle to the latest instance, set in onCreate.
	 */
	public static SelectToChatActivityForFix instance = null;
	private ListView listView;
	private SlectPeopleAdapter adapter;
	/**
	 * Friends from the latest broadcast reply; adapter positions and the keys of CheckBoxState
	 * index into this list.
	 */
	private List<BuddyEntity> BuddyList = new ArrayList<BuddyEntity>();
	public static final int FIX_PICK_RESULT_CODE = 9;
	private SchoProgress progressDialog;
	/**
	 * Ids of current members as strings, matched against Integer.toString(getAccount()).
	 */
	private List<String> alreadHaveList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.chat_select_people);
		String userListStr = getIntent().getStringExtra("userListStr");
		try {
			JSONArray jsonArray = new JSONArray(userListStr);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject userObject = jsonArray.getJSONObject(i);
				// "account" wins when both keys are present, and entries with neither key are
				// skipped; if the JSON fails partway, entries parsed before the failure are kept.
				if(userObject.has("account")){
					alreadHaveList.add(userObject.getString("account"));
				}else if(userObject.has("userid")){
					alreadHaveList.add(userObject.getString("userid"));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		listView = (ListView) findViewById(R.id.buddy_list);
		progressDialog = SchoProgress.createDialog(this);
		progressDialog.show();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".mybuddylist");
		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				String content = intent.getExtras().getString("budylist");
				String time = intent.getExtras().getString("time");
				// Each reply replaces the list; if an entry fails to parse, the loop stops and
				// only the entries before it stay.
				BuddyList.clear();
				try {
					String buddystr = StringUtil.decodeUtf8(content);
					JSONArray jsonArray = new JSONArray(buddystr);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						BuddyList.add(new BuddyEntity(jsonObject.getInt("byddy_type"), jsonObject
										.getString("headimg_url"), jsonObject.getInt("account"), jsonObject
										.getString("nick"), "", 0, jsonObject.getString("first_word"), jsonObject
										.getString("word")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A new adapter is built on every reply, so any earlier check state is dropped.
				adapter = new SlectPeopleAdapter(SelectToChatActivityForFix.this, BuddyList);
				listView.setAdapter(adapter);
				progressDialog.dismiss();
			}
		};
		registerReceiver(br, myIntentFilter);
		// Asked only once the receiver is registered, so the reply cannot arrive before it.
		SendMessage.sendMesToServer("", YQMessageType.GET_MY_FRIENDS);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the selection from the adapter's check map, skipping current members; e.g. if
		// positions 2 and 5 are ticked and position 5's account is in alreadHaveList, only
		// position 2's friend is kept. The adapter is null until the first reply arrives.
		selectBuddyList.clear();
		if (adapter != null) {
			for (Map.Entry<Integer, Boolean> entry : adapter.CheckBoxState.entrySet()) {
				BuddyEntity be = BuddyList.get(entry.getKey());
				if (entry.getValue() && !alreadHaveList.contains(Integer.toString(be.getAccount()))) {
					selectBuddyList.add(be);
				}
			}
		}
	}

	private class SlectPeopleAdapter extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * Position to ticked flag; an untick removes the key instead of storing false.
		 */
		private Map<Integer, Boolean> CheckBoxState = new HashMap<Integer, Boolean>();
		private Context context;
		private CheckBox buddy_select;
		private int type = 0;
		private List<BuddyEntity> list;

		public SlectPeopleAdapter(Context context, List<BuddyEntity> List) {
			this.context = context;
			list = List;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup root) {
			// A fresh row is inflated on every call, so the listener and the tick are set on it
			// every time.
			View view = inflater.inflate(R.layout.chat_buddy_select_item, null);
			ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView nick = (TextView) view.findViewById(R.id.tv_nick);
			TextView first_word = (TextView) view.findViewById(R.id.first_word);
			CheckBox buddy_select = (CheckBox) view.findViewById(R.id.buddy_select);
			BuddyEntity be = list.get(position);
			String headimgurl = be.getHeadImgUrl();
			ImageLoaderUtil.displayImage(headimgurl, avatar, R.drawable.head_small);
			nick.setText(be.getNick());
			first_word.setText(be.getFirst_word());
			// The letter header shows only where first_word changes from the row above; the first
			// row never shows one. For rows "A","A","B", only the row at position 2 shows its
			// header.
			if (position == 0) {
				first_word.setVisibility(View.GONE);
			} else {
				System.out.println("be2");
				BuddyEntity be2 = list.get(position - 1);
				System.out.println(be.getFirst_word() + "======" + be2.getFirst_word());
				if (be.getFirst_word().equals(be2.getFirst_word())) {
					System.out.println("GONE  " + position);
					first_word.setVisibility(View.GONE);
				}
			}
			// type starts at 0 and is not changed here; a value of 1 would hide every header.
			if (type == 1) {
				first_word.setVisibility(View.GONE);
			}
			// Current members are stored as ticked, and their click listener ticks them again, so
			// they cannot be unticked.
			if(alreadHaveList.contains(Integer.toString(be.getAccount()))){
				CheckBoxState.put(position, true);
				buddy_select.setChecked(true);
				buddy_select.setClickable(false);
				buddy_select.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			((CheckBox) v).setChecked(true);
	        		}
	        	});
			}else{
				buddy_select.setClickable(true);
				buddy_select.setOnClickListener(new ClickListener(position,buddy_select));
			}
			// The tick is applied from the map last, so a row re-created by the list keeps the
			// state the user set.
			if (CheckBoxState.containsKey(position) && CheckBoxState.get(position) == true) {
				buddy_select.setChecked(true);
			} else {
				buddy_select.setChecked(false);
			}
			return view;
		}

		class ClickListener implements View.OnClickListener {
			private int position;
			
			ClickListener(int position, CheckBox checkBox){
				this.position = position;
			}
			
			public void onClick(View v) {
				// The CheckBox has already toggled when onClick runs, so isChecked gives the new
				// state; the contains checks keep selectBuddyList free of duplicates.
				if (((CheckBox) v).isChecked()) {
					CheckBoxState.put(position, true);	
					if (!selectBuddyList.contains(BuddyList.get(position))) {
						selectBuddyList.add(BuddyList.get(position));
					}
				} else {
					CheckBoxState.remove(position);
					if (selectBuddyList.contains(BuddyList.get(position))) {
						selectBuddyList.remove(BuddyList.get(position));
					}
				}
			}
		}
	}

	/**
	 * Returns the picks as JSON such as [{"userid":12,"nick":"x","userHeadImgUrl":"u"}], with key
	 * order decided by HashMap; an empty selection gives "[]". The result code is 0.
	 */
	public void CreatGroup(View v) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < selectBuddyList.size(); i++) {
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("userid", selectBuddyList.get(i).getAccount());
			map2.put("nick", selectBuddyList.get(i).getNick());
			map2.put("userHeadImgUrl", selectBuddyList.get(i).getHeadImgUrl());
			list.add(map2);
		}
		Gson gson = new Gson();
		String json_str = gson.toJson(list);
		Intent intent = new Intent();
		intent.putExtra("groupList", json_str);
		setResult(0, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this picker when an activity it started reports RESULT_OK.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	public void Back(View v) {
		finish();
	}
}
