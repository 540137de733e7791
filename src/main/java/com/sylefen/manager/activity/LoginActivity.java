/*
 * Login screen that takes an account name and an SMS verification code. onCreate builds the views,
 * then reads the more_channel asset; when its isMoreChannel flag is true, it overwrites the
 * process-wide ConstValue.CHANNEL_ID with "999". It then registers an SMS receiver that is given
 * the code field, and onDestroy unregisters it. The actual login is handed to the Login helper
 * only after both fields are non-blank.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.receiver.SMSBroadcastReceiver;
import com.sylefen.manager.util.Login;
import com.sylefen.manager.util.SmsUitl;
import com.sylefen.manager.util.WidgetUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.module.task.util.CommonUtils;

import org.json.JSONObject;

/**
 * 登陆界面,含验证短信
 */
public class LoginActivity extends BaseActivity {
	
	private EditText etUserName;
	private EditText etCheckNum;
	private Button btnCheckNum;
	private SMSBroadcastReceiver smsBroadcastReceiver;
	/**
	 * Stays false unless the asset is read and its flag is true; a missing or malformed asset
	 * leaves it false.
	 */
	private boolean  isMoreChannel = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);		
		initView();
		MorechannelJump();
		if(isMoreChannel == true) {
			ConstValue.CHANNEL_ID = "999";
		}
		// Created after initView so etCheckNum is already bound when passed to the receiver.
		smsBroadcastReceiver = new SMSBroadcastReceiver(etCheckNum);
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);//设置广播优先级
		registerReceiver(smsBroadcastReceiver, intentFilter);	
	}
		
		
	private void MorechannelJump() {

		try {
			String  cfgStr = CommonUtils.getFromAssets(this, "more_channel");
			// Uses org.json here; getBoolean throws when the key is missing or not a boolean, and
			// that is caught below.
			isMoreChannel = new JSONObject(cfgStr).getBoolean("isMoreChannel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	
	
	
	private void initView() {
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etCheckNum = (EditText) findViewById(R.id.et_check_num);
		btnCheckNum = (Button) findViewById(R.id.btn_check_num);

		// Prefills the account field with the stored account so a returning user only needs a new
		// code.
		etUserName.setText(UserInfo.getAccount());
		
		SmsUitl.initAcquireCheckNum(LoginActivity.this, etUserName, btnCheckNum, 1);//发送验证码
				
		
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {//点击登录
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so a field holding only spaces counts as empty, and
				// trimmed text is what Login receives; the second argument is passed as an empty
				// string.
				if (etUserName.getText().toString().trim().length() == 0) {
					WidgetUtil.alertNotNull(etUserName);
				} else if (etCheckNum.getText().toString().trim().length() == 0) {
					WidgetUtil.alertNotNull(etCheckNum);
				} else {
					new Login(LoginActivity.this, etUserName.getText().toString().trim(),
							"", etCheckNum.getText().toString().trim()).login();
				}
				
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {//点击客服电话
			@Override
			public void onClick(View v) {
				String content="有任何疑问可拨示例客服电话，确认拨打？";
				final SchoDialog dialog = new SchoDialog(LoginActivity.this, "客服电话", content, "拨打电话","取消");
				dialog.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials without showing the dialer first, so the app needs the
						// CALL_PHONE permission; the dialog above is the only confirmation step.
						Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:4000000000"));
						startActivity(myIntentDial);
						dialog.dismiss();
					}
				});
				dialog.show(); 
			}
		});
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check keeps unregisterReceiver from running when onCreate ended before the
		// receiver was created.
		if(smsBroadcastReceiver != null) unregisterReceiver(smsBroadcastReceiver);//销毁短信广播
	}
	
}
