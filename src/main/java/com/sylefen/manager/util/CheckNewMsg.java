/*
 * Polls three server queries, each on a new thread. The worker thread parses the reply. The static
 * counters are then written on the main thread, followed by a package-prefixed broadcast with no
 * extras. Receivers have to read the static fields to get the numbers. A reply that does not parse
 * ends its thread silently: counters keep their values and no broadcast is sent. The three checks
 * share nothing but the counters, so they may run in any order or overlap.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.contact.DC_AddFriendInfo;
import com.sylefen.manager.data.DBAddFriendInfoHelper;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.service.SendService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务器查询新动态、好友申请与未读私信，把数目记在静态计数中，再发广播让各页面刷新提示。
 * 每次查询都在自己的线程中进行；计数与广播在主线程中更新。
 */
public class CheckNewMsg {

	/** 未读私信数（广播 .privateLetterActions）。 */
	public static int newPrivateLetter = 0;
	/** 未读好友申请数（广播 .addFriendInfoNum）。 */
	public static int newAddFriendInfo = 0;
	/** 企业互动新消息数、新专题、新数字游戏（广播 .chatNewActions）。 */
	public static int newQYHCMsgs = 0;
	public static int newSpecial_Topic = 0;
	public static int newNum_Game = 0;
	/** 新问答数（广播 .QANewtActions）。 */
	public static int newQACount = 0;
	/** 新课程数（广播 .newCourse）。 */
	public static int newCourseCounts = 0;

	/** Replies with one object holding each count under the name of its counter. */
	private static final String NEW_ACTIONS = "QueryNewActions.action";

	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public CheckNewMsg(Context context) {
		this.context = context;
	}

	/**
	 * Asks for the counts of new chat messages, topics, number games, questions and courses.
	 */
	public void CheckAllNewAction() {
		new Thread() {
			@Override
			public void run() {
				String result = SendService.receiveData(context, NEW_ACTIONS, new ArrayList<NameValuePair>());
				final JSONObject counts;
				try {
					// A reply that is not a JSON object, such as empty or error text, stops here,
					// so no count changes.
					counts = new JSONObject(result);
				} catch (JSONException e) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// optInt falls back to the current value. A reply without newQACount, for
						// example, leaves that count as it stood.
						newQYHCMsgs = counts.optInt("newQYHCMsgs", newQYHCMsgs);
						newSpecial_Topic = counts.optInt("newSpecial_Topic", newSpecial_Topic);
						newNum_Game = counts.optInt("newNum_Game", newNum_Game);
						newQACount = counts.optInt("newQACount", newQACount);
						newCourseCounts = counts.optInt("newCourseCounts", newCourseCounts);
						// All three broadcasts go out after every successful reply, even when no
						// count changed.
						broadcast(".chatNewActions");
						broadcast(".QANewtActions");
						broadcast(".newCourse");
					}
				});
			}
		}.start();
	}

	/**
	 * Asks for friend requests sent to the user, keeps each as unread in DBAddFriendInfoHelper and
	 * counts the unread ones.
	 */
	public void CheckAddFriendInfo() {
		new Thread() {
			@Override
			public void run() {
				// SendService adds the user id (QUERY_ADD_FRIEND_PARAM) to every request.
				String result = SendService.receiveData(context, Interface.QUERY_ADD_FRIEND_INFO,
						new ArrayList<NameValuePair>());
				JSONArray infos;
				try {
					// The reply is URL-decoded before parsing, unlike the other two checks here.
					infos = new JSONArray(StringUtil.decodeUtf8(result));
				} catch (JSONException e) {
					return;
				}
				DBAddFriendInfoHelper db = new DBAddFriendInfoHelper(context);
				for (int i = 0; i < infos.length(); i++) {
					JSONObject info = infos.optJSONObject(i);
					if (info != null) {
						DC_AddFriendInfo addFriendInfo = new DC_AddFriendInfo(info);
						addFriendInfo.setIfRead(DC_AddFriendInfo.UNREAD);
						// Every request in the reply is saved as unread, even one seen by an
						// earlier check. Whether save replaces or adds a row is up to
						// DBAddFriendInfoHelper.
						db.save(addFriendInfo);
					}
				}
				// Counted from the database, still on the worker thread. The total therefore
				// includes unread requests saved by earlier checks, not only this reply's.
				final int unread = db.GetUnreadNum();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						newAddFriendInfo = unread;
						broadcast(".addFriendInfoNum");
					}
				});
			}
		}.start();
	}

	/**
	 * Counts the unread letters (state 0) of the user's inbox.
	 */
	public void CheckPrivateLetterUnreadNum() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(Interface.LETTER_RECEIVE_BOX_PARAM[0], UserInfo.getUserId()));
				String result = SendService.receiveData(context, Interface.LETTER_RECEIVE_BOX, params);
				JSONArray letters;
				try {
					letters = new JSONArray(result);
				} catch (JSONException e) {
					return;
				}
				int count = 0;
				for (int i = 0; i < letters.length(); i++) {
					JSONObject letter = letters.optJSONObject(i);
					// The -1 default means a letter whose state field is missing or not numeric
					// never counts as unread. Only state 0 does.
					if (letter != null && letter.optInt(Interface.LETTER_RECEIVE_BOX_RESULT[5], -1) == 0) {
						count++;
					}
				}
				// Copied to a final local so the main-thread runnable can read it.
				final int unread = count;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						newPrivateLetter = unread;
						broadcast(".privateLetterActions");
					}
				});
			}
		}.start();
	}

	private void broadcast(String action) {
		Intent intent = new Intent();
		// The full action is ConstValue.PACKAGE_NAME followed by the suffix, e.g. ".newCourse".
		// Receivers must register that same full string.
		intent.setAction(ConstValue.PACKAGE_NAME + action);
		context.sendBroadcast(intent);
	}
}
