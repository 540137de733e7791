/*
 * Manages the socket link to the chat server. Login opens a socket, sends a login JSON line and
 * reads one reply line. On SUCCESS it starts a ClientConServerThread that uses the shared
 * type-to-callback map. The result is posted to a Handler, and a successful login() starts a
 * heartbeat. The heartbeat sends a ping every minute and re-logs in if no reply arrives within 10
 * seconds of the ping.
 */
package com.sylefen.manager.chatNew;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class YQClient {
	private Thread HeartBeatThread;
	/**
	 * Gap between heartbeats: 60000 ms.
	 */
	private final int CHECK_TIME = 1 * 60 * 1000;
	/**
	 * How long a heartbeat reply is awaited before reconnecting: 10000 ms.
	 */
	private final int MIN_DELAY_TIME = 10 * 1000;
	/**
	 * Set by the heartbeat callback and read by the timer task, which resets it for the next
	 * round.
	 */
	private boolean ifReceive = false;
	private boolean runFlag = true;
	private Timer time = new Timer();
	/**
	 * Time the last heartbeat was sent, used to decide whether a reply is fresh.
	 */
	private long delayMillis = 0;

	public Socket s = null;
	private Context context;
	/**
	 * Message type mapped to its callbacks; static, so all instances and the reader thread share
	 * it.
	 */
	public static Map<Integer, List<onReceiveMsg>> receveMsgDoWhatMap 
			= new HashMap<Integer, List<onReceiveMsg>>();
	private SchoProgress progressDialog;

	/**
	 * The no-argument Handler binds to the creating thread's Looper, so this class must be built
	 * on a thread that has one. Only what 0, from login(), acts on the result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Boolean result = (Boolean) msg.obj;
				if (result) {
					// The listener must be set before login() completes, or this call has no
					// target.
					mLoginSuccessLisner.doWhat();
					progressDialog.dismiss();
					HeartBeatThread.start();
				} else {
					progressDialog.dismiss();
					ToastUtil.show(context, "连接不上服务器，请检查网络！");
				}
				break;
			case 1:
				break;
			}
		};
	};

	public interface onReceiveMsg {
		void doWhat(YQMessage msg);
	}
	
	private onLoginSuccess mLoginSuccessLisner;

	public interface onLoginSuccess {
		void doWhat();
	}
	
	public void setLoginSuccessListener(onLoginSuccess l){
		mLoginSuccessLisner = l;
	}
	
	public YQClient(Context context) {
		this.context = context;
		
		HeartBeatThread = new Thread() {
			public void run() {
				// An interrupted sleep is only logged; the loop keeps going until Exit clears
				// runFlag.
				while (runFlag) {
					try {
						sendHeartBeatPkg();
						// if no heartbeat reply arrives within the delay, reconnect
						time.schedule(new TimerTask() {
							@Override
							public void run() {
								if (ifReceive) {
									ifReceive = false;
								} else {
									ReLogin();
								}
							}
						}, MIN_DELAY_TIME);
						Thread.sleep(CHECK_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		
		RegistDoWhat(YQMessageType.HEART_BEAT_PKG, new onReceiveMsg() {
			@Override
			public void doWhat(YQMessage msg) {
				long nowTime = TimeHelp.GetTimeMillis();
				// A reply counts only within 10000 ms of the send: sent at 0 and answered at 3000
				// gives 3000 < 10000, so the timer check at 10000 finds ifReceive true and resets
				// it.
				if((nowTime - delayMillis) < 10000){
					ifReceive = true;
				}
			}
		});
	}
	
	/**设置数据包类型发送心跳包*/
	private void sendHeartBeatPkg(){
		SendMessage.sendMesToServer("", YQMessageType.HEART_BEAT_PKG);
		delayMillis = TimeHelp.GetTimeMillis();
	}

	/**
	 * a is sent as the login content, whereas ReLogin sends the stored user id.
	 */
	public void login(final int a) {
		progressDialog = SchoProgress.createDialog(context);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				YQMessage login = new YQMessage();
				login.setType(YQMessageType.LOGIN);
				login.setContent(Integer.toString(a));
				boolean b = sendLoginInfo(login.toJson());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = b;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void ReLogin() {
		new Thread() {
			public void run() {
				// The old socket is closed before a new one is opened.
				Socket old = s;
				if (old != null) {
					try {
						old.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				YQMessage login = new YQMessage();
				login.setType(YQMessageType.LOGIN);
				login.setContent(UserInfo.getUserId());
				boolean b = sendLoginInfo(login.toJson());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = b;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void Exit() {
		// Stops the heartbeat loop after its current sleep and cancels pending reply checks.
		runFlag = false;
		time.cancel();
		ClientConServerThread Thread = ManageClientConServer.getClientConServerThread(Integer.valueOf(UserInfo.getUserId()));
		if (Thread != null) {
			Socket s = Thread.getS();
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean sendLoginInfo(String jsonlogin) {
		boolean b = false;
		try {
			// s is replaced before connecting, and the connect waits at most 5000 ms; a timeout
			// closes the socket and returns false.
			s = new Socket();
			try {
				s.connect(new InetSocketAddress(ConstValue.CHAT_SERVER_ADDRESS, ConstValue.SOCKETPORT), 5000);
			} catch (SocketTimeoutException e) {
				s.close();
				return false;
			}
			PrintWriter oos = new PrintWriter(s.getOutputStream());
			oos.println(jsonlogin);
			oos.flush();
			BufferedReader ois = new BufferedReader(new InputStreamReader(s.getInputStream()));
			YQMessage ms = new YQMessage(ois.readLine());
			if (ms.getType() == YQMessageType.SUCCESS) {
				ClientConServerThread ccst = new ClientConServerThread(context, s, receveMsgDoWhatMap);
				ccst.start();
				// Registered under the current user id, which is where SendMessage finds the
				// socket.
				ManageClientConServer.addClientConServerThread(Integer.valueOf(UserInfo.getUserId()), ccst);
				b = true;
			} else if (ms.getType() == YQMessageType.FAIL) {
				b = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static void RegistDoWhat(int type, onReceiveMsg reseiveMsg) {
		// The list is created on first use; registering the same callback twice adds it twice.
		if (receveMsgDoWhatMap.containsKey(type)) {
			receveMsgDoWhatMap.get(type).add(reseiveMsg);
		} else {
			List<onReceiveMsg> reseiveMsgList = new ArrayList<onReceiveMsg>();
			receveMsgDoWhatMap.put(type, reseiveMsgList);
			reseiveMsgList.add(reseiveMsg);
		}
	}

	/**
	 * Removes one occurrence; an unknown type is ignored.
	 */
	public static void UnRegistDoWhat(int type, onReceiveMsg reseiveMsg) {
		if (receveMsgDoWhatMap.containsKey(type)) {
			receveMsgDoWhatMap.get(type).remove(reseiveMsg);
		}
	}
}
