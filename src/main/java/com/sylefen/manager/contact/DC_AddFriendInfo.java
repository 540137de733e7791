/*
 * Holds one friend-request notification: a request, a rejection or an acceptance, with sender,
 * receiver, time and message. It can be built from a JSON string, which is first passed through
 * StringUtil.decodeUtf8, or from a parsed JSONObject. It can be written back with toJson using the
 * same seven keys. The read flag is not among those keys, so a parsed object starts UNREAD (0)
 * until setIfRead is called.
 */
package com.sylefen.manager.contact;

import com.sylefen.manager.chatNew.JsonMap;
import com.sylefen.manager.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DC_AddFriendInfo {
	/**
	 * Holds one of ADD_REQUEST, ADD_REJECT or ADD_SUCCESS; the list screen shows nothing
	 * type-specific for other values.
	 */
	private int type;// 类型 请求加好友-0，拒绝-1，同意-2

	public static final int ADD_REQUEST = 0;
	public static final int ADD_REJECT = 1;
	public static final int ADD_SUCCESS = 2;

	/**
	 * Kept as a string and also passed to the database helper to say which entry is meant.
	 */
	private String time;// 发送时间

	private String senderHeadimgUrl;// 发送人头像地址

	private int senderId;// 发送人user_id
	private String senderName;// 发送人名字

	private int receiveId;// 接受人user_id

	private String msgContent;// 内容

	public static final int UNREAD = 0;
	public static final int READ = 1;
	/**
	 * Holds UNREAD or READ; the constructors never set it.
	 */
	private int ifRead;// 0未读1已读

	public DC_AddFriendInfo() {
	}

	/**
	 * Catches every exception, including decoding failures. Keys read before the first failure
	 * keep their values, and the rest stay at default null or 0.
	 */
	public DC_AddFriendInfo(String jsonStr) {
		try {
			String content = StringUtil.decodeUtf8(jsonStr); //汉字转码
			JSONObject jsonObject = new JSONObject(content);
			this.type = jsonObject.getInt("type");
			this.time = jsonObject.getString("time");
			this.senderHeadimgUrl = jsonObject.getString("senderHeadimgUrl");
			this.senderId = jsonObject.getInt("senderId");
			this.senderName = jsonObject.getString("senderName");
			this.receiveId = jsonObject.getInt("receiveId");
			this.msgContent = jsonObject.getString("msgContent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Json构造函数. */
	public DC_AddFriendInfo(JSONObject jsonObject) {
		try {
			this.type = jsonObject.getInt("type");
			this.time = jsonObject.getString("time");
			this.senderHeadimgUrl = jsonObject.getString("senderHeadimgUrl");
			this.senderId = jsonObject.getInt("senderId");
			this.senderName = jsonObject.getString("senderName");
			this.receiveId = jsonObject.getInt("receiveId");
			this.msgContent = jsonObject.getString("msgContent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same keys the constructors read, so a round trip keeps every field except ifRead.
	 */
	public String toJson() {
		JsonMap jsonMap = new JsonMap();
		jsonMap.put("type", this.type);
		jsonMap.put("time", this.time);
		jsonMap.put("senderHeadimgUrl", this.senderHeadimgUrl);
		jsonMap.put("senderId", this.senderId);
		jsonMap.put("senderName", this.senderName);
		jsonMap.put("receiveId", this.receiveId);
		jsonMap.put("msgContent", this.msgContent);

		return jsonMap.toString();
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setSenderHeadimgUrl(String senderHeadimgUrl) {
		this.senderHeadimgUrl = senderHeadimgUrl;
	}

	public String getSenderHeadimgUrl() {
		return senderHeadimgUrl;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setReceiveId(int receiveId) {
		this.receiveId = receiveId;
	}

	public int getReceiveId() {
		return receiveId;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setIfRead(int ifRead) {
		this.ifRead = ifRead;
	}

	public int getIfRead() {
		return ifRead;
	}
}
