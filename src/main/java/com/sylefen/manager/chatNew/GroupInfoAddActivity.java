/*
 * Shows a group's details passed in the launching Intent and sends a join request to the group's
 * creator. onCreate fills the views from the name, num, allNum, info, creatTime and groupImg
 * extras. AddGroup builds a JsonMap of the group and the current user, sends it with
 * SendMessage.sendMes to the createrId extra as message type 20, and then closes the screen.
 */
package com.sylefen.manager.chatNew;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;

public class GroupInfoAddActivity extends BaseActivity
{
	private ImageView group_img;
	private TextView groupName, groupMemberNum, groupInfo, creatTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_add_group_info);
		groupName = (TextView) findViewById(R.id.groupName);
		groupMemberNum = (TextView) findViewById(R.id.groupMemberNum);
		groupInfo = (TextView) findViewById(R.id.groupInfo);
		creatTime = (TextView) findViewById(R.id.creatTime);
		group_img = (ImageView) findViewById(R.id.group_img);

		groupName.setText(getIntent().getStringExtra("name"));
		// Shown as num/allNum, falling back to 0 and 100 when those extras are missing.
		groupMemberNum.setText(getIntent().getIntExtra("num", 0) + "/" + getIntent().getIntExtra("allNum", 100));
		groupInfo.setText(getIntent().getStringExtra("info"));
		creatTime.setText("创建时间："
				+ TimeHelp.LongTOFormatByCustom(getIntent().getStringExtra("creatTime"), "yyyy-MM-dd"));

		ImageLoaderUtil.displayImage(getIntent().getStringExtra("groupImg"), group_img, R.drawable.group_icon_group);
	}

	public void AddGroup(View v)
	{
		JsonMap jsonMap = new JsonMap();
		jsonMap.put("GroupId", getIntent().getIntExtra("groupId", 0));
		jsonMap.put("GroupName", getIntent().getStringExtra("name"));
		jsonMap.put("headimg_url", UserInfo.getHeadUrl());
		jsonMap.put("account", Integer.valueOf(UserInfo.getUserId()));
		jsonMap.put("nick", UserInfo.getName());
		// No reply is awaited: the success toast and finish follow straight after sending.
		SendMessage.sendMes(getIntent().getIntExtra("createrId", 0), jsonMap.toString(), 20);

		ToastUtil.show(this, "发送加入群请求成功！");
		finish();

	}

	public void Back(View v)
	{
		finish();
	}
}
