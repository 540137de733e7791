/*
 * Builds one chat-row View for each GroupMes. Server notices get their own layout. Other messages
 * use right-side layouts when the sender is the logged-in user and left-side layouts otherwise,
 * split into text, image and course kinds. Every user-message builder shares lastMsgTime, so a
 * timestamp is hidden when it equals the one rendered just before it. This means GetView must be
 * called in display order, once per message. FillHeadImg supplies avatars for both sides.
 */
package com.sylefen.manager.chatNew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.adapter.HotListBlockViewNoMarginAdapter;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.imageview.ShowImgActivity;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.BitmapUtil;
import com.sylefen.manager.util.CourseParseUtil;
import com.sylefen.manager.util.FillHeadImg;
import com.sylefen.manager.util.GetDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * ChatEntityView
 * 描述: 聊天展示界面View
 */
public class ChatEntityView {
	private Context context;
	// 传入的EntityView生成view
	private LayoutInflater inflater;
	/**
	 * Time of the last user message rendered, starting null so the first message always shows its
	 * time. Server notices never change it.
	 */
	private String lastMsgTime;
	/**
	 * Created once and reused for every avatar: FillMyHeadImg for own rows,
	 * FillOtherHeadImgNoClick with the sender's URL for others.
	 */
	private FillHeadImg fillImg;

