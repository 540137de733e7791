/*
 * Searches users by a keyword and sends a friend request to one chosen result. Find posts the
 * keyword and channel id through HttpGetData, which reports back to the shared handler. Message 1
 * binds friendList to a SearchFriendResultAdapter, and message 0 reports an error. Each row's add
 * button refuses the current user and anyone already in ContactActivity.contactList. Otherwise Add
 * posts a type-0 DC_AddFriendInfo on a worker thread, and message 2 shows a confirmation whose OK
 * button closes the page.
 */
package com.sylefen.manager.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查找并添加好友页面
 */
public class AddFriendAvtivity extends BaseActivity {

	private ListView friend_list;
	private EditText input_name;
	/**
	 * friendList is handed to FillData and then wrapped by the adapter in handler case 1, so the
	 * list shows whatever that request left in it; the same instance is reused for every search.
	 */
	private List<Map<String, Object>> friendList = new ArrayList<Map<String, Object>>();
	private SearchFriendResultAdapter adapter;
	private SchoProgress sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_search_friend);
		friend_list = (ListView) findViewById(R.id.friend_list);
		input_name = (EditText) findViewById(R.id.input_name);
		sp = SchoProgress.createDialog(AddFriendAvtivity.this);
		sp.setMessage("加载中...");

	}

	// 查询按钮
	public void Find(View v) {
		String keyWord = input_name.getText().toString();
		// Only the exact empty string is refused; a keyword made of spaces is sent as it is.
		if ("".equals(keyWord)) {
			ToastUtil.show(this, "不能为空");
		} else {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair(
					Interface.FIND_FRIEND_PARAM[0], keyWord));
			list.add(new BasicNameValuePair(
					Interface.FIND_FRIEND_PARAM[1], ConstValue.CHANNEL_ID));
			HttpGetData httpGetData = new HttpGetData(this, handler);
			// The trailing 1 is the message code that handler case 1 reacts to by rebuilding the
			// adapter over friendList.
			httpGetData.FillData(list, "QueryUserForUsername.action",
					friendList, Interface.FIND_FRIEND_RESULT, 1);
		}

	}

	public void Back(View v) {
		finish();
	}

	/**
	 * Runs on the main thread; the worker thread in Add and HttpGetData reach the UI only through
	 * these message codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sp.dismiss();
				ToastUtil.show(AddFriendAvtivity.this, "获取数据错误");
				break;
			case 1:
				sp.dismiss();
				adapter = new SearchFriendResultAdapter(AddFriendAvtivity.this,
						friendList);
				friend_list.setAdapter(adapter);
				break;
			case 2:
				sp.dismiss();
				final SchoDialog dl = new SchoDialog(AddFriendAvtivity.this, 1,
						"请求已发送成功，等待对方答复！");
				dl.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						dl.dismiss();
					}
				});
				dl.show();
				break;
			default:
				break;
			}
		}
	};

	public class SearchFriendResultAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		LayoutInflater inflater;
		private Context context;

		public SearchFriendResultAdapter(Context context,
				List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int id) {
			return list.get(id);
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * A new row is inflated on each call instead of reusing convertView, and its button gets a
		 * listener bound to this position.
		 */
		public View getView(final int position, View convertView, ViewGroup arg2) {
			convertView = inflater.inflate(
					R.layout.chat_search_friend_result_item, null);
			ImageView headimg = (ImageView) convertView
					.findViewById(R.id.headimg);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			Button add = (Button) convertView.findViewById(R.id.add);

			ImageLoaderUtil.displayImage(list.get(position).get("headimg_url")
					+ "", headimg, R.drawable.head_small);// 头像

			name.setText((String) list.get(position).get("nick"));// 姓名

			add.setOnClickListener(new ClickListener(position));

			return convertView;
		}

		class ClickListener implements android.view.View.OnClickListener {
			private int position;

			ClickListener(int position) {
				this.position = position;
			}

			public void onClick(View v) {

				// The account is turned into a string because it is compared with the current
				// user's id, which UserInfo returns as a string.
				if (String.valueOf((list.get(position)).get("account")).equals(
						UserInfo.getUserId()))
					ToastUtil.show(AddFriendAvtivity.this, "不能添加自己！");
				else {
					// The cast requires the account value to be stored as an Integer in the result
					// map.
					int acount = (Integer) (list.get(position))
							.get("account");
					boolean flag = true;
					// Linear scan of the contact list that ContactActivity holds statically; a
					// match stops the loop and suppresses the request.
					for (int i = 0; i < ContactActivity.contactList.size(); i++) {
						if (acount == Integer
								.valueOf((ContactActivity.contactList.get(i))
										.get("account"))) {
							ToastUtil.show(AddFriendAvtivity.this, "你已经添加了此好友,不用重复添加！");
							flag = false;
							break;
						}
					}
					if (flag)
						Add(acount);
				}
			}

			public void Add(final int userId) {

				// The progress dialog stays up until handler message 2 dismisses it.
				sp.show();
				new Thread() {
					@Override
					public void run() {
						DC_AddFriendInfo m = new DC_AddFriendInfo();
						// Type 0 marks an outgoing request; the user detail page sends 1 for a
						// rejection and 2 for an acceptance.
						m.setType(0);
						m.setTime(Long.toString(TimeHelp.GetTimeMillis()));
						m.setSenderHeadimgUrl(UserInfo.getHeadUrl());
						m.setSenderId(Integer.valueOf(UserInfo.getUserId()));
						m.setSenderName(UserInfo.getName());
						m.setReceiveId(Integer.valueOf(userId));
						m.setMsgContent("");

						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair(
								Interface.SUBMIT_ADD_FRIEND_INFO_PARAM[0], m
										.toJson()));
						HttpGetData httpGetData = new HttpGetData(context,
								handler);
						// Code 2 routes the result to the handler case that shows the sent dialog.
						httpGetData.UpData(list, "SaveDC_AddFriendInfo.action",
								2);
					}
				}.start();

			}
		}

	}
}
