/*
 * Holds the six fields of a chat message and converts them to and from one JSON line: the String
 * constructor parses a received line and toJson builds one to send. When parsing, only "type" is
 * required; the other keys fall back to defaults. Any parse failure becomes an IOException, so
 * callers handle a bad line the same way as a closed stream.
 */
package com.sylefen.manager.chatNew;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message between the app and the chat server, sent as one JSON object a line.
 */
public class YQMessage
{
	private int type;
	private int sender;
	private int receiver;
	/**
	 * These start empty rather than null, so a message built with the no-arg constructor already
	 * has text values to send.
	 */
	private String content = "";
	private String sendTime = "";
	private Long id = 0L;

	public YQMessage()
	{
	}

	/**
	 * Reads one line as the server wrote it; null (the server closed the stream) or a line that is
	 * not such an object throws IOException.
	 */
	public YQMessage(String json) throws IOException
	{
		if (json == null)
		{
			throw new IOException("connection closed");
		}
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			// getInt throws JSONException when "type" is missing, so such a line is rejected; the
			// opt calls below give 0 or an empty string for missing keys instead.
			type = jsonObject.getInt("type");
			sender = jsonObject.optInt("sender");
			receiver = jsonObject.optInt("receiver");
			content = jsonObject.optString("content");
			sendTime = jsonObject.optString("sendTime");
			id = jsonObject.optLong("id");
		} catch (JSONException e)
		{
			throw new IOException("not a message: " + json);
		}
	}

	public String toJson()
	{
		JsonMap jsonMap = new JsonMap();
		jsonMap.put("type", type);
		jsonMap.put("sender", sender);
		jsonMap.put("receiver", receiver);
		jsonMap.put("content", content);
		jsonMap.put("sendTime", sendTime);
		jsonMap.put("id", id);
		return jsonMap.toString();
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getSender()
	{
		return sender;
	}

	public void setSender(int sender)
	{
		this.sender = sender;
	}

	public int getReceiver()
	{
		return receiver;
	}

	public void setReceiver(int receiver)
	{
		this.receiver = receiver;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(String sendTime)
	{
		this.sendTime = sendTime;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}
}
