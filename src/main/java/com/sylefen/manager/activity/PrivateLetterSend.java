/*
 * Shows the current user's sent letters in a pull-to-refresh list, loaded page by page from
 * "QueryLetterForSender.action". start() must run first: it finds the views, creates the
 * HttpGetData that reports back to the handler, wires refresh and get-more to FillLetter and
 * FillMoreLetter, and loads the first page. Every result lands in the handler: what 1 replaces
 * letter_list and rebuilds the adapter, and what 2 appends a page to it. The adapter reads each
 * row's map by LETTER_SEND_BOX_RESULT keys, opening a read dialog on a row click or the profile of
 * the column-2 user id on a head-image click.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.adapter.MyBaseAdapter;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.PriaveLetterReadDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PrivateLetterSend {
	private PullListView listView;
	private HttpGetData httpGetData;
	private Context context;
	private SendLetterAdapter adapter;
	private View view;
	private TextView noContent;
	
	/**
	 * Replaced by each what-1 result and extended by each what-2 page; it is the list handed to
	 * the adapter in GetView, and case 2 expects the adapter to show the appended rows after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> letter_list = new ArrayList<Map<String, Object>>();
	
	/**
	 * Bound to the thread that constructs this object; what 1 and 2 are the codes FillLetter and
	 * FillMoreLetter pass to HttpGetData, with msg.obj holding the row list, and what 0 shows the
	 * empty view with a load-failure toast.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<Map<String, Object>> temp_list;
			switch (msg.what) {
			case 0:
				noContent.setVisibility(View.VISIBLE);
				ToastUtil.show(context, "获取收件箱数据失败！");
				break;
			case 1:
				// A first page replaces the whole list, so a pull-to-refresh drops earlier pages:
				// with 30 rows loaded, a refresh returning 10 leaves 10.
				letter_list = (List<Map<String, Object>>) msg.obj;
				if(letter_list.size() > 0){
					listView.setVisibility(View.VISIBLE);
					noContent.setVisibility(View.GONE);
					GetView();
				}else{
					listView.setVisibility(View.GONE);
					noContent.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				temp_list = (List<Map<String, Object>>) msg.obj;
				if (temp_list.size() > 0) {
					letter_list.addAll(temp_list);
					// The adapter here is the one GetView built, so a what-2 page needs an earlier
					// non-empty what-1 result.
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(context, "已无更多信件！");
				}
				// Together with refreshComplete after the switch, this ends the get-more state
				// whether or not a page arrived.
				listView.getMoreComplete();
				break;
			default:
				break;
			}	
			// Runs for every message, including failures and unknown codes, so the pull-to-refresh
			// indicator is released each time.
			listView.refreshComplete();
		}
	};
	
	/**
	 * The second argument is the Context used for toasts, HTTP calls, the adapter and starting
	 * activities, and view must contain listview and noContent; nothing loads until start() is
	 * called.
	 */
	public PrivateLetterSend(View view,Context inboxReceive) {
		this.context = inboxReceive;
		this.view = view;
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
		// The first load takes the same path as pull-to-refresh, so it arrives as what 1.
		FillLetter();
	}
	
	protected void FillLetter() {
		List<NameValuePair> paramsSec = new ArrayList<NameValuePair>();
		// Only the user id is sent, which asks for the first page of letters.
		paramsSec.add(new BasicNameValuePair(Interface.LETTER_SEND_BOX_PARAM[0], UserInfo.getUserId()));
		httpGetData.FillDataReturnObj(paramsSec, "QueryLetterForSender.action", Interface.LETTER_SEND_BOX_RESULT, 1);
	}
	
	protected void FillMoreLetter() {
		List<NameValuePair> paramsSec = new ArrayList<NameValuePair>();
		paramsSec.add(new BasicNameValuePair(Interface.LETTER_SEND_BOX_PARAM[0], UserInfo.getUserId()));
		// The cursor for the next page is the LETTER_SEND_BOX_RESULT[0] value of the last loaded
		// letter, cast to Integer, so letter_list must hold at least one row: if the last row
		// holds 57, "57" is sent.
		paramsSec.add(new BasicNameValuePair(Interface.LETTER_SEND_BOX_PARAM[1], Integer.toString((Integer)letter_list.get(letter_list.size() -1).get(Interface.LETTER_SEND_BOX_RESULT[0]))));
		httpGetData.FillDataReturnObj(paramsSec, "QueryLetterForSender.action", Interface.LETTER_SEND_BOX_RESULT, 2);
	}
	
	private void GetView() {
		// A new adapter is made on each non-empty what 1, so a refresh rebinds the list rather
		// than updating the old adapter.
		adapter = new SendLetterAdapter(context, letter_list);
		listView.setAdapter(adapter);
		// A first page under 10 rows turns get-more off: 7 rows call setNoMore, 10 rows leave it
		// on.
		if(letter_list.size() < 10){
			listView.setNoMore();
		}
	}
	
	/**
	 * 信件数据适配器
	 */
	class SendLetterAdapter extends MyBaseAdapter{
		/**
		 * Reassigned on every getView call; each row keeps its own holder in its view tag, so this
		 * field only carries the row being bound.
		 */
		private ListItemView listItemView = null;
		
		public SendLetterAdapter(Context context, List<Map<String, Object>> listItems) {
			super(context, listItems);
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled rows reuse the holder from their tag, so the findViewById lookups run only
			// when a row is first inflated.
			if(view == null){
				view = listContainer.inflate(R.layout.private_letter_item, null);
				listItemView = new ListItemView();
				listItemView.head_img = (ImageView) view.findViewById(R.id.head_img);
				listItemView.readImg = (ImageView) view.findViewById(R.id.readImg);
				listItemView.name =(TextView) view.findViewById(R.id.name);
				listItemView.company = (TextView) view.findViewById(R.id.company);
				listItemView.letterContent = (TextView) view.findViewById(R.id.letterContent);
				listItemView.time = (TextView) view.findViewById(R.id.time);
				view.setTag(listItemView);
			}else{
				listItemView=(ListItemView)view.getTag();
			}
			
			// Result keys used here: 7 head image, 6 name shown after "我@", 8 company, 3 content,
			// 4 time.
			FillHeadImg fillHeadImg = new FillHeadImg(context);
			fillHeadImg.FillOtherHeadImgNoClick(listItemView.head_img, (String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[7]));
			listItemView.name.setText("我@"+(String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[6]));//接收者
			listItemView.company.setText((String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[8]));
			listItemView.letterContent.setText((String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[3]));
			listItemView.time.setText((String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[4]));
			// The read icon depends on the value under LETTER_RECEIVE_BOX_RESULT[5]: only an
			// Integer equal to 1 picks message_icon_03, and any other number or type picks
			// message_icon_03_f.
			if (listItems.get(position).get(Interface.LETTER_RECEIVE_BOX_RESULT[5]).equals(1)) {
				listItemView.readImg.setBackgroundResource(R.drawable.message_icon_03);
			} else {
				listItemView.readImg.setBackgroundResource(R.drawable.message_icon_03_f);
			}
			// Both listeners are replaced on each bind with the current position, so a recycled
			// row never acts on the position it showed before.
			listItemView.head_img.setOnClickListener(new MyClickListener2(position));
			view.setOnClickListener(new MyClickListener(position));
			return view;
		}
		
		/**
		 * 对应控件类
		 */
		class ListItemView{
			public ImageView head_img,readImg;
			public TextView name,company,letterContent,time;
		}
		
		/**
		 * Keeps the position captured at bind time and reads that row from listItems only when
		 * clicked.
		 */
		class MyClickListener implements View.OnClickListener {
			private int position;

			public MyClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// The letter opens with its receiver (column 2) and the fields as getView binds them.
				PriaveLetterReadDialog dlg=new PriaveLetterReadDialog(context,
						(Integer)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[2]),
						(String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[7]),//head
						"我@"+(String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[6]),//name
						(String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[4]),//time
						(String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[8]),//company
						(String)listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[3]));//content
				dlg.show();
			}
		}

		/**
		 * Attached only to head_img, so the head_img case is the branch that runs.
		 */
		class MyClickListener2 implements View.OnClickListener {
			private int position;

			public MyClickListener2(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.head_img:
					System.out.println("listItems===" + listItems.toString());
					// String.valueOf turns the column-2 value, the same one the read dialog gets
					// as an Integer, into text for the "userID" extra; a missing value becomes
					// "null".
					String id = String.valueOf(listItems.get(position).get(Interface.LETTER_SEND_BOX_RESULT[2]));
					System.out.println("id===" + id);
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userID", id);
					context.startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	}
}
