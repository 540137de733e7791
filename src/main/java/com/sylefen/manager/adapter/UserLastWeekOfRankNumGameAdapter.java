/*
 * Shows a ranking of players by score. Each map gives "name", "num", "image" and "userid". The
 * displayed rank is only the row's position plus one, so the order of the list passed in is the
 * ranking. Every row is inflated anew and binds the name, the score text and the avatar loaded
 * through ImageLoaderUtil. Tapping a row opens UserInfoActivity for that player's "userid".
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

public class UserLastWeekOfRankNumGameAdapter extends BaseAdapter{
	  private List<Map<String, Object>> list; 
	  private Context context;
	   private LayoutInflater mInflater;
	   public UserLastWeekOfRankNumGameAdapter(Context context,
		 		 List<Map<String, Object>> list){
		 this.context = context;
		 this.list = list;
		 this.mInflater = LayoutInflater.from(this.context);
		
	 }

	
	 /**
	  * Holder for the row being bound; it is overwritten on each getView call.
	  */
	 private UserLastWeekRankListViewItem mUserLastWeekRankListViewItem = null;
	@Override
	public int getCount() {
		// A null list yields zero rows, which also keeps getView from being called.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,
            View convertView, ViewGroup parent) {
		mUserLastWeekRankListViewItem = new UserLastWeekRankListViewItem();  
	   // Inflated on every call and convertView is not reused, so the tag set below is never read
	   // back here.
	   convertView = mInflater.inflate(R.layout.rank_nume_game_item, null);
	mUserLastWeekRankListViewItem.user_name = (TextView)convertView.findViewById(R.id.user_name);
	mUserLastWeekRankListViewItem.score = (TextView)convertView.findViewById(R.id.score);
	mUserLastWeekRankListViewItem.rankposition = (TextView)convertView.findViewById(R.id.rankposition);
	mUserLastWeekRankListViewItem.user_icon = (ImageView)convertView.findViewById(R.id.user_icon);
		String user_name = (String)list.get(position).get("name");
		// toString lets "num" be any object, e.g. Integer 120 shows as "分数：120分"; a missing value
		// throws.
		String score = list.get(position).get("num").toString();
		String image = (String)list.get(position).get("image");
		mUserLastWeekRankListViewItem.user_name.setText(user_name);
		// Position 0 shows rank "1".
		mUserLastWeekRankListViewItem.rankposition.setText((position+1)+"");
		mUserLastWeekRankListViewItem.score.setText("分数："+score+"分");
	  // 填充 用户头像
		ImageLoaderUtil.displayImage(image,mUserLastWeekRankListViewItem.user_icon,R.drawable.head_small);
		convertView.setTag(mUserLastWeekRankListViewItem);
		convertView.setOnClickListener(new MyClickListner(position));
		return convertView;
	}

	
	public  final class UserLastWeekRankListViewItem {
	    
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
	      	 // "userid" must be a String or null, or the cast throws when the row is tapped.
	      	 intent.putExtra("userID", (String) list.get(position).get("userid"));
	      	 context.startActivity(intent);
	    } 
	}
}
