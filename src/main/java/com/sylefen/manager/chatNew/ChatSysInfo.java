package com.sylefen.manager.chatNew;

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
import com.sylefen.manager.data.DBChatAddRequestInfoHelper;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.FillHeadImg;

import java.util.ArrayList;
import java.util.List;

//系统信息
public class ChatSysInfo extends BaseActivity {
	private ListView listView;
	private List<DC_AddGroupInfo> infoList=new ArrayList<DC_AddGroupInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_chat_sys_info);
		listView=(ListView) findViewById(R.id.listView);
	}
	@Override
	protected void onResume() {
		super.onResume();
		DBChatAddRequestInfoHelper db=new DBChatAddRequestInfoHelper(this);
		infoList.clear();
		db.readAll(infoList);	//插入的方式
		InfoAdapter adapter=new InfoAdapter(this, infoList);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void finish() {
		DBChatAddRequestInfoHelper db=new DBChatAddRequestInfoHelper(this);
		for(DC_AddGroupInfo l:infoList)
		{
			if(l.type==1)
				db.setIfAdd(l.time, 4);
			else if(l.type==2)
				db.setIfAdd(l.time, 3);
		}
		Intent intent=new Intent();
		intent.setAction(ConstValue.PACKAGE_NAME+".chatInfoUpdate");
		sendBroadcast(intent);
		
		Intent intent1=new Intent();
		intent1.setAction(ConstValue.PACKAGE_NAME+".groupDataChanged");
		sendBroadcast(intent1);
		super.finish();
	}
	
	public void Back(View v){
		finish();
	}
	class InfoAdapter extends MyBaseAdapter{
		private List<DC_AddGroupInfo> infoList;
		private ListItemView	listItemView;//每行布局控件（句柄）
		
		private FillHeadImg	fillHeadImg;
		public InfoAdapter(Context context,List<DC_AddGroupInfo> infoList){
			this.listContainer=LayoutInflater.from(context);
			this.infoList=infoList;
			this.context=context;
			
			this.fillHeadImg=new FillHeadImg(context);
		}
		@Override
		public int getCount() {
			return infoList!=null?infoList.size():0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			listItemView=new ListItemView();
			if(convertView==null)
			{
				convertView=listContainer.inflate(R.layout.chat_new_check_info_item, null);
				
				listItemView.img=(ImageView) convertView.findViewById(R.id.img);
				listItemView.unread=(ImageView) convertView.findViewById(R.id.unread);
				listItemView.name=(TextView) convertView.findViewById(R.id.name);
				listItemView.time=(TextView) convertView.findViewById(R.id.time);
				listItemView.msg=(TextView) convertView.findViewById(R.id.msg);
				listItemView.ifAdd=(TextView) convertView.findViewById(R.id.ifAdd);
				convertView.setTag(listItemView);
			}else
			{
				listItemView=(ListItemView) convertView.getTag();
			}
			ImageLoaderUtil.displayImage(infoList.get(position).headimg_url, listItemView.img);
			listItemView.name.setText(infoList.get(position).nick);
			listItemView.time.setText(infoList.get(position).time);
			//////////////是否显示未读红点
			if(infoList.get(position).ifAdd==0)
			{
				listItemView.unread.setVisibility(View.VISIBLE);
			}else
			{
				listItemView.unread.setVisibility(View.GONE);
			}
			
			if(infoList.get(position).type==0)
			{
				listItemView.name.setText(infoList.get(position).nick);
				listItemView.msg.setText("申请加入“"+infoList.get(position).GroupName+"”");
				
				if(infoList.get(position).ifAdd==0)	//待处理
				{
					listItemView.ifAdd.setText("待处理");
					convertView.setOnClickListener(new myClickListner(position));
				}else if(infoList.get(position).ifAdd==1)//同意
				{
					listItemView.ifAdd.setText("已同意");
					convertView.setOnClickListener(null);
				}else if(infoList.get(position).ifAdd==2)//拒绝
				{
					listItemView.ifAdd.setText("已拒绝");
					convertView.setOnClickListener(null);
				}
			}else if(infoList.get(position).type==2)
			{
				listItemView.name.setText(infoList.get(position).GroupName);
				listItemView.msg.setText("同意了我的群组加入申请");
				listItemView.ifAdd.setText("已同意");
				convertView.setOnClickListener(null);
			}else if(infoList.get(position).type==1)
			{
				listItemView.name.setText(infoList.get(position).GroupName);
				if(infoList.get(position).rejectReason.equals(""))
					listItemView.msg.setText("拒绝了我的群组加入申请");
				else
					listItemView.msg.setText("拒绝原因："+infoList.get(position).rejectReason);
				
				listItemView.ifAdd.setText("已拒绝");
				convertView.setOnClickListener(null);
			}
			
			return convertView;
		}
		
		private class ListItemView{   
			public 	ImageView   img;
			public 	ImageView	unread;
			public	TextView	name;
			public  TextView    time;
			public	TextView	msg;
			public  String		head_img_url;
			public	TextView	ifAdd;
		}
		class myClickListner implements View.OnClickListener{
			private int position;
			public myClickListner(int position) {
				this.position=position;
			}
			@Override
			public void onClick(View v) {
				if(infoList.get(position).type==0)
				{
					Intent intent=new Intent(context,AddGroupUserInfoActivity.class);
					intent.putExtra("userID", Integer.toString(infoList.get(position).account));
					intent.putExtra("GroupId", infoList.get(position).GroupId);
					intent.putExtra("time", infoList.get(position).time);
					context.startActivity(intent);
				}
			}
		}

		
	}
}
