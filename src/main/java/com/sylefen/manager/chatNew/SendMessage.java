/*
 * Static helpers that send one YQMessage to the chat server. Each builds the message with the
 * current user as sender, a send time and an id from the millisecond clock. It then writes the
 * message as a single JSON line to the socket that ManageClientConServer holds for that user. Any
 * failure is logged and triggers ReLogin on the main client.
 */
package com.sylefen.manager.chatNew;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.TimeHelp;

import java.io.PrintWriter;

public class SendMessage {	
	public static boolean sendMes(int dfAccount, String content, int type) {
		// The id is parsed outside the try, so a non-numeric user id throws to the caller instead
		// of triggering a re-login.
		int myAccount = Integer.valueOf(UserInfo.getUserId());
		try {
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setReceiver(dfAccount);
			m.setContent(content);
			m.setSendTime(TimeHelp.geTimeNoS());
			m.setId(TimeHelp.GetTimeMillis());
			// println ends the JSON with a line break, which marks where the message ends; flush
			// is needed because PrintWriter buffers.
			PrintWriter oos = new PrintWriter(ManageClientConServer.getClientConServerThread(myAccount).getS().getOutputStream());
			oos.println(m.toJson());
			oos.flush();
			// true only means the line was written to the local stream, not that the server
			// received it.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			YQClient client = MainChatNewActivity.client;
			client.ReLogin();
			return false;
		}
	}
	
	public static void sendMesToServer(String content, int type) {
		int myAccount = Integer.valueOf(UserInfo.getUserId());
		try {
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setContent(content);
			m.setSendTime(TimeHelp.geTimeNoS());
			m.setId(TimeHelp.GetTimeMillis());
			PrintWriter oos = new PrintWriter(ManageClientConServer.getClientConServerThread(myAccount).getS().getOutputStream());
			oos.println(m.toJson());
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			YQClient client = MainChatNewActivity.client;
			client.ReLogin();
		}
	}
	
	public static void sendMesToServer(String content, int type, boolean is) {
		int myAccount = Integer.valueOf(UserInfo.getUserId());
		try {
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setContent(content);
			m.setSendTime(TimeHelp.geTimeNoS());
			m.setId(TimeHelp.GetTimeMillis());
			PrintWriter oos = new PrintWriter(ManageClientConServer.getClientConServerThread(myAccount).getS().getOutputStream());
			oos.println(m.toJson());
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			YQClient client = MainChatNewActivity.client;
			client.ReLogin();
		}
	}
}
