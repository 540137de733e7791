/*
 * Models a group chat message and converts it to and from JSON. The string constructor
 * UTF-8-decodes its input and reads the fields, falling back to TEXT when type is missing and to
 * msgContent when msgTrueContent is missing. toJson writes every field except isSend back through
 * JsonMap. msgTrueContent is held URL-encoded: the setter encodes it and the getter decodes it
 * with StringUtil.decodeUtf8.
 */
package com.sylefen.manager.chatNew;

import com.sylefen.manager.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GroupMes
{
	/**
	 * Values for type.
	 */
	public static int TEXT = 0;// 文本消息
	public static int IMAGE = 1;// 图片消息
	public static int COURSE = 2;// 课程消息
	public static int SERVER_MSG = 3;// 服务器发送的消息

	/**
	 * Values for isSend, kept apart from the type values.
	 */
	public static int MSG_HAVE_SEND = 10;// 消息已经发送
	public static int MSG_NOT_SEND = 11;// 消息发送失败
	public static int MSG_IS_SENDING = 12;// 消息正在发送

	private int type = 0;
	private int groupId = 0;
	private String groupName = "";
	private String msgContent = "";
	private String msgTrueContent = "";
	private String time = "";
	private int sender = 0;
	private String senderHeadImgUrl = "";
	private String senderNick = "";

	/**
	 * Defaults to MSG_HAVE_SEND, so parsed messages count as sent; it is not read from or written
	 * to JSON.
	 */
	public int isSend = MSG_HAVE_SEND;

	public GroupMes()
	{
	}

	public GroupMes(String jsonStr)
	{
		try
		{
			System.out.println("jsonStr===" + jsonStr);
			String content = StringUtil.decodeUtf8(jsonStr);
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.has("type"))
			{
				type = jsonObject.getInt("type");
			} else
			{
				type = TEXT;
			}
			if (jsonObject.has("msgTrueContent"))
			{
				msgTrueContent = jsonObject.getString("msgTrueContent");
			} else
			{
				msgTrueContent = jsonObject.getString("msgContent");
			}
			// A missing required key throws, the catch ends parsing, and fields not yet read keep
			// their defaults; time is never read here.
			groupId = jsonObject.getInt("groupId");
			groupName = jsonObject.getString("groupName");
			msgContent = jsonObject.getString("msgContent");
			sender = jsonObject.getInt("sender");
			senderHeadImgUrl = jsonObject.getString("senderHeadImgUrl");
			senderNick = jsonObject.getString("senderNick");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getMsgContent()
	{
		return msgContent;
	}

	public void setMsgContent(String msgContent)
	{
		this.msgContent = msgContent;
	}

	public String getMsgTrueContent()
	{
		return StringUtil.decodeUtf8(msgTrueContent);
	}

	public void setMsgTrueContent(String msgTrueContent)
	{
		try
		{
			// If encoding throws, the previous value is kept.
			this.msgTrueContent = URLEncoder.encode(msgTrueContent, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public int getSender()
	{
		return sender;
	}

	public void setSender(int sender)
	{
		this.sender = sender;
	}

	public String getSenderHeadImgUrl()
	{
		return senderHeadImgUrl;
	}

	public void setSenderHeadImgUrl(String senderHeadImgUrl)
	{
		this.senderHeadImgUrl = senderHeadImgUrl;
	}

	public String getSenderNick()
	{
		return senderNick;
	}

	public void setSenderNick(String senderNick)
	{
		this.senderNick = senderNick;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public int getIsSend()
	{
		return isSend;
	}

	public void setIsSend(int isSend)
	{
		this.isSend = isSend;
	}

	public String toJson()
	{
		JsonMap jsonMap = new JsonMap();
		jsonMap.put("type", type);
		jsonMap.put("groupId", groupId);
		jsonMap.put("groupName", groupName);
		jsonMap.put("msgContent", msgContent);
		// Written in its stored, URL-encoded form, which the string constructor reads back
		// unchanged.
		jsonMap.put("msgTrueContent", msgTrueContent);
		jsonMap.put("time", time);
		jsonMap.put("sender", sender);
		jsonMap.put("senderHeadImgUrl", senderHeadImgUrl);
		jsonMap.put("senderNick", senderNick);
		return jsonMap.toString();
	}
}
