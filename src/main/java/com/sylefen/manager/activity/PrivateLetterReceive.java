/*
 * Runs an inbox list inside a view it is given. start binds the pull list and requests the first
 * page, and the refresh and load-more gestures request again. HttpGetData reports to the handler.
 * The handler treats what 1 as a fresh list, 2 as an appended page and 0 as a failure, then
 * updates letter_list and the adapter and recounts unread letters into the newLetterNum badge.
 * Tapping a row opens a reply dialog, reports the letter as read and lowers the shared CheckNewMsg
 * counter. Tapping an avatar opens the sender's profile.
 */
package com.sylefen.manager.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.MyBaseAdapter;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.PriaveLetterReplyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//收件夹
public class PrivateLetterReceive {

	private Context context;
	private View view;
	private TextView noContent;
	/**
	 * What 1 replaces this list and builds a new adapter over it. What 2 appends to it in place
	 * and then notifies that adapter.
	 */
	private List<Map<String, Object>> letter_list = new ArrayList<Map<String, Object>>();
	private HttpGetData httpGetData;
	private PullListView listView;
	private ReceiveLetterAdapter adapter;
	private TextView newLetterNum;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On failure the empty-state text and a toast are shown, and the list's visibility
				// is left as it was.
				noContent.setVisibility(View.VISIBLE);
				ToastUtil.show(context, "\u83b7\u53d6\u6536\u4ef6\u7bb1\u6570\u636e\u5931\u8d25\uff01");
				break;
			case 1:
				letter_list = (List<Map<String, Object>>) msg.obj;
				if (letter_list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					noContent.setVisibility(View.GONE);
					GetView();
					SetUnReadLetterNum();
				} else {
					listView.setVisibility(View.GONE);
					noContent.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				// This case assumes an earlier what-1 message with a non-empty list has already
				// built the adapter.
				List<Map<String, Object>> temp_list = (List<Map<String, Object>>) msg.obj;
				if (temp_list.size() > 0) {
					letter_list.addAll(temp_list);
					adapter.notifyDataSetChanged();
					SetUnReadLetterNum();
				} else
					ToastUtil.show(context, "\u5df2\u65e0\u66f4\u591a\u4fe1\u4ef6\uff01");
				listView.getMoreComplete();
				break;

			}
			listView.refreshComplete();
		}
	};

	/**
	 * The constructor only stores references. start must be called before any load, because it
	 * looks up the views and creates httpGetData.
	 */
	public PrivateLetterReceive(View v, Context context, TextView newLetterNum){
		this.context = context;
		this.view = v;
		this.newLetterNum = newLetterNum;
	}
	
	public void start() {
		listView = (PullListView) view.findViewById(R.id.listview);
		noContent = (TextView) view.findViewById(R.id.noContent);
		httpGetData = new HttpGetData(context, handler);
		listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				FillLetter();
			}
		});
		listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				FillMoreLetter();
			}
		});
		
		FillLetter();
	}

	/**
	 * The id under RESULT[0] of the last loaded letter is sent as the paging cursor, so the list
	 * must be non-empty and that value must be an Integer. For example, if the last id is 57, the
	 * second parameter is "57".
	 */
	protected void FillMoreLetter() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				Interface.LETTER_RECEIVE_BOX_PARAM[0], UserInfo.getUserId()));
		list.add(new BasicNameValuePair(
				Interface.LETTER_RECEIVE_BOX_PARAM[1], Integer.toString(
				(Integer) letter_list.get(letter_list.size() - 1)
						.get(Interface.LETTER_RECEIVE_BOX_RESULT[0]))));
		httpGetData.FillDataReturnObj(list, "QueryLetterForReceiver.action",
				Interface.LETTER_RECEIVE_BOX_RESULT, 2);
	}

	/**
	 * The first page is requested with only the user id, and its result arrives as what 1.
	 */
	protected void FillLetter() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				Interface.LETTER_RECEIVE_BOX_PARAM[0], UserInfo.getUserId()));
		httpGetData.FillDataReturnObj(list, "QueryLetterForReceiver.action",
				Interface.LETTER_RECEIVE_BOX_RESULT, 1);
	}
	
	private void GetView() {
		adapter = new ReceiveLetterAdapter(context, letter_list);
		listView.setAdapter(adapter);
		// A first page with fewer than 10 letters, for example 7, turns off load-more.
		if (letter_list.size() < 10)
			listView.setNoMore();
	}

	/**
	 * An empty list leaves the badge as it was. equals(0) compares against a boxed Integer, so
	 * only Integer 0 counts as unread. For example, states 0, 1, 0 give a badge of "2", and a
	 * count of 0 hides the badge.
	 */
	private void SetUnReadLetterNum() {
		if (letter_list.size() > 0) {
			int count = 0;
			for (int i = 0; i < letter_list.size(); i++) {
				if (letter_list.get(i).get(
						Interface.LETTER_RECEIVE_BOX_RESULT[5]).equals(0))// 未读
					count++;
			}
			if (count == 0) {
				newLetterNum.setVisibility(View.GONE);
			} else {
				newLetterNum.setVisibility(View.VISIBLE);
				newLetterNum.setText(Integer.toString(count));
			}
		}
	}
	
	// 收件箱信件
	class ReceiveLetterAdapter extends MyBaseAdapter {

		/**
		 * This field is reassigned on every getView call, so it always holds the row that is
		 * currently being bound.
		 */
		private ListItemView listItemView = null;// 自定义控件集合

		public ReceiveLetterAdapter(Context context,
				List<Map<String, Object>> listItems) {
			super(context, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their child views cached in the tag. Recycled rows reuse
			// that holder.
			if (convertView == null) {
				convertView = listContainer.inflate(
						R.layout.private_letter_item, null);
				listItemView = new ListItemView();
				listItemView.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				listItemView.readImg = (ImageView) convertView
						.findViewById(R.id.readImg);
				listItemView.name = (TextView) convertView
						.findViewById(R.id.name);
				listItemView.company = (TextView) convertView
						.findViewById(R.id.company);
				listItemView.letterContent = (TextView) convertView
						.findViewById(R.id.letterContent);
				listItemView.time = (TextView) convertView
						.findViewById(R.id.time);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// 头像
			FillHeadImg fillHeadImg = new FillHeadImg(context);
			fillHeadImg.FillOtherHeadImgNoClick(listItemView.head_img,
					(String) listItems.get(position).get(
							Interface.LETTER_RECEIVE_BOX_RESULT[7]));

			// 名字
			listItemView.name.setText((String) listItems.get(position).get(
					Interface.LETTER_RECEIVE_BOX_RESULT[6]));
			// 单位
			listItemView.company.setText((String) listItems.get(position).get(
					Interface.LETTER_RECEIVE_BOX_RESULT[8]));
			// 内容
			listItemView.letterContent.setText((String) listItems.get(position)
					.get(Interface.LETTER_RECEIVE_BOX_RESULT[3]));
			// 时间
			listItemView.time.setText((String) listItems.get(position).get(
					Interface.LETTER_RECEIVE_BOX_RESULT[4]));

			// A state of Integer 1 shows the read icon, and any other value shows the unread icon.
			if (listItems.get(position).get(
					Interface.LETTER_RECEIVE_BOX_RESULT[5]).equals(1)) {
				listItemView.readImg.setBackgroundResource(R.drawable.message_icon_03); // 已读
			} else {
				listItemView.readImg.setBackgroundResource(R.drawable.message_icon_03_f); // 未读
			}

			// New listeners are created on each bind, so a recycled row always acts on its current
			// position.
			listItemView.head_img.setOnClickListener(new MyClickListener2(
					position));
			convertView.setOnClickListener(new MyClickListener(position));

			return convertView;
		}

		class MyClickListener implements View.OnClickListener {
			private int position;

			public MyClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// 点击后弹出信件框
				PriaveLetterReplyDialog dlg = new PriaveLetterReplyDialog(
						context,
						(Integer) listItems.get(position).get(
								Interface.LETTER_RECEIVE_BOX_RESULT[1]),
						(String) listItems.get(position).get(
								Interface.LETTER_RECEIVE_BOX_RESULT[7]),
						(String) listItems.get(position).get(
								Interface.LETTER_RECEIVE_BOX_RESULT[6]),
						(String) listItems.get(position).get(
								Interface.LETTER_RECEIVE_BOX_RESULT[4]),
						(String) listItems.get(position).get(
								Interface.LETTER_RECEIVE_BOX_RESULT[8]),
						(String) listItems.get(position).get(
								Interface.LETTER_RECEIVE_BOX_RESULT[3]));
				// The dialog opens first. The read-state update is then sent for this letter's id
				// every time the row is tapped.
				dlg.show();
				// 更改已阅读状态
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair(
						Interface.LETTER_HAVE_READ_PARAM[0], Integer
								.toString((Integer) listItems.get(position)
										.get(Interface.LETTER_RECEIVE_BOX_RESULT[0]))));
				// A null handler means no reply to the update is processed here.
				HttpGetData httpGetData = new HttpGetData(context, null);
				httpGetData.UpData(list, "UpdateLetterState.action", 0);

				// Only a letter still marked 0 is flipped to 1 locally. A second tap sends the
				// update again but leaves the counters alone.
				if (listItems.get(position).get(
						Interface.LETTER_RECEIVE_BOX_RESULT[5]).equals(0)) {
					listItems.get(position).put(
							Interface.LETTER_RECEIVE_BOX_RESULT[5], 1);
					notifyDataSetChanged();
					// 更新未读数提示
					SetUnReadLetterNum();
					// 未读信件减一
					if (CheckNewMsg.newPrivateLetter > 0) {
						CheckNewMsg.newPrivateLetter--;
						Intent intent = new Intent();
						intent.setAction(ConstValue.PACKAGE_NAME
								+ ".privateLetterActions");
						context.sendBroadcast(intent);
					}
				}

			}

		}

		// 点击头像
		class MyClickListener2 implements View.OnClickListener {

			private int p;

			public MyClickListener2(int position) {
				this.p = position;
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.head_img) {
					System.out.println("listItems===" + listItems.toString());
					// String.valueOf turns whatever type RESULT[1] holds into the "userID" extra.
					String tid = String
							.valueOf(listItems
									.get(p)
									.get(Interface.LETTER_RECEIVE_BOX_RESULT[1]));
					System.out.println("id===" + tid);
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userID", tid);
					context.startActivity(intent);
				}
			}

		}

		/**
		 * Caches one row's child views so recycled rows skip findViewById.
		 */
		class ListItemView { // 自定义控件集合
			public ImageView head_img, readImg;
			public TextView name, company, letterContent, time;
		}
		
	}
	
}
