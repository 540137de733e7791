/*
 * Collects a new chat group's name, description, public or private flag, avatar image and member
 * list, then uploads them to the server. userList starts with the current user, then the members
 * parsed from the "groupList" intent extra, then two empty placeholder maps that the grid adapter
 * draws as an "add" tile and a "delete" tile. More members come back from
 * SelectToChatActivityForFix through onActivityResult and are inserted in front of the
 * placeholders. CreatGroup sends the form fields and the picked image through HttpGetData, and the
 * result comes back to handler as message what 0 (failure) or 1 (success).
 */
package com.sylefen.manager.chatNew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.PickPhoto;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.WidgetUtil;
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

public class GroupCreatInfoActivity extends BaseActivity {

	private GridView gridview;
	/**
	 * The last two entries must stay the empty placeholder maps: the adapter picks the tile type
	 * by distance from the end, and onActivityResult inserts new members at size() - 2.
	 */
	private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
	private ImageAdapter listAdapter;
	private EditText goupName, goupInfo;
	private View setGroupHeadImg;
	private ImageView group_img;

	private Button creatGroup;

	private SchoProgress sp;
	private PickPhoto pickPhoto;

	private RadioButton publicGroup,privateGroup;
	// intent
	private String groupListStr;

	/**
	 * Request code for the member picker; onActivityResult uses it to tell member results apart
	 * from image-picker results, which go to pickPhoto.
	 */
	protected static final int FIX_PICK_RESULT_CODE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_creat_group_info);

		sp = SchoProgress.createDialog(this);
		gridview = (GridView) findViewById(R.id.gridview);
		goupName = (EditText) findViewById(R.id.goupName);
		goupInfo = (EditText) findViewById(R.id.goupInfo);
		creatGroup = (Button) findViewById(R.id.creatGroup);
		setGroupHeadImg = findViewById(R.id.setGroupHeadImg);
		group_img = (ImageView) findViewById(R.id.group_img);
		publicGroup=(RadioButton) this.findViewById(R.id.publicGroup);
		privateGroup =(RadioButton) this.findViewById(R.id.privateGroup);
		
		/* 获取图片工具类 */
		pickPhoto = new PickPhoto(GroupCreatInfoActivity.this, new PickPhoto.PickResult() {

			@Override
			public void doWhat(Bitmap photo) {
				group_img.setImageBitmap(photo);
			}
		});

		pickPhoto.setPickParam(1, 1, 200, 200);

		// 检测应输入的输入框输入的值
		goupName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private boolean isEdit = true;

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// onTextChanged also runs for the setText call in afterTextChanged; isEdit is
				// false only then, so the warning shows and the cursor is moved to the end of the
				// shortened text.
				if (!isEdit) {
					ToastUtil.show(GroupCreatInfoActivity.this, "群组名称请不要超过10个字！");
					Editable etext = goupName.getText();
					int pos = etext.length();
					Selection.setSelection(etext, pos);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// temp is the text captured in beforeTextChanged; when it holds more than 10
				// characters the last one is deleted and the text set again, and isEdit stays
				// false while that happens, so onTextChanged shows the warning for that change.
				if (temp.length() > 10) {
					isEdit = false;
					s.delete(temp.length() - 1, temp.length());
					goupName.setText(s);
					isEdit = true;
				}
			}
		});

		setGroupHeadImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickPhoto.pick();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

			}
		});

		creatGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CreatGroup();
			}
		});

		// intent
		groupListStr = getIntent().getStringExtra("groupList");

		// 处理userList
		Map<String, Object> mapMe = new HashMap<String, Object>();
		// Stored as an Integer to match the int userid parsed from JSON for the other members;
		// deleteClickListener compares it through toString() against UserInfo.getUserId().
		mapMe.put("userid", Integer.valueOf(UserInfo.getUserId()));
		mapMe.put("nick", UserInfo.getName());
		mapMe.put("userHeadImgUrl", UserInfo.getHeadUrl());
		userList.add(mapMe);
		// If the JSON is malformed, the exception is only logged: members parsed before the bad
		// entry stay in the list and the rest are dropped.
		try {
			JSONArray jsonArray = new JSONArray(groupListStr);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", jsonObject.getInt("userid"));
				map.put("nick", jsonObject.getString("nick"));
				map.put("userHeadImgUrl",
						jsonObject.getString("userHeadImgUrl"));
				userList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// These two empty maps are the placeholders: the second-to-last becomes the add tile, the
		// last the delete tile.
		Map<String, Object> map1 = new HashMap<String, Object>();
		userList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		userList.add(map2);
		// 给表格添加适配器
		listAdapter = new ImageAdapter(GroupCreatInfoActivity.this, userList);
		
		gridview.setVerticalSpacing(0);
		gridview.setAdapter(listAdapter);
		this.FixGridViewHeight();

	}
	
	/**
	 * Sets a fixed grid height that fits every row, assuming 4 columns: rows = ceil(count / 4),
	 * e.g. 7 tiles give 1.75, so 2 rows, times the measured height of tile 0. Tile 0 is always the
	 * current user's member tile.
	 */
	private void FixGridViewHeight() {
		/* 动态修改GridView高度 */
		float len_f = (float) listAdapter.getCount() / (float) 4;
		int len = (int) Math.ceil(len_f);
		View listItem = listAdapter.getView(0, null, gridview);
		listItem.measure(0, 0);
		int totalHeight = len * listItem.getMeasuredHeight();
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		params.height = totalHeight;
		gridview.setLayoutParams(params);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it just closes the screen.
	 */
	public void Back(View view) {
		this.finish();
	}
	
	

	public class ImageAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private Context context;

		/**
		 * This is the same list instance as the activity's userList, so removals here change the
		 * data that CreatGroup sends.
		 */
		private List<Map<String, Object>> list;
		private int itemHeight;
		/**
		 * Toggled by the delete tile; while true, every member tile shows its delete badge.
		 */
		private boolean isShowDeleteImg = false;

		public ImageAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			itemHeight = DisplayUtil.dp2px(80);
		}

		/**
		 * 获取数组内部对象的数量
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 *  根据对应的数据为每个子项组建一个View
		 *  @param position 当前显示的索引
		 *  @param convertView 存在的子View
		 *  @param parent 当前的Grid控件对象
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// No convertView reuse: every call inflates a fresh view, because a given position can
			// switch between member, add and delete tiles as the list changes.
			View view = null;

			// With the current user, 3 members and the 2 placeholders, getCount() is 6, so
			// position 4 is the add tile and position 5 the delete tile.
			if (position == this.getCount() - 2) {// 添加

				view = (View) inflater.inflate(R.layout.chat_group_info__add_item, null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转
						Intent intent = new Intent(context,
								SelectToChatActivityForFix.class);
						Gson gson = new Gson();
						// The whole userList, placeholders included, is passed to the picker as
						// JSON in the "userListStr" extra.
						String userList_json_str = gson.toJson(userList);
						intent.putExtra("userListStr", userList_json_str);
						((Activity) context).startActivityForResult(intent,
								FIX_PICK_RESULT_CODE);
					}
				});
			} else if (position == this.getCount() - 1) { // delete
				view = (View) inflater.inflate(R.layout.chat_group_info_delete_item,
						null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 切换删除图标的显示
						isShowDeleteImg = !isShowDeleteImg;
						// Redraws all tiles so the delete badges appear or disappear.
						notifyDataSetChanged();

					}
				});
			} else {
				view = inflater.inflate(R.layout.chat_group_info_item, null);

				ImageView headimg = (ImageView) view
						.findViewById(R.id.headimg);
				ImageView deleteImage = (ImageView) view
						.findViewById(R.id.deleteImage);
				TextView name = (TextView) view.findViewById(R.id.name);
				
				ImageLoaderUtil.displayImage((String) list.get(position).get("userHeadImgUrl"), headimg, R.drawable.head_small);
				name.setText((String) list.get(position).get("nick"));
				if (isShowDeleteImg) {
					deleteImage.setVisibility(View.VISIBLE);
				} else {
					deleteImage.setVisibility(View.GONE);
				}

				// The listener keeps the position from bind time; because each change calls
				// notifyDataSetChanged and the views are rebuilt, the positions stay current.
				deleteImage.setOnClickListener(new deleteClickListener(position));

			}

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			params.height = itemHeight;
			view.setLayoutParams(params);

			return view;
		}

		/**
		 * 点击删除按钮的事件侦听器
		 * 
		 */
		class deleteClickListener implements View.OnClickListener {
			private int position;
			public deleteClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// 不能删除自己
				if (list
						.get(position).get("userid").toString().equals(UserInfo.getUserId())) {
					ToastUtil.show(context, "不能删除自己！");
				} else {
					list.remove(position);
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * An empty name after trimming only triggers the not-null alert and sends nothing; otherwise
	 * the progress dialog stays up until handler gets the result.
	 */
	public void CreatGroup() {

		String goupNameStr = goupName.getText().toString().trim();

		// 验证群名输入
		if (goupNameStr.length() == 0) {
			WidgetUtil.alertNotNull(goupName);
		} else {

			sp.setMessage("正在创建！");
			sp.show();

			// 请求服务器,创建群组

			Gson gson = new Gson();
			String userList_json_str = gson.toJson(userList);
			// 处理群组属性，0私有/1公开(默认)

			String isPublic = "1";
			if (publicGroup.isChecked()) {
				isPublic = "1";
			} else if (privateGroup.isChecked()) {
				isPublic = "0";
			}

			HttpGetData httpData = new HttpGetData(this, handler);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// Field order by CREAT_GROUP_PARAM index: 0 user id, 1 description, 2 group name, 3
			// channel id, 4 members JSON, 5 public flag.
			list.add(new BasicNameValuePair(Interface.CREAT_GROUP_PARAM[0],
					UserInfo.getUserId()));
			list.add(new BasicNameValuePair(Interface.CREAT_GROUP_PARAM[1],
					goupInfo.getText().toString()));
			list.add(new BasicNameValuePair(Interface.CREAT_GROUP_PARAM[2],
					goupNameStr));
			list.add(new BasicNameValuePair(Interface.CREAT_GROUP_PARAM[3],
					ConstValue.CHANNEL_ID));
			list.add(new BasicNameValuePair(Interface.CREAT_GROUP_PARAM[4],
					userList_json_str));
			// 是否是公开群
			list.add(new BasicNameValuePair(Interface.CREAT_GROUP_PARAM[5],
					isPublic));

			// Sends the fields together with the file from pickPhoto; HttpGetData reports back to
			// handler.
			httpData.UpLoadFile(list, pickPhoto.GetImageFile(),
					"CreateGroupForChat", 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageData) {

		if (FIX_PICK_RESULT_CODE == requestCode) {

			// Null data means nothing was returned, and the member list stays unchanged.
			if (imageData != null) {
				groupListStr = imageData.getStringExtra("groupList");
				try {
					JSONArray jsonArray = new JSONArray(groupListStr);
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("userid", jsonObject.getInt("userid"));
						map.put("nick", jsonObject.getString("nick"));
						map.put("userHeadImgUrl",
								jsonObject.getString("userHeadImgUrl"));
						// Inserting at size() - 2 keeps the placeholders last: with size 5 (you, 2
						// members, 2 placeholders) the new member goes to index 3 and the
						// placeholders move to 4 and 5. A member already in the list is added
						// again.
						userList.add(userList.size() - 2, map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listAdapter.notifyDataSetChanged();
				// The row count may have grown, so the grid height is worked out again.
				this.FixGridViewHeight();
			}

		} else {

			// Any other request code is handed to pickPhoto.
			pickPhoto.onActivityResult(requestCode, resultCode, imageData);
		}
		super.onActivityResult(requestCode, resultCode, imageData);

	}

	/**
	 * Message 0 shows a failure toast and closes only the dialog, so the form stays open for
	 * another try; message 1 broadcasts the change and closes this screen and the earlier
	 * selection screen.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				ToastUtil.show(GroupCreatInfoActivity.this, "创建失败！");
				sp.dismiss();
				break;

			case 1: {
				ToastUtil.show(GroupCreatInfoActivity.this, "创建群组成功！");
				
				// 群组列表数据改变
				Intent intent = new Intent();
				// Broadcast action PACKAGE_NAME + ".groupDataChanged", telling receivers that the
				// group list changed.
				intent.setAction(ConstValue.PACKAGE_NAME + ".groupDataChanged");
				sendBroadcast(intent);
				//finish
				finish();
				sp.dismiss();
				// SelectToChatActivity exposes a static instance; when it is set, that screen is
				// finished too.
				if (SelectToChatActivity.instance != null) {
					SelectToChatActivity.instance.finish();
				}

			}
				break;
			default:
				break;
			}
		}
	};

}
