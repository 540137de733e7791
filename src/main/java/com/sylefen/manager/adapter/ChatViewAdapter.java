/*
 * Builds the rows of a chat conversation from a list of GroupMes messages. getView picks one of
 * seven layouts: a plain server-notice row, or one of three message kinds (text, image, course),
 * each with an outgoing and an incoming layout chosen by comparing the sender id with the
 * logged-in user's id. Each message row then gets an avatar, content, nickname and time label. The
 * one piece of shared state is lastMsgTime, the time of the row bound most recently. A row hides
 * its time label when its time equals that value, so the result depends on the order in which the
 * ListView calls getView.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.chatNew.GroupMes;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.BitmapUtil;
import com.sylefen.manager.util.CourseParseUtil;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.GetDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatViewAdapter extends BaseAdapter {

	protected List<GroupMes> chatEntityList; //data model
	protected LayoutInflater inflater; //inflate layout

	private HashMap<String, Integer> alphaIndexer;// position
	private String[] sections;

	private Context context;
	/**
	 * Shared helper for every avatar: outgoing rows call FillMyHeadImg with no URL, and incoming
	 * rows pass the sender's head image URL to FillOtherHeadImgNoClick.
	 */
	private FillHeadImg fillImg;
	/**
	 * Starts null, and String.equals(null) is false, so the first row bound always shows its time.
	 * Bound in order, rows timed "10:00", "10:00" and "10:05" show, hide and show their labels.
	 */
	private String lastMsgTime;
	private int type=0;

	//1、构造器
	public ChatViewAdapter(Context context,
						   List<GroupMes> chatEntityList) {
		this.context=context;
		this.chatEntityList = chatEntityList;
		fillImg=new FillHeadImg(context);
		inflater = LayoutInflater.from(context);
	}
	//2、重写三个必须实现的方法
	//动态的调用getView()方法
	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		//根据type的来判断ListView加载哪种item布局
		final GroupMes msg=chatEntityList.get(position);
		// Server notices use their own layout holding only getMsgContent text, with no avatar,
		// nickname or time, and they leave lastMsgTime unchanged.
		if(msg.getType()== GroupMes.SERVER_MSG){
			convertView = inflater.inflate(R.layout.chat_listview_item_server_msg, null);
			TextView serverMsg=(TextView)convertView.findViewById(R.id.serverMsg);
			serverMsg.setText(msg.getMsgContent());
		}else{
			// The user id string is parsed with Integer.valueOf, which throws
			// NumberFormatException if it is not numeric.
			if(msg.getSender() == (Integer.valueOf(UserInfo.getUserId()))){//信息发送者是自己
				if(msg.getType()== GroupMes.TEXT){
					convertView = inflater.inflate(R.layout.chat_listview_item_right, null);
					ImageView avatar=(ImageView) convertView.findViewById(R.id.avatar_chat_right);
					TextView content=(TextView) convertView.findViewById(R.id.message_chat_right);
					TextView time=(TextView) convertView.findViewById(R.id.sendtime_chat_right);
					fillImg.FillMyHeadImg(avatar);
					// The text is wrapped in a SpannableString so GetDrawable can return a
					// span-decorated copy, and that copy is what gets displayed.
					SpannableString sp = new SpannableString(msg.getMsgTrueContent());
					GetDrawable getDrawable = new GetDrawable();
					sp = getDrawable.getDrawable(context, sp);
					content.setText(sp);

					if(msg.getTime().equals(lastMsgTime)){					//时间是否与上一条一样，一样则隐藏
						time.setVisibility(View.GONE);
					}else{
						time.setVisibility(View.VISIBLE);
						time.setText(msg.getTime());
					}
					TextView tv_nick=(TextView)convertView.findViewById(R.id.chat_right_nick);
					tv_nick.setText(msg.getSenderNick());

					// This must run after the comparison above; updated earlier, every row would
					// match its own time and hide its label.
					lastMsgTime=msg.getTime();
				}else if(msg.getType()== GroupMes.IMAGE){
					convertView = inflater.inflate(R.layout.chat_listview_item_image_right, null);
					ImageView avatar=(ImageView) convertView.findViewById(R.id.avatar_chat_right);
					ImageView content=(ImageView) convertView.findViewById(R.id.message_chat_right_image);
					TextView time=(TextView) convertView.findViewById(R.id.sendtime_chat_right);
					ProgressBar upload_progress=(ProgressBar) convertView.findViewById(R.id.upload_progress);

					// isSend is read as a field, and the progress spinner shows only while it
					// equals MSG_IS_SENDING.
					if(msg.isSend== GroupMes.MSG_IS_SENDING){
						upload_progress.setVisibility(View.VISIBLE);     				//圈圈显示
					}else{
						upload_progress.setVisibility(View.GONE);
					}

					fillImg.FillMyHeadImg(avatar);
					// For outgoing images the true content is a local file path, decoded on every
					// bind. A null result, from a missing or undecodable file, leaves the
					// ImageView as inflated.
					Bitmap bitmap= BitmapFactory.decodeFile(msg.getMsgTrueContent());
					if(bitmap!=null){
						content.setImageBitmap(BitmapUtil.imageScaleFotChatImg(bitmap));
					}
					// The listener captures this row's final msg and hands ShowImgActivity the
					// same local path under "larg_img_path".
					content.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context,ShowImgActivity.class);
							intent.putExtra("larg_img_path", msg.getMsgTrueContent());
							context.startActivity(intent);
						}
					});
					if(msg.getTime().equals(lastMsgTime)){					//时间是否与上一条一样，一样则隐藏
						time.setVisibility(View.GONE);
					}else{
						time.setVisibility(View.VISIBLE);
						time.setText(msg.getTime());
					}

					TextView tv_nick=(TextView)convertView.findViewById(R.id.chat_right_nick);
					tv_nick.setText(msg.getSenderNick());

					lastMsgTime=msg.getTime();
				}else if(msg.getType()== GroupMes.COURSE){
					convertView = inflater.inflate(R.layout.chat_listview_item_course_right, null);
					ImageView avatar=(ImageView) convertView.findViewById(R.id.avatar_chat_right);
					ListView content=(ListView) convertView.findViewById(R.id.message_chat_right_course);
					TextView time=(TextView) convertView.findViewById(R.id.sendtime_chat_right);
					fillImg.FillMyHeadImg(avatar);
					List<Map<String, String>> list=new ArrayList<Map<String,String>>();
					// jsonToList3 fills the empty list in place from the message's content. The
					// nested ListView then shows it through HotListBlockViewNoMarginAdapter, with
					// 0 as the third argument.
					CourseParseUtil.jsonToList3(msg.getMsgTrueContent(), list);
					HotListBlockViewNoMarginAdapter adapter=new HotListBlockViewNoMarginAdapter(context, list,0);
					content.setAdapter(adapter);

					if(msg.getTime().equals(lastMsgTime)){					//时间是否与上一条一样，一样则隐藏
						time.setVisibility(View.GONE);
					}else{
						time.setVisibility(View.VISIBLE);
						time.setText(msg.getTime());
					}

					TextView tv_nick=(TextView)convertView.findViewById(R.id.chat_right_nick);
					tv_nick.setText(msg.getSenderNick());

					lastMsgTime=msg.getTime();
				}
			}else{ 												// 信息来自他人
				if(msg.getType()== GroupMes.TEXT){
					convertView = inflater.inflate(R.layout.chat_listview_item_left, null);
					ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_left);
					TextView content=(TextView) convertView.findViewById(R.id.message_chat_left);
					TextView time=(TextView) convertView.findViewById(R.id.sendtime_chat_left);
					// Incoming rows take the avatar from the sender's head image URL instead of
					// the user's own.
					fillImg.FillOtherHeadImgNoClick(avatar, msg.getSenderHeadImgUrl());
					SpannableString sp = new SpannableString(msg.getMsgTrueContent());
					GetDrawable getDrawable = new GetDrawable();
					sp = getDrawable.getDrawable(context, sp);
					content.setText(sp);
					if(msg.getTime().equals(lastMsgTime)){					//时间是否与上一条一样，一样则隐藏
						time.setVisibility(View.GONE);
					}else{
						time.setVisibility(View.VISIBLE);
						time.setText(msg.getTime());
					}
					TextView tv_nick=(TextView)convertView.findViewById(R.id.chat_left_nick);
					tv_nick.setText(msg.getSenderNick());

					lastMsgTime=msg.getTime();
				}else if(msg.getType()== GroupMes.IMAGE){
					convertView = inflater.inflate(R.layout.chat_listview_item_image_left, null);
					ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_left);
					ImageView content=(ImageView) convertView.findViewById(R.id.message_chat_left_image);
					TextView time=(TextView) convertView.findViewById(R.id.sendtime_chat_left);
					ProgressBar upload_progress=(ProgressBar) convertView.findViewById(R.id.upload_progress);

					if(msg.isSend== GroupMes.MSG_IS_SENDING){
						upload_progress.setVisibility(View.VISIBLE);     				//圈圈显示
					}else{
						upload_progress.setVisibility(View.GONE);
					}

					fillImg.FillOtherHeadImgNoClick(avatar, msg.getSenderHeadImgUrl());
					try {
						// Incoming image content is parsed as JSON. The field named by
						// UPLOAD_FILE_RESULT[1] is displayed through ImageLoaderUtil, and the
						// field named by [2] is read only when the image is tapped.
						final JSONObject jsonObject=new JSONObject(msg.getMsgTrueContent());
						ImageLoaderUtil.displayImage(jsonObject.getString(Interface.UPLOAD_FILE_RESULT[1]), content);
						content.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent(context,ShowImgActivity.class);
								try {
									intent.putExtra("larg_img_url", jsonObject.getString(Interface.UPLOAD_FILE_RESULT[2]));
								} catch (JSONException e) {
									// If that field is missing, the activity is still started,
									// just without the "larg_img_url" extra.
									e.printStackTrace();
								}
								context.startActivity(intent);
							}
						});
					} catch (JSONException e1) {
						// On malformed JSON or a missing [1] field, the stack trace is printed and
						// the row still gets its avatar, time and nickname, but no image or click
						// listener.
						e1.printStackTrace();
					}
					if(msg.getTime().equals(lastMsgTime)){					//时间是否与上一条一样，一样则隐藏
						time.setVisibility(View.GONE);
					}else{
						time.setVisibility(View.VISIBLE);
						time.setText(msg.getTime());
					}
					TextView tv_nick=(TextView)convertView.findViewById(R.id.chat_left_nick);
					tv_nick.setText(msg.getSenderNick());

					lastMsgTime=msg.getTime();
				}else if(msg.getType()== GroupMes.COURSE){
					convertView = inflater.inflate(R.layout.chat_listview_item_course_left, null);
					ImageView avatar=(ImageView) convertView.findViewById(R.id.avatar_chat_left);
					ListView content=(ListView) convertView.findViewById(R.id.message_chat_left_course);
					TextView time=(TextView) convertView.findViewById(R.id.sendtime_chat_left);
					fillImg.FillOtherHeadImgNoClick(avatar, msg.getSenderHeadImgUrl());
					List<Map<String, String>> list=new ArrayList<Map<String,String>>();
					CourseParseUtil.jsonToList3(msg.getMsgTrueContent(), list);
					HotListBlockViewNoMarginAdapter adapter=new HotListBlockViewNoMarginAdapter(context, list,0);
					content.setAdapter(adapter);
					if(msg.getTime().equals(lastMsgTime)){					//时间是否与上一条一样，一样则隐藏
						time.setVisibility(View.GONE);
					}else{
						time.setVisibility(View.VISIBLE);
						time.setText(msg.getTime());
					}
					TextView tv_nick=(TextView)convertView.findViewById(R.id.chat_left_nick);
					tv_nick.setText(msg.getSenderNick());

					lastMsgTime=msg.getTime();
				}
			}
		}
		// A fresh row is inflated for every message that matches a branch. A non-server message of
		// any other type runs no branch, so the convertView passed in is returned as is.
		return convertView;
	}

	@Override
	public int getCount() {
		// The count reads the backing list directly, so changes to chatEntityList reach the
		// ListView only after notifyDataSetChanged.
		return chatEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


}
