/*
 * Shows the stored friend-request notifications as a list and lets the user open or dismiss them.
 * Each time the screen resumes, infoList is refilled from DBAddFriendInfoHelper and a new
 * InfoAdapter is bound to the same list. The adapter picks the row text by type (0 request, 1
 * rejected, 2 accepted) and adds a click handler only to unread rows. Clicking an unread request
 * opens AddFriendUserInfoActivity. Clicking an unread reply marks it read in the database and in
 * memory, updates CheckNewMsg.newAddFriendInfo and broadcasts the new count.
 */
package com.sylefen.manager.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.adapter.MyBaseAdapter;
import com.sylefen.manager.data.DBAddFriendInfoHelper;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.TimeHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 加好友消息subactivity
 * 
 */
public class AddInfoActivity extends BaseActivity {
	private ListView listView;

	/**
	 * Holds the same list instance the adapter reads, so refilling it in onResume changes what the
	 * adapter shows.
	 */
	private List<DC_AddFriendInfo> infoList = new ArrayList<DC_AddFriendInfo>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_chat_sys_info);

		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DBAddFriendInfoHelper db = new DBAddFriendInfoHelper(this);
		// Cleared first so that each resume shows only what readAll puts into the list.
		infoList.clear();
		db.readAll(infoList);

		// A fresh adapter on every resume makes the list redraw with any read flags changed on
		// other screens.
		InfoAdapter adapter = new InfoAdapter(this, infoList);
		listView.setAdapter(adapter);
	}

	/**
	 * back button listener.
	 * 
	 * @param v
	 *            view
	 */
	public void Back(View v) {
		finish();
	}

	/**
	 * Binds DC_AddFriendInfo rows to chat_new_check_info_item views, reusing recycled views
	 * through the tag.
	 */
	class InfoAdapter extends MyBaseAdapter {
		private ListItemView listItemView;// 自定义控件集合
		private List<DC_AddFriendInfo> infoList;

		private FillHeadImg fillHeadImg;

		/** Default Constructor. */
		public InfoAdapter(Context context, List<DC_AddFriendInfo> infoList) {
			this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.infoList = infoList;
			this.context = context;

			this.fillHeadImg = new FillHeadImg(context);
		}

		public int getCount() {
			return infoList != null ? infoList.size() : 0;
		}

		/**
		 * get view method.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call but is replaced by the tagged one when the view is
			// recycled.
			listItemView = new ListItemView();

			if (convertView == null) { // 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.chat_new_check_info_item, null);

				// 获取控件对象
				listItemView.img = (ImageView) convertView.findViewById(R.id.img);
				listItemView.unread = (ImageView) convertView.findViewById(R.id.unread);
				listItemView.name = (TextView) convertView.findViewById(R.id.name);
				listItemView.time = (TextView) convertView.findViewById(R.id.time);
				listItemView.msg = (TextView) convertView.findViewById(R.id.msg);
				listItemView.ifAdd = (TextView) convertView.findViewById(R.id.ifAdd);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// 设置头像
			ImageLoaderUtil.displayImage(infoList.get(position).getSenderHeadimgUrl(), listItemView.img,
					R.drawable.head_small);

			listItemView.name.setText(infoList.get(position).getSenderName());
			String time = TimeHelp.LongTOFormat(infoList.get(position).getTime());
			listItemView.time.setText(time);

			// The type decides the message text and the status label, which is hidden for requests
			// and shows the outcome for replies.
			if (infoList.get(position).getType() == 0) {
				listItemView.name.setText(infoList.get(position).getSenderName());
				listItemView.msg.setText("申请加你为好友");
				listItemView.ifAdd.setVisibility(View.GONE);
				if (infoList.get(position).getIfRead() == 0) {
					listItemView.unread.setVisibility(View.VISIBLE);
					// Unread requests open the sender's details, and this click does not mark them
					// read.
					convertView.setOnClickListener(new myClickListner(position));
				} else {
					listItemView.unread.setVisibility(View.GONE);
					// Read rows clear the listener because a recycled view may still carry one
					// from an earlier unread row.
					convertView.setOnClickListener(null);
				}
			} else if (infoList.get(position).getType() == 2) {
				listItemView.name.setText(infoList.get(position).getSenderName());
				listItemView.msg.setText("同意了我的申请");
				listItemView.ifAdd.setVisibility(View.VISIBLE);
				listItemView.ifAdd.setText("已同意");
				if (infoList.get(position).getIfRead() == 0) {
					listItemView.unread.setVisibility(View.VISIBLE);
					convertView.setOnClickListener(new updateClickListner(position));
				} else {
					listItemView.unread.setVisibility(View.GONE);
					convertView.setOnClickListener(null);
				}
			} else if (infoList.get(position).getType() == 1) {
				listItemView.name.setText(infoList.get(position).getSenderName());
				// An empty reason gives the plain rejection text; any other content is shown after
				// the reason prefix.
				if (infoList.get(position).getMsgContent().equals("")) {
					listItemView.msg.setText("拒绝了我的申请");
				} else {
					listItemView.msg.setText("拒绝原因：" + infoList.get(position).getMsgContent());
				}
				listItemView.ifAdd.setVisibility(View.VISIBLE);
				listItemView.ifAdd.setText("已拒绝");
				if (infoList.get(position).getIfRead() == 0) {
					listItemView.unread.setVisibility(View.VISIBLE);
					convertView.setOnClickListener(new updateClickListner(position));
				} else {
					listItemView.unread.setVisibility(View.GONE);
					convertView.setOnClickListener(null);
				}
			}

			return convertView;

		}

		private class ListItemView {
			public ImageView img;
			public ImageView unread;
			public TextView name;
			public TextView time;
			public TextView msg;

			public TextView ifAdd;

			// 图片的URL
			public String head_img_url;
		}

		/**
		 * Opens AddFriendUserInfoActivity with the sender id as a string and the entry's time, and
		 * only does so for type 0 rows.
		 */
		class myClickListner implements View.OnClickListener {
			private int position;

			public myClickListner(int position) {
				this.position = position;
			}

			public void onClick(View v) {
				if (infoList.get(position).getType() == 0) {
					Intent intent = new Intent(context, AddFriendUserInfoActivity.class);
					intent.putExtra("userID", Integer.toString(infoList.get(position).getSenderId()));
					intent.putExtra("time", infoList.get(position).getTime());
					context.startActivity(intent);
				}
			}
		}

		/**
		 * Dismisses an unread accept or reject notice, keeping the database, the global counter
		 * and the on-screen row in step.
		 */
		class updateClickListner implements View.OnClickListener {
			private int position;

			public updateClickListner(int position) {
				this.position = position;
			}

			public void onClick(View v) {
				String infoTime = infoList.get(position).getTime();

				DBAddFriendInfoHelper db = new DBAddFriendInfoHelper(context);
				// Passes the entry's time string to the helper to say which entry to mark read
				// (1).
				db.setIfRead(infoTime, 1);

				// Re-reads the unread total from the database rather than decrementing, so the
				// counter matches the stored state.
				CheckNewMsg.newAddFriendInfo = db.GetUnreadNum();

				Intent intent = new Intent();
				intent.setAction(ConstValue.PACKAGE_NAME + ".addFriendInfoNum");
				// The action name is the package name plus ".addFriendInfoNum", so receivers
				// listening for it can refresh their badges.
				sendBroadcast(intent);

				// Updating the in-memory row lets notifyDataSetChanged hide the unread dot and
				// drop the listener without reloading from the database.
				infoList.get(position).setIfRead(1);

				notifyDataSetChanged();
			}
		}
	}
}
