/*
 * Binds a list of user records, each a map read by the keys name, score, image and userid, to
 * ranking rows numbered from one by position. Tapping a row opens the user detail screen for that
 * row's user. getView reads the backing list by position when a row is built, and each row's click
 * listener reads the same list again when clicked. The list must therefore keep its order while
 * rows are on screen.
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
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class UserTotalOfRankNumGameAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;

	public UserTotalOfRankNumGameAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		// The inflater is created once from the given context and reused for every row.
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the id, so ids follow list order rather than any user
		// identity.
		return id;
	}

	/**
	 * Holds the view references of the most recently built row; each getView call replaces it, and
	 * the same object is stored as that row's tag.
	 */
	private UserTotalRankListViewItem mUserTotalRankListViewItem = null;

	public View getView(int position, View convertView, ViewGroup parent) {
		mUserTotalRankListViewItem = new UserTotalRankListViewItem();
		convertView = mInflater.inflate(R.layout.rank_nume_game_item, null);
		mUserTotalRankListViewItem.user_name = (TextView) convertView.findViewById(R.id.user_name);
		mUserTotalRankListViewItem.score = (TextView) convertView.findViewById(R.id.score);
		mUserTotalRankListViewItem.rankposition = (TextView) convertView.findViewById(R.id.rankposition);
		mUserTotalRankListViewItem.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);

		System.out.println("list================="+list);
		String name = (String) list.get(position).get("name");
		// score is turned into text with toString, so any value type works: an Integer 95 shows as
		// 总分：95分.
		String score = list.get(position).get("score").toString();
		String image = (String) list.get(position).get("image");
		
		mUserTotalRankListViewItem.user_name.setText(name);
		// Rank label is one-based: row 0 shows 1, row 9 shows 10.
		mUserTotalRankListViewItem.rankposition.setText(String.valueOf(position + 1));
		mUserTotalRankListViewItem.score.setText("总分：" + score + "分");

		ImageLoaderUtil.displayImage(image, mUserTotalRankListViewItem.user_icon, R.drawable.head_small);
		// A new listener per row captures that row's position, so a click resolves to the user at
		// that index when it happens.
		convertView.setOnClickListener(new MyClickListner(position));
		convertView.setTag(mUserTotalRankListViewItem);
		return convertView;
	}
	
	class MyClickListner implements View.OnClickListener
	{
		int position;
		public MyClickListner(int position)
		{
			this.position=position;
		}
		@Override
		public void onClick(View v) {     
			Intent it = new Intent(context,UserInfoActivity.class);
			// The map's userid value is passed under the extra key userID, spelled differently
			// from the map key.
			it.putExtra("userID",(String) list.get(position).get("userid"));  
			context.startActivity(it); 
		}
	}

	public final class UserTotalRankListViewItem {
		public TextView user_name;
		public TextView score;
		public TextView rankposition;
		public ImageView user_icon;
	}
}
