/*
 * Fetches the server's list of groups and shows it as a clickable ListView, where tapping a row
 * opens GroupInfoAddActivity for that group. Start registers a callback for message code 34 and
 * sends a request with code 33. Replies are passed through a Handler, parsed from a JSON array
 * into Group objects, and bound through a fresh GroupAdapter. A broadcast ending in
 * ".groupDataChanged" repeats the request, which refreshes the list. Stop must be called to
 * unregister that receiver.
 */
package com.sylefen.manager.chatNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.TimeHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAddGroup {
	private ListView listView;
	/**
	 * The handler fills this list, and every GroupAdapter it creates holds this same object, so
	 * clearing it also empties the adapter on screen until the new one is set.
	 */
	private List<Group> groupList = new ArrayList<Group>();
	private Context context;
	/**
	 * Stays null until Start runs, so Stop can skip unregistering when Start was never called.
	 */
	private BroadcastReceiver br;

	public ChatAddGroup(View v, Context context) {
		this.context = context;

		listView = (ListView) v.findViewById(R.id.listView);
	}

	public void Start() {
		// The code-34 callback is registered before the code-33 request is sent, so even a quick
		// reply finds a listener.
		YQClient.RegistDoWhat(34, new YQClient.onReceiveMsg() {
			@Override
			public void doWhat(YQMessage m) {
				// The callback passes the reply to the handler instead of touching views, so
				// parsing and setAdapter run on the handler's thread.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = m;
				handler.sendMessage(msg);
			}
		});
		// 请求服务器接收到信息
		// 获取群组列表34
		SendMessage.sendMesToServer("", 33);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".groupDataChanged");
		
		// A ".groupDataChanged" broadcast does not change the list directly; it only repeats the
		// code-33 request, and the reply rebuilds the list through the handler.
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						ConstValue.PACKAGE_NAME + ".groupDataChanged")) {
					// 接收到新的消息
					SendMessage.sendMesToServer("", 33);
				}
			}
		};
		// 注册receiver
		context.registerReceiver(br, myIntentFilter);

	}

	public void Stop(){
		
		// Unregisters with the same Context used in Start, which must therefore still be valid
		// here.
		if(br!=null)
		context.unregisterReceiver(br);
	}
	
	/**
	 * Created when the object is constructed, so it runs messages on that constructing thread's
	 * Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				YQMessage m = (YQMessage) msg.obj;
				try {
					JSONArray jsonArray = new JSONArray(m.getContent());
					// The list is cleared before parsing; if a later element throws JSONException,
					// the groups added so far are still shown.
					groupList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
						Group group = new Group(jsonObject.toString());
						groupList.add(group);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// ListView中显示获取的群组列表（包含群聊和探讨在内的所有群）

				GroupAdapter adapter = new GroupAdapter(context, groupList);
				// A new adapter is created for each reply rather than notifying the existing one.
				listView.setAdapter(adapter);

				break;

			default:
				break;
			}
		}
	};
	
	class GroupAdapter extends BaseAdapter {

		private Context context;
		//适配器存有群组列表中返回的群
		private List<Group> groupList;

		public GroupAdapter(Context context, List<Group> groupList) {
			this.context = context;
			this.groupList = groupList;
		}

		@Override
		public int getCount() {
			// A null list is treated as having zero rows.
			return groupList != null ? groupList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a row is inflated once, its child views are cached in the
			// tag, and recycled rows read them back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_new_group_buddy_item, null);
				listItemView = new ListItemView();
				listItemView.group_img = (ImageView) convertView.findViewById(R.id.group_img);
				listItemView.group_name = (TextView) convertView.findViewById(R.id.group_name);
				listItemView.new_actions = (TextView) convertView.findViewById(R.id.new_actions);
				listItemView.groupNum = (TextView) convertView.findViewById(R.id.groupNum);
				listItemView.time = (TextView) convertView.findViewById(R.id.time);
				listItemView.group_msg = (TextView) convertView.findViewById(R.id.group_msg);
				convertView.setTag(listItemView);
			} else {
                listItemView = (ListItemView)convertView.getTag();
            }
			
            ImageLoaderUtil.displayImage(groupList.get(position).getHeadimg_url(), listItemView.group_img, R.drawable.group_icon_group);
			listItemView.group_name.setText(groupList.get(position).getName());
			// Shows current members over the limit, for example 12 members with a limit of 50
			// gives "12/50".
			listItemView.groupNum.setText("" + groupList.get(position).getPeoplecounts() + "/" +
					groupList.get(position).getLimit() + "");
			
			// Always hidden in this list.
			listItemView.new_actions.setVisibility(View.GONE);
			
			// Only the creation date is shown, in yyyy-MM-dd form.
			listItemView.time.setText("创建时间："
					+ TimeHelp.LongTOFormatByCustom(groupList
							.get(position).getCreatetime(), "yyyy-MM-dd"));
			
            listItemView.group_msg.setText(groupList.get(position).getGroupinfo());
            
			// A new listener is set on every bind, so a recycled row always opens the group it now
			// shows.
			convertView.setOnClickListener(new myClickListenet(position));

			return convertView;
		}
		
		/**
		 * One holder field is shared by all rows and reassigned on each getView call; it is only
		 * valid during that call.
		 */
		private ListItemView listItemView;
		 
	    class ListItemView{                //自定义控件集合  
	       public   ImageView group_img;
	       public   TextView group_name; 
	       //暂时没有此功能
	       public   TextView new_actions; 
	       public   TextView groupNum; 
	       public   TextView time; 
	       public   TextView group_msg; 
	    } 
	    
		class myClickListenet implements View.OnClickListener {

			private int position;

			public myClickListenet(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// groupList is read when the row is clicked, not when it was bound, so a refresh
				// in between means the position points into the new contents.
				Intent intent = new Intent(GroupAdapter.this.context, GroupInfoAddActivity.class);
				
				intent.putExtra("name", groupList.get(position).getName());
				intent.putExtra("num", groupList.get(position).getPeoplecounts());
				intent.putExtra("allNum", groupList.get(position).getLimit());
				intent.putExtra("creatTime", groupList.get(position).getCreatetime());
				intent.putExtra("info", groupList.get(position).getGroupinfo());
				intent.putExtra("groupId", groupList.get(position).getAccount());
				intent.putExtra("createrId", groupList.get(position).getCreatorid());
				intent.putExtra("groupImg", groupList.get(position).getHeadimg_url());

				GroupAdapter.this.context.startActivity(intent);
			}

		}
	}
}
