/*
 * Collects a school, phone number and SMS verification code, then posts them with the third-party
 * login credentials from the launching Intent to the "user/registForZhide" endpoint. The school
 * comes back from RegisterSelectUniversityActivity through onActivityResult, which sets the label
 * and the companyId sent in the request. An SMS broadcast receiver is given the verification code
 * field; it is registered in onCreate and unregistered in onDestroy. On a "success" result the
 * userId and token go to Login.startStudy; "fail" shows the server's reason in a dialog, and
 * anything else shows a generic failure toast.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.receiver.SMSBroadcastReceiver;
import com.sylefen.manager.util.Login;
import com.sylefen.manager.util.SmsUitl;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

public class RegisterActivity extends BaseActivity {
	
	/**
	 * 返回按钮
	 */
	private Button btnBack = null;
	
	/**
	 * 电话号码
	 */
	private EditText etPhoneNum = null;
	
	/**
	 * 验证码
	 */
	private EditText etCheckNum = null;
	
	/**
	 * 所在学校
	 */
	private TextView tvUniversity = null;
	
	/**
	 * 获取验证码按钮
	 */
	private Button btnCheckNum = null;
	
	/**
	 * 注册按钮
	 */
	private Button btnRegister = null;
	
	/**
	 * 公司ID
	 */
	private int companyId = 0;
	/**
	 * 学校ID
	 */
	private int schoolId = 0;
	
	/**
	 * 获取短信验证码监听
	 */
	private SMSBroadcastReceiver smsBroadcastReceiver;
	/**
	 * Third-party login credentials from the launching Intent, sent unchanged as body parameters
	 * on registration.
	 */
	private String access_token;
	private long expires_in;
	private String openid;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.requestlogin_zd);
		
		this.access_token = getIntent().getStringExtra("access_token");
		// expires_in and type fall back to 0 when the extra is absent.
		this.expires_in = getIntent().getLongExtra("expires_in", 0);
		this.openid = getIntent().getStringExtra("openid");
		this.type = getIntent().getIntExtra("type", 0);
		initView();
		// Must come after initView, because etCheckNum is only assigned there; built earlier, the
		// receiver would get null.
		smsBroadcastReceiver = new SMSBroadcastReceiver(etCheckNum);
		IntentFilter localIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE gives this filter the highest priority among receivers of the ordered
		// SMS broadcast.
		localIntentFilter.setPriority(Integer.MAX_VALUE);
		RegisterActivity.this.registerReceiver(smsBroadcastReceiver, localIntentFilter);
	}
	
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		tvUniversity = (TextView) findViewById(R.id.tv_university);
		tvUniversity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 100; onActivityResult checks only the result code, not this request
				// code.
				startActivityForResult(new Intent(RegisterActivity.this, RegisterSelectUniversityActivity.class), 100);
			}
		});
		
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etCheckNum = (EditText) findViewById(R.id.et_check_num);
		
		btnCheckNum = (Button) findViewById(R.id.btn_check_num);
		SmsUitl.initAcquireCheckNum(this, etPhoneNum, btnCheckNum, 0);
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	
	/**
	 * Checks the school, then the phone, then the code, and stops at the first one that is empty
	 * after trimming, with a toast; the request is sent only when all three are filled.
	 */
	private void register() {
		// Created before validation but shown only from the request's onStart, so failed
		// validation never displays it.
		final SchoProgress sp = SchoProgress.createDialog(this);
		sp.setMessage("注册中...");
		if (tvUniversity.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "请选择学校");
		} else if (etPhoneNum.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "电话号码不能为空");
		} else if (etCheckNum.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "验证码不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", etPhoneNum.getText().toString().trim());
			params.addBodyParameter("checkNum", etCheckNum.getText().toString().trim());
			params.addBodyParameter("channelId", ConstValue.CHANNEL_ID);
			// companyId stays 0 unless onActivityResult received one; numbers are sent as decimal
			// strings, e.g. expires_in 7200 becomes "7200".
			params.addBodyParameter("companyId", companyId + "");
			params.addBodyParameter("access_token", access_token);
			params.addBodyParameter("expires_in", expires_in + "");
			params.addBodyParameter("openid", openid);
			params.addBodyParameter("type", type + "");
			HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("user/registForZhide"), params, new RequestCallbackEx<String>() {
				
				@Override
				public void onStart() {
					sp.show();
					super.onStart();
				}
				
				@Override
				public void onFinish() {
					sp.dismiss();
				}
				
				@Override
				public void onYes(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result;
						if (TextUtils.isEmpty(result)) {
							ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
						} else {
							// Decoded as UTF-8 before parsing; any exception from parsing or from
							// reading "result" falls into the catch below and shows the generic
							// failure toast.
							JSONObject jsonObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
							if (jsonObject.getString("result").equals("success")) {
								// The progress dialog is handed on to Login.startStudy; onFinish
								// also dismisses it.
								Login.startStudy(RegisterActivity.this, sp, jsonObject.getString("userId"), 0, jsonObject.getString("token"));
							} else if (jsonObject.getString("result").equals("fail")){
								// Shows the server-supplied reason text.
								new SchoDialog(RegisterActivity.this, 1, jsonObject.getString("reason")).show();
							} else {
								ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
							}
						}
					} catch (Exception e) {
						ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
					}
					
				}
				
				@Override
				public void onNo(HttpException error, String msg) {
					super.onNo(error, msg);
					ToastUtil.show(RegisterActivity.this, "注册失败，请重新尝试");
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled; if data is null, setText throws first, the catch
		// swallows it, and the label and ids keep their earlier values.
		if (resultCode == 100) {
			try {
				tvUniversity.setText(data.getStringExtra("name"));
			companyId = data.getIntExtra("companyId", 0);
			schoolId = data.getIntExtra("schoolId", 0);
			} catch (Exception e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a receiver was created in onCreate.
		if(smsBroadcastReceiver != null)
			unregisterReceiver(smsBroadcastReceiver);
	}
}
