/*
 * Supplies rows for a list of past special topics, each built from a map holding an image URL, a
 * winner list, an issue number and detail fields. getView inflates a new row, fills it from the
 * map at its position, and adds a click handler that opens SpecialTopicDetailActivity with that
 * topic's text fields. The data list is kept by reference from the constructor, so getCount and
 * getView read whatever it holds at call time.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SpecialTopicDetailActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;

import java.util.List;
import java.util.Map;

// ----------------------------------------------------------------------------------------------------------------------------------------------------
public class HistorySpecialTopicAdapter extends BaseAdapter {

	/**
	 * @ClassName: SpecialTopicItem
	*/
	public final class SpecialTopicItem {
		/** 专题图片 */
		public ImageView topic_image = null;
		/** 中奖名单 */
		public TextView  winner_list = null;
		/** 专题期号  */
		public TextView  topic_num   = null;
	}

	/** 实例化View控件 */
	private LayoutInflater mInflater = null;
	/** 初始化数据 */
	private List<Map<String, Object>> list = null;
	/** 用户列表 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> userlist = null;
	/** 内容界面 */
	private Context context = null;
	private String gameNum;
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the most recently
	 * built row.
	 */
	private SpecialTopicItem specialTopicItem = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            内容界面
	 * @param list
	 *            初始化数据
	 */
	public HistorySpecialTopicAdapter(Context context, List<Map<String, Object>> list) {
		gameNum = null;
		specialTopicItem = null;
		userlist = null;
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		specialTopicItem = new SpecialTopicItem();

		// The passed-in convertView is replaced by a fresh inflate on every call, so the holder
		// set as its tag at the end is never read back here.
		convertView = mInflater.inflate(R.layout.history_special_item, null);
		specialTopicItem.topic_image = (ImageView) convertView.findViewById(R.id.topic_image);
		specialTopicItem.winner_list = (TextView) convertView.findViewById(R.id.winner_list);
		specialTopicItem.topic_num = (TextView) convertView.findViewById(R.id.topic_num);

		userlist = null;
		// "winnerList" must be a list of maps, each with a "name" entry.
		userlist = (List<Map<String, Object>>) list.get(position).get("winnerList");

		ImageLoaderUtil.displayImage((String) list.get(position).get("imageurl"), specialTopicItem.topic_image);
		// With a null or empty winner list, the text view keeps the text its layout gives it.
		if (userlist != null && userlist.size() > 0) {
			StringBuffer userName = new StringBuffer();
			// Names are joined with "、" only between entries; for example A, B, C gives "A、B、C".
			for (int i = 0; i < userlist.size(); i++) {
				userName.append(userlist.get(i).get("name"));
				if (i < userlist.size() - 1) {
					userName.append("、");
				}
			}
			specialTopicItem.winner_list.setText(userName.toString());
		}
		// For example, a number of 12 shows "第12期"; a missing "number" entry shows "第null期".
		specialTopicItem.topic_num.setText("第" + list.get(position).get("number") + "期");

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener captures the final position, so on click it reads the map at that
				// index from the list as it is then.
				Intent intent = new Intent(context, SpecialTopicDetailActivity.class);
				intent.putExtra("title", (String) list.get(position).get("title"));
				intent.putExtra("content", (String) list.get(position).get("content"));
				intent.putExtra("datetime", (String) list.get(position).get("datetime"));
				intent.putExtra("id", (String) list.get(position).get("id"));
				// Every launch from this adapter sets history to "1" alongside the four topic
				// fields.
				intent.putExtra("history", "1");
				context.startActivity(intent);
			}
		});
		convertView.setTag(specialTopicItem);
		return convertView;

	}

}
// ----------------------------------------------------------------------------------------------------------------------------------------------------
