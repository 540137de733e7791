/*
 * Shows a ranking of players by win rate. Each map gives "name", "rate", "image" and "userid". The
 * rank shown is the row position plus one, so the caller's list order decides the ranking. Each
 * call inflates a new row, fills the name, the rate text and the avatar through ImageLoaderUtil,
 * and sets a listener that opens UserInfoActivity for that player.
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

public class UserRateOfRankNumGameAdapter extends BaseAdapter{
	 private List<Map<String, Object>> list; 
	 private Context context;
	 private LayoutInflater mInflater;
	  public UserRateOfRankNumGameAdapter(Context context,
		 		 List<Map<String, Object>> list){
		 this.context = context;
		 this.list = list;
		 this.mInflater = LayoutInflater.from(this.context);
		
	 }

	 /**
	  * Holder for the row being bound; every getView call replaces it.
	  */
	 private UserRateRankListViewItem mUserRateRankListViewItem=null;
	@Override
	public int getCount() {
		// A null list counts as no rows.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; otherwise the position must be in range.
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,
            View convertView, ViewGroup parent) {
		mUserRateRankListViewItem = new UserRateRankListViewItem();  
		 // A new view is inflated for every row, and the convertView passed in is not used.
		 convertView = mInflater.inflate(R.layout.rank_nume_game_item, null);
		mUserRateRankListViewItem.user_name = (TextView)convertView.findViewById(R.id.user_name);
		mUserRateRankListViewItem.score = (TextView)convertView.findViewById(R.id.score);
		mUserRateRankListViewItem.rankposition = (TextView)convertView.findViewById(R.id.rankposition);
		mUserRateRankListViewItem.user_icon = (ImageView)convertView.findViewById(R.id.user_icon);
		String user_name = (String)list.get(position).get("name");
		// The rate is shown as given with "%" appended, e.g. 75 becomes "胜率：75%"; toString throws
		// if "rate" is absent.
		String score = list.get(position).get("rate").toString();
		String image = (String)list.get(position).get("image");
		mUserRateRankListViewItem.user_name.setText(user_name);
		// Rank text is position + 1, so the first row reads "1".
		mUserRateRankListViewItem.rankposition.setText((position+1)+"");
		mUserRateRankListViewItem.score.setText("胜率："+score+"%");
	    // 填充 用户头像
		ImageLoaderUtil.displayImage(image,mUserRateRankListViewItem.user_icon,R.drawable.head_small);
	    convertView.setOnClickListener(new MyClickListner(position));
		// The holder is stored as the tag, but this adapter never reads it back.
		convertView.setTag(mUserRateRankListViewItem);
		return convertView;
		
	}

	public  final class UserRateRankListViewItem {
	    
		public TextView user_name;
		public TextView score;
		public TextView rankposition;
	    public ImageView user_icon;
	}
	
	class MyClickListner implements View.OnClickListener {
		int position;
	    public MyClickListner(int position) {
	       this.position = position;
	    }
	    public void onClick(View v) {
	       	Intent intent = new Intent(context,UserInfoActivity.class);
	      	 // The "userid" value is cast to String, so it must be a String or null when the row
	      	 // is tapped.
	      	 intent.putExtra("userID", (String) list.get(position).get("userid"));
	      	 context.startActivity(intent);
	    } 
	}
}
