/*
 * Builds and maintains the single list row for the SCHO_TEAM_ID chat. GetSchoView inflates the
 * row, fills it with a fixed prompt and the last stored message time for that id, and opens
 * ChatWithSchoActivity on tap. ListenMsg registers a receiver for the package's schoTeamMes
 * broadcast. Each message that arrives while ChatWithSchoActivity is not on chat updates the row's
 * preview, time and unread badge, and is saved through DBChatNewHelper. onResume clears the badge
 * only after the user opened the chat from this row. GetSchoView must run before any message
 * arrives or onResume is called, because those steps write to the views it looks up.
 */
package com.sylefen.manager.chatNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.data.DBChatNewHelper;
import com.sylefen.manager.util.TimeHelp;

public class SchoTeam
{
	private Context context;
	private DBChatNewHelper dbChat;
	private TextView schoNewAction;
	private TextView schoMsg;
	private TextView schoMsgTime;
	/**
	 * Unread count shown in the badge; it grows by one per received message and is reset only in
	 * onResume after a tap on the row.
	 */
	private int newActions=0;
	public final static int SCHO_TEAM_ID=839;
	/**
	 * Set by the row's click and consumed by the next onResume, so returning from the chat screen
	 * is what clears the badge.
	 */
	private boolean isChatWithScho=false;
	private BroadcastReceiver receiver;
	
	public SchoTeam(Context context)
	{
		this.context=context;
		dbChat=new DBChatNewHelper(context);
	}

	public View GetSchoView()
	{
		View schoView=LayoutInflater.from(context).inflate(R.layout.chat_new_person_buddy_item, null);
		schoNewAction=(TextView) schoView.findViewById(R.id.new_actions);
		schoMsg=(TextView) schoView.findViewById(R.id.group_msg);
		schoMsgTime=(TextView) schoView.findViewById(R.id.time);
		schoView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(context,ChatWithSchoActivity.class);
				context.startActivity(intent);
				isChatWithScho=true;
			}
		});
		schoMsg.setText("欢迎提出任何反馈或意见，乐学将给您更好的学习体验~");
		schoMsgTime.setText(dbChat.readGroupLastMsgTime(SCHO_TEAM_ID));
		// The row starts without a badge; updateLastMsgAndActions makes it visible when the first
		// message is counted.
		schoNewAction.setVisibility(View.GONE);
		return schoView;
	}
	//--------------------------------------------------------接收消息-------------------------------------------------------
	public void ListenMsg()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME+".schoTeamMes");
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().equals(ConstValue.PACKAGE_NAME+".schoTeamMes"))
					ReceiveSchoMes(intent);
			}
		};
		context.registerReceiver(receiver, myIntentFilter);
	}
	public void UnListenMsg()
	{
		// Only unregisters when ListenMsg has already created a receiver.
		if(receiver!=null)
			context.unregisterReceiver(receiver);
	}
	private void ReceiveSchoMes(Intent intent)
	{
		// Messages that arrive while the chat screen reports it is on chat are neither counted nor
		// saved here.
		if(!ChatWithSchoActivity.CheckIsOnChat())
		{
			intent.getExtras().getInt("sender");
			// The time extra goes through TimeHelp.HavessToNoss before it is shown and stored.
			String time=TimeHelp.HavessToNoss(intent.getExtras().getString("time"));
			String content = intent.getExtras().getString("message");
			GroupMes mes=new GroupMes(content);
			mes.setTime(time);
			// The row is updated first and the message is stored afterwards, so both use the same
			// converted time.
			updateLastMsgAndActions(mes);
			dbChat.saveMsg(mes);
		}
	}
	private void updateLastMsgAndActions(GroupMes mes)
	{
		// For example, after three broadcasts with no visit to the chat, the badge reads "3".
		newActions++;
		schoNewAction.setVisibility(View.VISIBLE);
		schoNewAction.setText(Integer.toString(newActions));
		schoMsgTime.setText(mes.getTime());
		// Text messages show their content, while image and course messages show a fixed label.
		// Any other type leaves the previous preview text in place.
		if(mes.getType()==GroupMes.TEXT)
			schoMsg.setText(mes.getMsgContent());
		else if(mes.getType()==GroupMes.IMAGE)
			schoMsg.setText("图片");
		else if(mes.getType()==GroupMes.COURSE)
			schoMsg.setText("课程");
	}
	public void onResume()
	{
		if(isChatWithScho)
		{
			newActions=0;
			schoNewAction.setVisibility(View.GONE);
		}
		// Cleared on every resume, so a later resume that did not follow a tap keeps the current
		// count.
		isChatWithScho=false;
	}
}
