/*
 * Reads the socket line by line on its own thread, turns each line into a YQMessage and routes it
 * by its numeric type. Most types become an Android broadcast, limited to this app's package, that
 * carries the message fields as extras. Types 32, 34 and 40 instead go to callbacks registered per
 * type in a shared map. Type 3 also sends an acknowledgement back through SendMessage before
 * broadcasting. The loop has no normal exit: any exception thrown while reading, parsing or
 * dispatching ends the thread and closes the socket.
 */
package com.sylefen.manager.chatNew;

import android.content.Context;
import android.content.Intent;

import com.sylefen.global.ConstValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;
import java.util.Map;

public class ClientConServerThread extends Thread
{
    private Context context;
    private Socket s;
    /**
     * Callbacks keyed by message type, called in list order by doWhat; only the three-argument
     * constructor sets it, so it must be non-null whenever types 32, 34 or 40 can arrive.
     */
    private Map<Integer, List<YQClient.onReceiveMsg>> receveMsgDoWhatMap;

    public Socket getS()
    {
        return s;
    }

    public ClientConServerThread(Context context, Socket s)
    {
        super();
        this.context = context;
        this.s = s;
    }

    public ClientConServerThread(Context context, Socket s, Map<Integer, List<YQClient.onReceiveMsg>> receveMsgDoWhatMap)
    {
        super();
        this.context = context;
        this.s = s;
        this.receveMsgDoWhatMap = receveMsgDoWhatMap;
    }

    /**
     * Calls every callback registered for messageType with the same message, in list order; a type
     * with no entry in the map is silently dropped.
     */
    private void doWhat(int messageType, YQMessage m)
    {
        if (receveMsgDoWhatMap.containsKey(messageType))
        {
            for (int i = 0; i < receveMsgDoWhatMap.get(messageType).size(); i++)
            {
                receveMsgDoWhatMap.get(messageType).get(i).doWhat(m);
            }
            return;
        }
    }

    @Override
    public void run()
    {
        BufferedReader ois;
        try
        {
            // The reader is wrapped once, before the loop, so every readLine consumes exactly one
            // newline-terminated message from the same buffered stream.
            ois = new BufferedReader(new InputStreamReader(s.getInputStream()));
            while (true)
            {
                // Each line is one complete message; a message split over two lines would be
                // parsed as two broken messages.
                YQMessage m = new YQMessage(ois.readLine());
                // A fresh Intent is built per message; types not matched by any case leave it
                // unsent, so unknown messages are ignored.
                Intent intent = new Intent();
                // Restricting the package keeps these broadcasts from reaching receivers in other
                // apps.
                intent.setPackage(context.getPackageName());
                switch (m.getType())
                {
                    // Four extras are sent (message, sender, receiver, time), and receivers of
                    // this action read them by those exact key names.
                    case 2:
                        intent.setAction("com.sylefen.dgl.commes");
                        intent.putExtra("message", m.getContent());
                        intent.putExtra("sender", m.getSender());
                        intent.putExtra("receiver", m.getReceiver());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;

                    case 3:
                        // The acknowledgement is sent before the broadcast, using the message id
                        // as content and 46 as the reply type, so the server learns of receipt
                        // even if local handling later fails.
                        SendMessage.sendMesToServer(m.getId().toString(), 46);
                        System.out
                                .println("确认收到服务端信息===================================================================");
                        // Some actions are built from ConstValue.PACKAGE_NAME and others are
                        // literal strings; a receiver must register the exact resulting string for
                        // its action.
                        intent.setAction(ConstValue.PACKAGE_NAME + ".groupmes");
                        intent.putExtra("message", m.getContent());
                        intent.putExtra("sender", m.getSender());
                        intent.putExtra("receiver", m.getReceiver());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;

                    // Type 45 is only logged, and no intent or callback is triggered.
                    case 45:
                        System.out
                                .println("服务端确认收到客户端信息，然后发送的信息45===========================================================================");
                        break;

                    // Types 5 and 43 both put the list under the key budylist and differ only in
                    // action, so one receiver can parse either payload the same way.
                    case 5:
                        intent.setAction("com.sylefen.dgl.buddylist");
                        intent.putExtra("budylist", m.getContent());
                        System.out.println("budylist:" + m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;

                    case 35:
                        intent.setAction(ConstValue.PACKAGE_NAME + ".schoTeamMes");
                        intent.putExtra("message", m.getContent());
                        intent.putExtra("sender", m.getSender());
                        intent.putExtra("receiver", m.getReceiver());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;

                    case 8:// 搜索好友结果返回
                        intent.setAction("com.sylefen.dgl.searchFriendResult");
                        intent.putExtra("searchFriendResult", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 9:// 添加好友请求
                        intent.setAction("com.sylefen.dgl.addFriendRequest");
                        intent.putExtra("addFriendRequest", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 10:// 对好友的操作
                        intent.setAction("com.sylefen.dgl.addFriend");
                        intent.putExtra("addfriend", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 14:// 添加好友成功
                        intent.setAction("com.sylefen.dgl.addFriendSuccess");
                        intent.putExtra("addFriendSuccess", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 15:// 添加好友被拒绝
                        intent.setAction("com.sylefen.dgl.addFriendReject");
                        intent.putExtra("addFriendReject", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 17:// 创建群组成功
                        intent.setAction(ConstValue.PACKAGE_NAME + ".createGroupSuccess");
                        intent.putExtra("createGroupSuccess", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 19:// 搜索群组结果返回
                        intent.setAction(ConstValue.PACKAGE_NAME + ".searchGroupResult");
                        intent.putExtra("searchGroupResult", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 20:// 加群请求
                        intent.setAction(ConstValue.PACKAGE_NAME + ".addGroupRequest");
                        intent.putExtra("addGroupRequest", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 22:// 加群成功
                        intent.setAction(ConstValue.PACKAGE_NAME + ".addGroupSuccess");
                        intent.putExtra("addGroupSuccess", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 23:// 加群被拒绝
                        intent.setAction(ConstValue.PACKAGE_NAME + ".addGroupRejcet");
                        intent.putExtra("addGroupRejcet", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 25:// 获取群组资料结果
                        intent.setAction(ConstValue.PACKAGE_NAME + ".getGroupInfoResult");
                        intent.putExtra("getGroupInfoResult", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 28:// 服务器公告回复
                        intent.setAction("com.sylefen.dgl.serverNoticeReply");
                        intent.putExtra("serverNoticeReply", m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                    case 32:
                        // Types 32, 34 and 40 skip the broadcast and reach only the callbacks
                        // registered for the same number in the map.
                        doWhat(32, m);
                        break;
                    case 34:
                        doWhat(34, m);
                        break;
                    case 40:
                        doWhat(40, m);
                        break;
                    case 43:
                        intent.setAction(ConstValue.PACKAGE_NAME + ".mybuddylist");
                        intent.putExtra("budylist", m.getContent());
                        System.out.println("budylist:" + m.getContent());
                        intent.putExtra("time", m.getSendTime());
                        context.sendBroadcast(intent);
                        break;
                }
            }
        } catch (Exception e)
        {
            // 如果出错，则结束线程，关闭Socket.
            try
            {
                // s is checked before closing; errors from close are ignored because the thread
                // ends here either way.
                if (s != null)
                {
                    s.close();
                }
            } catch (IOException e1)
            {
            }
        }
    }

}
