/*
 * Polls the server on a repeating schedule while the service runs. onCreate starts a short-lived
 * thread that queues three delayed messages. The handler runs each check and then queues the same
 * message again, so the overdue, activity and private-letter checks repeat independently. The
 * loops stop when a message 3 or onDestroy clears the queue. The overdue check posts message 3
 * from its own thread when the server answers "overdue".
 */
package com.sylefen.manager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.CheckNewMsg;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckNewService extends Service {
	private String userID;
	private Context context;
	private CheckNewMsg checkNewMsg;

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = getApplicationContext();
		checkNewMsg = new CheckNewMsg(this);
		
		// The worker thread only queues messages; the checks themselves run on the thread that
		// created the handler.
		thr = new Thread(null,new ServiceWorker(),"BackgroundSercie");
		thr.start();
		
		// CheckOverdue reads userID, and it is set here before any message is handled, because the
		// handler only runs after onCreate returns and the first check is delayed by one second.
		userID = UserInfo.getUserId();
	}
	private Thread thr;
	class ServiceWorker implements Runnable{
		public void run(){
			//检测是否过期
			handler.sendEmptyMessageDelayed(0, 1*1000);
			//检测动态
			handler.sendEmptyMessageDelayed(2, 2*1000);
			//检测私信
			handler.sendEmptyMessageDelayed(4, 3*1000);
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				//检测是否过期
				CheckOverdue();
				// 20*60*1000 = 1,200,000 ms, so each overdue check schedules the next one 20
				// minutes later; case 2 repeats every 10 minutes and case 4 every minute.
				sendEmptyMessageDelayed(0, 20*60*1000);
				break;
			case 2:
				//检测动态
				CheckNewActions();
				sendEmptyMessageDelayed(2, 10*60*1000);
				break;
			case 3:
				//提示过期
				AppUtil.overdue(context);
				// Clears every pending message, which stops all three polling loops once the
				// overdue notice has been shown.
				removeCallbacksAndMessages(null);
				break;
			case 4:
				//检测私信
				CheckNewPrivateLetter();
				sendEmptyMessageDelayed(4, 1*60*1000);
				break;
			default:
				break;
			}
		};
	};
	
	
	//检测所有新动态
	private void CheckNewActions(){
		checkNewMsg.CheckAllNewAction();
		checkNewMsg.CheckAddFriendInfo();
	}
	
	//检测私信更新
	private void CheckNewPrivateLetter(){
		checkNewMsg.CheckPrivateLetterUnreadNum();
	}
	
	//检查是否过期
	protected void CheckOverdue(){
		// The blocking HTTP call runs on its own thread, off the handler's thread, and the result
		// is handed back to the handler as message 3.
		new Thread(){
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user.userid", userID));
				params.add(new BasicNameValuePair("user.channelid", ConstValue.CHANNEL_ID));
				String result = SendService.receiveData2(context,"IsOverdue.action",params);
				if (result.equals("overdue")) {
					handler.sendEmptyMessage(3);
				}
			};
		}.start();
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can be started but not bound.
		return null;
	}
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
