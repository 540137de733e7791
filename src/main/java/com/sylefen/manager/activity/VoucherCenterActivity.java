/*
 * Shows how long the signed-in account may still be used and redeems a recharge card code. Each
 * network call runs on its own worker thread through SendService, decodes the reply as UTF-8 and
 * passes the string to the handler, with what set to 1 for the period query and 2 for card
 * redemption. The handler updates the text or shows a dialog, then closes the shared progress
 * dialog that onCreate and Charge open before starting their threads.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.R;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *充值中心类
 */
public class VoucherCenterActivity extends BaseActivity {
	
	private TextView text;
	private EditText checkNum;
	private SchoProgress schoPg;
	private Context context;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs where
	 * views may be changed. The progress dialog is closed after every message, whatever its what
	 * value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				if(msg.what == 1) {
					try {
						JSONObject jsonObject = new JSONObject((String)msg.obj);
						int isVip = jsonObject.getInt("vip");
						String hasday = jsonObject.getString("hasday");
						// If "hasday" does not parse as an integer, iDays stays 0. The account
						// then counts as not expired, and the raw string is still shown.
						int iDays = 0;
						try {
							iDays = Integer.valueOf(hasday);
						} catch (Exception e) {}
						
						// A vip value of 0 or less is a trial account and 1 is a registered
						// account; any other value leaves the text unchanged. A negative day count
						// means the account has expired.
						if(isVip <= 0) {
							if(iDays >= 0) {
								text.setText("您还有" + hasday + "天的试用期限，欢迎充值！");
							} else {
								text.setText("尊敬的试用用户，您的账号已过期，欢迎购买充值卡充值！");
							}
						} else if(isVip == 1) {
							if(iDays >= 0) {
								text.setText("您还有" + hasday + "天的使用期限，欢迎继续使用！");
							} else {
								text.setText("尊敬的注册用户，您的账号已过期，欢迎购买充值卡充值！");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(msg.what == 2) {
					try {
						JSONObject jsonObject = new JSONObject((String)msg.obj);
						// On "fail" the server's reason is shown. On "success" the reason is shown
						// and the activity closes when OK is pressed. Any other result shows
						// nothing.
						if(jsonObject.getString("result").equals("fail")) {
							SchoDialog dialog = new SchoDialog(VoucherCenterActivity.this, 1, jsonObject.getString("reason"));
							dialog.show();
						} else if(jsonObject.getString("result").equals("success")) {
							SchoDialog dialog = new SchoDialog(VoucherCenterActivity.this, 1, jsonObject.getString("reason"));
							dialog.setOkListener(new View.OnClickListener() {
								public void onClick(View v) {
									finish();
								}
							});
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			schoPg.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The worker threads pass this application context, not the activity, to SendService.
		context = getApplicationContext();
		setContentView(R.layout.voucher_center);
		text = (TextView) findViewById(R.id.textinfo);
		checkNum = (EditText) findViewById(R.id.checkNum);
		
		schoPg = SchoProgress.createDialog(this);
		schoPg.show();
		// 获取到期时间
		new Thread() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("user.userid", UserInfo.getUserId()));
				list.add(new BasicNameValuePair("user.channelid", ConstValue.CHANNEL_ID));
				try {
					String result = StringUtil.decodeUtf8(SendService.receiveData(context, "GetUserEndTime.action", list));
					Message msg = new Message();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void Back(View v){
		finish();
	}
	
	public void Charge(View v) {
		// An empty or whitespace-only code is rejected here without any request. The value sent is
		// the field's untrimmed text, read on the worker thread.
		if(checkNum.getText().toString().trim().length() == 0) {
			SchoDialog dialog = new SchoDialog(VoucherCenterActivity.this, 1, "激活码错误，请重新填写");
			dialog.show();
		} else {
			schoPg.show();
			// 充值请求
			new Thread() {
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("user.channelid", ConstValue.CHANNEL_ID));
					list.add(new BasicNameValuePair("card.channelid", ConstValue.CHANNEL_ID));
					// Card redemption identifies the user by account name rather than by user id.
					// The channel is sent twice, once for the user and once for the card.
					list.add(new BasicNameValuePair("user.username",UserInfo.getAccount()));
					list.add(new BasicNameValuePair("card.code", checkNum.getText().toString()));
					try{
						String result = StringUtil.decodeUtf8(SendService.receiveData(context, "TakeCardForUser.action", list));
						Message msg = new Message();
						msg.obj = result;
						msg.what = 2;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();	
		}
	}
	
}
