/*
 * Sends the text typed in the feedback box, with the user id and channel id, to the
 * FeedbackServlet endpoint on a worker thread, and reports the reply through the handler. A
 * connection failure keeps the screen open for another try; any other reply closes the screen
 * after a toast.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * "用户反馈"主页面
 */
public class FeedBackActivity extends BaseActivity {

	private EditText feedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		context = getApplicationContext();
		feedback = (EditText) findViewById(R.id.feedback);
	}

	public void returnMore(View view) {
		finish();
	}

	private Context context;

	public void submit(View view) {
		// Only an exactly empty box is refused; text made only of spaces is still sent.
		if (!feedback.getText().toString().equals("")) {

			new Thread() {
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userid", UserInfo
							.getUserId()));
					list.add(new BasicNameValuePair("content", feedback
							.getText().toString()));
					list.add(new BasicNameValuePair("channelid",
							ConstValue.CHANNEL_ID));
					String result = SendService.receiveData(context,
							"FeedbackServlet", list);
					Message msg = new Message();
					// Only obj is set, so the handler decides by the reply string alone.
					msg.obj = result;
					handler.sendMessage(msg);
				}

			}.start();
		} else {
			ToastUtil.show(this, "请输入您的意见或建议");
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies are compared exactly. "ok" counts as success, and anything other than the
			// connection-failure text counts as failure.
			if (msg.obj.equals("connection interruption")) {
				ToastUtil.show(FeedBackActivity.this, "无法连接到网络，请检查网络配置！");
			} else if (msg.obj.equals("ok")) {
				ToastUtil.show(FeedBackActivity.this, "提交反馈意见成功,谢谢");
				finish();
			} else {
				ToastUtil.show(FeedBackActivity.this, "提交反馈意见失败,谢谢");
				finish();
			}
		};
	};
}
