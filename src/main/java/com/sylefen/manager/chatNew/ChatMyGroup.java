package com.sylefen.manager.chatNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.sylefen.manager.data.DBChatNewHelper;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//群

public class ChatMyGroup {
	private int LastChatGroupId=0;//上次聊天的那个群组ID
    private ReceiveMsg      receiveMsg;
    Handler handler = new Handler()
    {
    	public void handleMessage(android.os.Message msg) 
        {
        	switch (msg.what) 
            {
        	case 0: 
        		YQMessage m = (YQMessage) msg.obj;
        		try 
        		{
					JSONArray jsonArray = new JSONArray(m.getContent());
					groupList.clear();
					for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Group group = new Group(jsonObject.toString());
						DC_ChatItem item=new DC_ChatItem();
						item.type=DC_ChatItem.GROUP;
						item.name=group.getName();
						item.id=group.getAccount();
						item.peoplecounts=group.getPeoplecounts();
						item.limit=group.getLimit();
						item.headimg_url=group.getHeadimg_url();
						
						item.lastMsg=dbChat.readGroupLastMsg(group.getAccount());
						item.lastMsgTime=dbChat.readGroupLastMsgTime(group.getAccount());
						item.newActions=0;
						
						groupList.add(item);
					}
				} 
        		catch (JSONException e)
				{
					e.printStackTrace();
				}
        		adapter=new GroupAdapter(context, groupList);
    			listView.setAdapter(adapter);
    			
    			sp.dismiss();
    			
    			SendMessage.sendMesToServer("", 47);
    			break;
        	}
        }	
    };
    private GroupAdapter 	adapter;
	private ListView 		listView;
	private Context			context;
	private SchoProgress	sp;
	
	private BroadcastReceiver				br;
	public static List<DC_ChatItem>	groupList=new ArrayList<DC_ChatItem>();
	private SchoTeam	schoTeam;
	
	private DBChatNewHelper dbChat;
	
	public ChatMyGroup(View v,Context context,SchoProgress sp) {
		this.context=context;
		this.sp=sp;
		
		listView=(ListView) v.findViewById(R.id.listView);
		
		schoTeam=new SchoTeam(context);
		listView.addHeaderView(schoTeam.GetSchoView());
		
		View addGroupView=LayoutInflater.from(context).inflate(R.layout.chat_new_add_group_item, null);
		listView.addFooterView(addGroupView);
		addGroupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddGroup();
			}
		});
		
		dbChat=new DBChatNewHelper(context);
	}
	
	/** 加入群组 */
	protected void AddGroup() {
		Intent intent=new Intent(context,SelectToChatActivity.class);
		context.startActivity(intent);
	}

	public void Start() {
		receiveMsg = new ReceiveMsg();
        YQClient.RegistDoWhat(32, receiveMsg);
        
        SendMessage.sendMesToServer("",31);
        
    	IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME+".groupDataChanged");
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME+".groupmes");
		br = new BroadcastReceiver() 
		{					
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if(intent.getAction().equals(ConstValue.PACKAGE_NAME+".groupDataChanged"))
				{
					SendMessage.sendMesToServer("",31);
				}else if(intent.getAction().equals(ConstValue.PACKAGE_NAME+".groupmes"))
				{
					ReceiveGroupMes(intent);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 33)
		{
			context.registerReceiver(br, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else
		{
			context.registerReceiver(br, myIntentFilter);
		}
        
        schoTeam.ListenMsg();
	}
	
	////接受到群组消息
	private void ReceiveGroupMes(Intent intent) {
		int uid=intent.getExtras().getInt("sender");
		String time=TimeHelp.HavessToNoss(intent.getExtras().getString("time"));
		String content=intent.getExtras().getString("message");
		GroupMes groupMes=new GroupMes(content);
		groupMes.setTime(time);
		
		//设置最新未读消息
		updateLastMsgAndActions(groupMes);
		
			///////若不在本聊天界面，则存入数据库以备聊天界面加载显示
			if(!ChatActivity2.CheckIsOnChat(groupMes.getGroupId()))
			{
				dbChat.saveMsg(groupMes);
			}
	}
	
	////用群组消息，刷新最新未读消息
	private void updateLastMsgAndActions(GroupMes groupMes) {
		for(DC_ChatItem group:groupList)
		{
			if(groupMes.getGroupId()==group.id)
			{
				if(groupMes.getType()==GroupMes.TEXT)
				{
					group.lastMsg=groupMes.getMsgContent();
				}else if(groupMes.getType()==GroupMes.IMAGE)
				{
					group.lastMsg="图片";
				}else if(groupMes.getType()==GroupMes.COURSE)
				{
					group.lastMsg="课程";
				}else if(groupMes.getType()==GroupMes.SERVER_MSG)
				{
					group.lastMsg=groupMes.getMsgContent();
				}
				group.lastMsgTime=groupMes.getTime();
				group.newActions++;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	////以ID重新去数据库提取群组最新消息与时间
	private void updateLastMsgById(int groupId) {
		for(DC_ChatItem group:groupList)
		{
			if(groupId==group.id)
			{
				if(group.type==GroupMes.TEXT)
				{
					group.lastMsg=dbChat.readGroupLastMsg(group.id);
				}else if(group.type==GroupMes.IMAGE)
				{
					group.lastMsg="图片";
				}else if(group.type==GroupMes.COURSE)
				{
					group.lastMsg="课程";
				}else if(group.type==GroupMes.SERVER_MSG)
				{
					group.lastMsg=dbChat.readGroupLastMsg(group.id);
				}
				group.lastMsgTime=dbChat.readGroupLastMsgTime(group.id);
				group.newActions=0;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	////以ID重新去数据库更新所有群组最新消息及时间
	private void updateAllGroupLastMsg() {
		for(DC_ChatItem group:groupList)
		{
			group.lastMsg=dbChat.readGroupLastMsg(group.id);
			group.lastMsgTime=dbChat.readGroupLastMsgTime(group.id);
		}
		adapter.notifyDataSetChanged();
	}
	public void onResume()
	{
		if(LastChatGroupId!=0)
		{
			updateLastMsgById(LastChatGroupId);	//更新上次离开的那个群
		}
		schoTeam.onResume();
	}
	public void Stop() {
		groupList.clear();
		YQClient.UnRegistDoWhat(32, receiveMsg);
		if(br!=null)
        context.unregisterReceiver(br);
		
		 schoTeam.UnListenMsg();
	}
	
    class ReceiveMsg implements YQClient.onReceiveMsg 
	{
        @Override
        public void doWhat(YQMessage m) 
        {
            android.os.Message msg = new android.os.Message();
            msg.what = 0;
            msg.obj = m;
            handler.sendMessage(msg);
        }
    }
	
    class GroupAdapter extends BaseAdapter
    {
    	private List<DC_ChatItem> groupList;
    	private Context context;
    	private ListItemView	listItemView;//每行布局控件（句柄）
    	public GroupAdapter(Context context,List<DC_ChatItem> groupList){
    		this.context=context;
    		this.groupList=groupList;
    	}
    	@Override
    	public int getCount() {
    		return groupList!=null?groupList.size():0;
    	}

    	@Override
    	public Object getItem(int position) {
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}       
    	//创建每行布局控件列表（句柄）
    	class ListItemView{   
    		public ImageView group_img;
    		public TextView  group_name;
    		public TextView  new_actions;
    		public TextView  groupNum;
    		public TextView  time;
    		public TextView  group_msg;			
    	}
    	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.chat_new_group_buddy_item, null);
				listItemView=new ListItemView();
				listItemView.group_img = (ImageView) convertView.findViewById(R.id.group_img);
				listItemView.group_name = (TextView) convertView.findViewById(R.id.group_name);
				listItemView.new_actions = (TextView) convertView.findViewById(R.id.new_actions);
				listItemView.groupNum = (TextView) convertView.findViewById(R.id.groupNum);
				listItemView.time = (TextView) convertView.findViewById(R.id.time);
				listItemView.group_msg=(TextView)convertView.findViewById(R.id.group_msg);
				
				
				convertView.setTag(listItemView);
			}
			else{
				listItemView = (ListItemView)convertView.getTag();   
			}
			ImageLoaderUtil.displayImage(groupList.get(position).headimg_url, listItemView.group_img, R.drawable.group_icon_group);
			listItemView.group_name.setText(groupList.get(position).name);
			listItemView.groupNum.setText(Integer.toString(groupList.get(position).peoplecounts)+"/"+Integer.toString(groupList.get(position).limit));
			if(groupList.get(position).newActions==0)
				listItemView.new_actions.setVisibility(View.GONE);
			else
			{
				listItemView.new_actions.setVisibility(View.VISIBLE);
				listItemView.new_actions.setText(Integer.toString(groupList.get(position).newActions));
			}
			
			listItemView.group_msg.setText(StringUtil.getSpString(context, groupList.get(position).lastMsg));
			
			listItemView.time.setText(groupList.get(position).lastMsgTime);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			convertView.setOnClickListener(new myClickListenet(position));
    		return convertView;
		}

		class myClickListenet implements View.OnClickListener {
			private int position;
			public myClickListenet(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ChatActivity2.class);
				intent.putExtra("name", groupList.get(position).name);
				intent.putExtra("groupId", groupList.get(position).id);
				context.startActivity(intent);
				
				LastChatGroupId=groupList.get(position).id;
			}
		}
    }
}
