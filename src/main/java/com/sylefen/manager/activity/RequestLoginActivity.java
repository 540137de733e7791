/*
 * Runs a three-page sign-up wizard: page one takes a phone number and SMS verification code, page
 * two takes name, company and email, and page three picks a VIP or trial account, with an
 * activation key for VIP. Next02 and submitRequest validate input on the UI thread. They then post
 * the form from a background thread through SendService and pass the raw response string to the
 * handler, with what set to 2 or 1 respectively. The handler dismisses the shared progress dialog
 * and then switches pages, pre-fills page two, shows a dialog or starts a login. pageNum records
 * the visible page and drives back navigation in fanhui.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.R;
import com.sylefen.manager.receiver.SMSBroadcastReceiver;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.IfMatched;
import com.sylefen.manager.util.Login;
import com.sylefen.manager.util.SmsUitl;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取验证码，获取用户信息
 */
public class RequestLoginActivity extends BaseActivity {
	/**
	 * Built around the code field, registered in onCreate and unregistered in onDestroy.
	 */
	private SMSBroadcastReceiver smsBroadcastReceiver;
	/**
	 * One dialog is shared by both requests; it is shown before each worker thread starts and
	 * dismissed at the top of every handler message.
	 */
	private SchoProgress sp;
	/**
	 * Visible wizard page, 1 to 3; fanhui, Next03 and the handler keep it in step with which page
	 * and step views are shown.
	 */
	private int pageNum = 1;
	private ImageView step01, step02, step03;
	private View page01, page02, page03;
	/**
	 * Row holding the activation key field, shown only while radioVip is checked.
	 */
	private View key_view;
	private EditText phone_num, check_Num, company_name, user_name, email, key;
	private Button achieveCheckNum;
	private RadioButton radioVip, radioTest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestlogin);
		step01 = (ImageView) findViewById(R.id.step01);
		step02 = (ImageView) findViewById(R.id.step02);
		step03 = (ImageView) findViewById(R.id.step03);
		page01 = findViewById(R.id.page01);
		page02 = findViewById(R.id.page02);
		page03 = findViewById(R.id.page03);
		key_view = findViewById(R.id.key_view);
		phone_num = (EditText) findViewById(R.id.phone_num);
		check_Num = (EditText) findViewById(R.id.check_Num);
		company_name = (EditText) findViewById(R.id.company_name);
		user_name = (EditText) findViewById(R.id.user_name);
		email = (EditText) findViewById(R.id.email);
		key = (EditText) findViewById(R.id.key);
		achieveCheckNum = (Button) findViewById(R.id.achieveCheckNum);
		radioVip = (RadioButton) findViewById(R.id.radioVip);
		radioTest = (RadioButton) findViewById(R.id.radioTest);
		// Both listeners test radioVip rather than isChecked, so whichever button fires, key_view
		// ends up matching the VIP state; checking radioTest unchecks radioVip and hides the key
		// row.
		radioVip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (radioVip.isChecked()) {
					key_view.setVisibility(View.VISIBLE);
				} else {
					key_view.setVisibility(View.GONE);
				}
			}
		});
		radioTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (radioVip.isChecked()) {
					key_view.setVisibility(View.VISIBLE);
				} else {
					key_view.setVisibility(View.GONE);
				}
			}
		});
		// Passes the phone field and the request-code button to SmsUitl with a mode argument of 0.
		SmsUitl.initAcquireCheckNum(RequestLoginActivity.this, phone_num,
				achieveCheckNum, 0);
		sp = SchoProgress.createDialog(RequestLoginActivity.this);
		smsBroadcastReceiver = new SMSBroadcastReceiver(check_Num);
		// Incoming-SMS broadcasts are received at the highest priority, so this receiver is
		// offered the message before lower-priority receivers of the ordered broadcast.
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsBroadcastReceiver, intentFilter);
	}

	/**
	 * Shared by the on-screen back button and the hardware back key. Page 1 closes the activity,
	 * and pages 2 and 3 step back one page together with the matching step indicator. v is never
	 * read, which is why onKeyDown can pass null.
	 */
	public void fanhui(View v) {
		if (pageNum == 1) {
			RequestLoginActivity.this.finish();
		} else if (pageNum == 2) {
			page01.setVisibility(View.VISIBLE);
			step01.setVisibility(View.VISIBLE);
			page02.setVisibility(View.GONE);
			step02.setVisibility(View.GONE);
			page03.setVisibility(View.GONE);
			step03.setVisibility(View.GONE);
			pageNum = 1;
		} else if (pageNum == 3) {
			page01.setVisibility(View.GONE);
			step01.setVisibility(View.GONE);
			page02.setVisibility(View.VISIBLE);
			step02.setVisibility(View.VISIBLE);
			page03.setVisibility(View.GONE);
			step03.setVisibility(View.GONE);
			pageNum = 2;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: phone present, phone format via
	 * IfMatched, code present.
	 */
	public void Next02(View v) {
		if (phone_num.getText().toString().trim().length() == 0) {
			ToastUtil.show(RequestLoginActivity.this, "手机号码不能为空");
		} else if (!IfMatched.isPhoneNumber(phone_num.getText().toString()
				.trim())) {
			ToastUtil.show(RequestLoginActivity.this, "请输入有效的手机号");
		} else if (check_Num.getText().toString().trim().length() == 0) {
			ToastUtil.show(RequestLoginActivity.this, "验证码不能为空");
		} else {
			// Page-two fields are cleared first, so stale values from an earlier lookup stay only
			// if a later response fills them again.
			user_name.setText("");
			company_name.setText("");
			email.setText("");
			sp.show();
			new Thread() {
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("user.username", phone_num
							.getText().toString()));
					list.add(new BasicNameValuePair("checkNum", check_Num
							.getText().toString()));
					list.add(new BasicNameValuePair("user.channelid",ConstValue.CHANNEL_ID));
					// Blocks on the worker thread; the handler compares the returned string with
					// "connection interruption" and "UnRegist" before treating it as JSON.
					String result = SendService.receiveData(
							RequestLoginActivity.this, "TakeCheckNumForUser.action", list);
					Message msg = new Message();
					// what = 2 routes the reply to the lookup branch of the handler.
					msg.what = 2;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Only advances to page three; nothing is sent here. Checks stop at the first failure, so a
	 * company name of 16 characters after trimming shows the length message even if the email is
	 * also empty.
	 */
	public void Next03(View v) {
		if (user_name.getText().toString().trim().length() == 0) {
			ToastUtil.show(RequestLoginActivity.this, "姓名不能为空");
		} else if (!IfMatched.validateName(user_name.getText().toString()
				.trim())) {
			ToastUtil.show(RequestLoginActivity.this,
					"姓名限制中文2-4字符，英文2-12字符，中英文不能混用");
		} else if (company_name.getText().toString().trim().length() == 0) {
			ToastUtil.show(RequestLoginActivity.this, "公司名称不能为空");
		} else if (company_name.getText().toString().trim().length() > 15) {
			ToastUtil.show(RequestLoginActivity.this, "公司名称字数最多为15个");
		} else if (email.getText().toString().trim().length() == 0) {
			ToastUtil.show(RequestLoginActivity.this, "邮箱不能为空");
		} else if (!IfMatched.isEmail(email.getText().toString().trim())) {
			ToastUtil.show(RequestLoginActivity.this, "请输入有效的邮箱地址");
		} else {
			page01.setVisibility(View.GONE);
			step01.setVisibility(View.GONE);
			page02.setVisibility(View.GONE);
			step02.setVisibility(View.GONE);
			page03.setVisibility(View.VISIBLE);
			step03.setVisibility(View.VISIBLE);
			pageNum = 3;
		}
	}

	/**
	 * The key is required only for VIP; a trial submission skips straight to sending.
	 */
	public void submitRequest(View v) {
		if (radioVip.isChecked()
				&& key.getText().toString().trim().length() == 0) {
			ToastUtil.show(RequestLoginActivity.this, "激活码不能为空");
		} else {
			sp.show();
			new Thread() {
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("user.phone", phone_num
							.getText().toString()));
					list.add(new BasicNameValuePair("user.name", user_name
							.getText().toString()));
					list.add(new BasicNameValuePair("user.company",
							company_name.getText().toString()));
					list.add(new BasicNameValuePair("checkNum", check_Num
							.getText().toString()));
					list.add(new BasicNameValuePair("user.email", email
							.getText().toString()));
					list.add(new BasicNameValuePair("user.channelid",ConstValue.CHANNEL_ID));
					// Both parameters are always sent: VIP sends the typed key with type vip, and
					// trial sends an empty card.code with type trial.
					if (radioVip.isChecked()) {
						list.add(new BasicNameValuePair("card.code", key
								.getText().toString()));
						list.add(new BasicNameValuePair("type", "vip"));
					} else {
						list.add(new BasicNameValuePair("card.code", ""));
						list.add(new BasicNameValuePair("type", "trial"));
					}
					String result = SendService.receiveData(
							RequestLoginActivity.this, "SaveUserVipAndTrial.action",
							list);
					Message msg = new Message();
					// what = 1 routes the reply to the submission branch of the handler.
					msg.what = 1;
					msg.obj = result;
					System.out.println(result);
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Only the first back event of a press (repeat count 0) is handled, so holding the key does
	 * not step back through several pages; other keys use the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fanhui(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsBroadcastReceiver != null) {
			unregisterReceiver(smsBroadcastReceiver);
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * update views posted from the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first means every outcome, including JSON errors caught below, closes the
			// progress dialog.
			sp.dismiss();
			if (msg.what == 1) {
				// Sentinel for a network failure, checked before decoding because it is not JSON.
				if (msg.obj.equals("connection interruption")) {
					SchoDialog dialog = new SchoDialog(
							RequestLoginActivity.this, 1, "当前网络连接不稳定...请检查网络");
					dialog.show();
				} else {
					// A bare "UnRegist" reply sends the user to page two with the emptied fields.
					if (msg.obj.equals("UnRegist")) {
						page02.setVisibility(View.VISIBLE);
						page01.setVisibility(View.GONE);
						step02.setVisibility(View.VISIBLE);
						step01.setVisibility(View.GONE);
						pageNum = 2;
					} else {
						try {
							// Result "success" shows the reason, and OK logs in with the phone and
							// code. "WaitingForCheck" shows the reason, and OK opens
							// LoginActivity. "fail" shows the reason only. Any other result does
							// nothing, and parse errors are only printed, so the page stays as it
							// was.
							String result = StringUtil.decodeUtf8((String) msg.obj);
							final JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("result").equals("success")) {
								final SchoDialog dialog = new SchoDialog(
										RequestLoginActivity.this,
										jsonObject.getString("reason"));
								dialog.setOkListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The login uses the phone number, an empty second
												// argument and the verification code, then the
												// dialog closes.
												Login lg = new Login(
														RequestLoginActivity.this,
														phone_num.getText()
																.toString(), "",
														check_Num.getText()
																.toString());
												lg.login();
												dialog.dismiss();
											}
										});
								dialog.show();
							} else if (jsonObject.getString("result").equals(
									"WaitingForCheck")) {
								final SchoDialog dialog = new SchoDialog(
										RequestLoginActivity.this,
										jsonObject.getString("reason"));
								dialog.setOkListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														RequestLoginActivity.this,
														LoginActivity.class);
												RequestLoginActivity.this
														.startActivity(intent);
												dialog.dismiss();
											}
										});
								dialog.show();
							} else if (jsonObject.getString("result").equals("fail")) {
								SchoDialog dialog = new SchoDialog(
										RequestLoginActivity.this, 1,
										jsonObject.getString("reason"));
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();							
						}
					}
				}
			} else if (msg.what == 2) {
				if (msg.obj.equals("connection interruption")) {
					SchoDialog dialog = new SchoDialog(
							RequestLoginActivity.this, 1, "当前网络连接不稳定...请检查网络");
					dialog.show();
				} else {
					if (msg.obj.equals("UnRegist")) {
						page02.setVisibility(View.VISIBLE);
						page01.setVisibility(View.GONE);
						step02.setVisibility(View.VISIBLE);
						step01.setVisibility(View.GONE);
						pageNum = 2;
					} else {
						try {
							String result = StringUtil.decodeUtf8((String) msg.obj);
							final JSONObject jsonObject = new JSONObject(result);
							// The page switches before the fields are filled, so a missing
							// "company" key throws after name is set, leaving page two shown and
							// partly filled.
							if (jsonObject.getString("result").equals("success")) {
								page02.setVisibility(View.VISIBLE);
								page01.setVisibility(View.GONE);
								step02.setVisibility(View.VISIBLE);
								step01.setVisibility(View.GONE);
								pageNum = 2;
								user_name.setText(jsonObject.getString("name"));
								company_name.setText(jsonObject
										.getString("company"));
								email.setText(jsonObject.getString("email"));
							} else if (jsonObject.getString("result")
									.equals("UnRegist")) {
								page02.setVisibility(View.VISIBLE);
								page01.setVisibility(View.GONE);
								step02.setVisibility(View.VISIBLE);
								step01.setVisibility(View.GONE);
								pageNum = 2;							
							} else if (jsonObject.getString("result").equals("fail")) {
								SchoDialog dialog = new SchoDialog(
										RequestLoginActivity.this, 1,
										jsonObject.getString("reason"));
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
}