	public ChatEntityView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		fillImg = new FillHeadImg(context);
	}

	/**
	 * 按消息类型和发送者生成对应的聊天条目View
	 */
	public View GetView(GroupMes msg) {
		// Server messages are checked first, so the sender is never compared for them.
		if (msg.getType() == GroupMes.SERVER_MSG) {
			return GetServerMsgView(msg);
		} else {
			// The user id is parsed from UserInfo as an int, and a match selects the right-side
			// builders.
			if (msg.getSender() == Integer.valueOf(UserInfo.getUserId()).intValue()) {
				if (msg.getType() == GroupMes.TEXT) {
					return GetMyTextView(msg);
				} else if (msg.getType() == GroupMes.IMAGE) {
					return GetMyImgView(msg);
				} else if (msg.getType() == GroupMes.COURSE) {
					return GetMyCourseView(msg);
				}
			} else {
				if (msg.getType() == GroupMes.TEXT) {
					return GetOtherTextView(msg);
				} else if (msg.getType() == GroupMes.IMAGE) {
					return GetOtherImgView(msg);
				} else if (msg.getType() == GroupMes.COURSE) {
					return GetOtherCourseView(msg);
				}
			}
		}
		// Reached for any user message whose type is not TEXT, IMAGE or COURSE; the caller gets
		// null.
		return null;
	}

	private View GetServerMsgView(GroupMes msg){
		View convertView = inflater.inflate(R.layout.chat_listview_item_server_msg, null);
		TextView serverMsg = (TextView) convertView.findViewById(R.id.serverMsg);
		serverMsg.setText(msg.getMsgContent());
		return convertView;
	}

	public View GetMyImgView(final GroupMes ce) {
		View convertView = inflater.inflate(R.layout.chat_listview_item_image_right, null);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_right);
		ImageView content = (ImageView) convertView.findViewById(R.id.message_chat_right_image);
		TextView time = (TextView) convertView.findViewById(R.id.sendtime_chat_right);
		ProgressBar upload_progress = (ProgressBar) convertView.findViewById(R.id.upload_progress);
		// The upload spinner shows only while the message is still sending; any other isSend value
		// hides it.
		if (ce.isSend == GroupMes.MSG_IS_SENDING) {
			upload_progress.setVisibility(View.VISIBLE);
		} else {
			upload_progress.setVisibility(View.GONE);
		}
		
		fillImg.FillMyHeadImg(avatar);
		// For own images the true content is a local file path. If decoding returns null, the
		// ImageView is left empty, but the click still opens that path.
		Bitmap bitmap = BitmapFactory.decodeFile(ce.getMsgTrueContent());
		if (bitmap != null) {
			content.setImageBitmap(BitmapUtil.imageScaleFotChatImg(bitmap));
		}
		content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowImgActivity.class);
				intent.putExtra("larg_img_path", ce.getMsgTrueContent());
				context.startActivity(intent);
			}
		});
		// Rows with the same time as the previous row hide the label: times "10:05", "10:05",
		// "10:06" show, hide, show.
		if (ce.getTime().equals(lastMsgTime)) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
			time.setText(ce.getTime());
		}
		TextView tv_nick = (TextView) convertView.findViewById(R.id.chat_right_nick);
		tv_nick.setText(ce.getSenderNick());
		// Updated after the comparison, so the next call compares against this message.
		lastMsgTime = ce.getTime();
		return convertView;

	}

	private View GetOtherImgView(final GroupMes ce) {
		View convertView = inflater.inflate(R.layout.chat_listview_item_image_left, null);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_left);
		ImageView content = (ImageView) convertView.findViewById(R.id.message_chat_left_image);
		TextView time = (TextView) convertView.findViewById(R.id.sendtime_chat_left);
		ProgressBar upload_progress = (ProgressBar) convertView.findViewById(R.id.upload_progress);
		if (ce.isSend == GroupMes.MSG_IS_SENDING) {
			upload_progress.setVisibility(View.VISIBLE);
		} else {
			upload_progress.setVisibility(View.GONE);
		}

		fillImg.FillOtherHeadImgNoClick(avatar, ce.getSenderHeadImgUrl());
		try {
			// For others' images the true content is JSON. The key at UPLOAD_FILE_RESULT[1] gives
			// the displayed URL, and the key at [2] gives the URL passed to ShowImgActivity. If
			// parsing fails, there is no image and no click listener, but time and nickname are
			// still set.
			final JSONObject jsonObject = new JSONObject(ce.getMsgTrueContent());
			ImageLoaderUtil.displayImage(jsonObject.getString(Interface.UPLOAD_FILE_RESULT[1]), content);
			content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowImgActivity.class);
					try {
						// Read at click time; if the key is missing, the activity still starts,
						// without "larg_img_url".
						intent.putExtra("larg_img_url", jsonObject.getString(Interface.UPLOAD_FILE_RESULT[2]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					context.startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ce.getTime().equals(lastMsgTime)) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
			time.setText(ce.getTime());
		}
		TextView tv_nick = (TextView) convertView.findViewById(R.id.chat_left_nick);
		tv_nick.setText(ce.getSenderNick());
		lastMsgTime = ce.getTime();
		return convertView;
	}

	private View GetOtherTextView(GroupMes ce) {
		View convertView = inflater.inflate(R.layout.chat_listview_item_left, null);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_left);
		TextView content = (TextView) convertView.findViewById(R.id.message_chat_left);
		TextView time = (TextView) convertView.findViewById(R.id.sendtime_chat_left);

		fillImg.FillOtherHeadImgNoClick(avatar, ce.getSenderHeadImgUrl());
		// The text is wrapped in a SpannableString and passed through GetDrawable.getDrawable with
		// the context. The spannable it returns is what the TextView shows.
		SpannableString sp = new SpannableString(ce.getMsgTrueContent());
		GetDrawable getDrawable = new GetDrawable();
		sp = getDrawable.getDrawable(context, sp);
		content.setText(sp);
		if (ce.getTime().equals(lastMsgTime)) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
			time.setText(ce.getTime());
		}
		TextView tv_nick = (TextView) convertView.findViewById(R.id.chat_left_nick);
		tv_nick.setText(ce.getSenderNick());
		lastMsgTime = ce.getTime();
		return convertView;
	}

	private View GetMyTextView(GroupMes ce) {
		View convertView = inflater.inflate(R.layout.chat_listview_item_right, null);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_right);
		TextView content = (TextView) convertView.findViewById(R.id.message_chat_right);
		TextView time = (TextView) convertView.findViewById(R.id.sendtime_chat_right);

		fillImg.FillMyHeadImg(avatar);

		SpannableString sp = new SpannableString(ce.getMsgTrueContent());
		GetDrawable getDrawable = new GetDrawable();
		sp = getDrawable.getDrawable(context, sp);
		content.setText(sp);
		if (ce.getTime().equals(lastMsgTime)) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
			time.setText(ce.getTime());
		}
		TextView tv_nick = (TextView) convertView.findViewById(R.id.chat_right_nick);
		tv_nick.setText(ce.getSenderNick());
		lastMsgTime = ce.getTime();
		return convertView;
	}

	/**
	 * 别人的课程推荐
	 */
	private View GetOtherCourseView(GroupMes ce) {
		View convertView = inflater.inflate(R.layout.chat_listview_item_course_left, null);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_left);
		ListView content = (ListView) convertView.findViewById(R.id.message_chat_left_course);
		TextView time = (TextView) convertView.findViewById(R.id.sendtime_chat_left);

		fillImg.FillOtherHeadImgNoClick(avatar, ce.getSenderHeadImgUrl());

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// CourseParseUtil.jsonToList3 fills this list from the message's JSON content. An empty
		// list gives an empty embedded ListView.
		CourseParseUtil.jsonToList3(ce.getMsgTrueContent(), list);
		// Each course bubble gets its own adapter over its own parsed list, shown in the ListView
		// nested in the row.
		HotListBlockViewNoMarginAdapter adapter = new HotListBlockViewNoMarginAdapter(context, list, 0);
		content.setAdapter(adapter);
		if (ce.getTime().equals(lastMsgTime)) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
			time.setText(ce.getTime());
		}
		TextView tv_nick = (TextView) convertView.findViewById(R.id.chat_left_nick);
		tv_nick.setText(ce.getSenderNick());
		lastMsgTime = ce.getTime();
		return convertView;
	}

	/**
	 * 课程推荐
	 */
	private View GetMyCourseView(GroupMes ce) {
		View convertView = inflater.inflate(R.layout.chat_listview_item_course_right, null);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_chat_right);
		ListView content = (ListView) convertView.findViewById(R.id.message_chat_right_course);
		TextView time = (TextView) convertView.findViewById(R.id.sendtime_chat_right);

		fillImg.FillMyHeadImg(avatar);

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		CourseParseUtil.jsonToList3(ce.getMsgTrueContent(), list);
		// Same parsing and adapter setup as for others' courses; only the layout and the avatar
		// source differ.
		HotListBlockViewNoMarginAdapter adapter = new HotListBlockViewNoMarginAdapter(context, list, 0);
		content.setAdapter(adapter);
		if (ce.getTime().equals(lastMsgTime)) {
			time.setVisibility(View.GONE);
		} else {
			time.setVisibility(View.VISIBLE);
			time.setText(ce.getTime());
		}
		TextView tv_nick = (TextView) convertView.findViewById(R.id.chat_right_nick);
		tv_nick.setText(ce.getSenderNick());
		lastMsgTime = ce.getTime();
		return convertView;
	}
}
