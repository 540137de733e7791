/*
 * Invite-code screen, opened with third-party login credentials plus a nickname and avatar in the
 * Intent, which it displays. The entered code is posted with the credentials to "user/invitecode";
 * a "loginType" of "ok" passes userId, matchCode and token to Login.startStudy, and otherwise the
 * server's "errorStr" appears in a dialog. The register button instead passes the four credential
 * extras to RegisterActivity, which completes sign-up by SMS verification. One progress dialog
 * built in initView serves every request.
 */
package com.sylefen.manager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.Login;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import org.json.JSONObject;

public class RegisterInviteCodeActivity extends BaseActivity {
	
	/**
	 * The activity itself, kept so anonymous listeners and callbacks can use it as a Context.
	 */
	private Context context;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	
	/**
	 * 用户头像
	 */
	private ImageView ivUserHeader;
	
	/**
	 * 用户昵称
	 */
	private TextView tvUserNickName;
	
	/**
	 * 邀请码
	 */
	private EditText etInviteCode;
	
	/**
	 * 进入项目按钮
	 */
	private Button btnStart;
	
	/**
	 * 温馨提示
	 */
	private TextView tvAlert;
	
	/**
	 * 注册验证获取邀请码按钮
	 */
	private Button btnRegister;
	
	/**
	 * Shared by all invite-code requests: shown in onStart and dismissed in onFinish.
	 */
	private SchoProgress sp;
	private String access_token;
	private long expires_in;
	private String openid;
	private int type;
	
	private String nickname;	// 用户昵称
	private String avatar;		// 用户头像链接

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before initView, whose listeners read it.
		context = this;
		
		setContentView(R.layout.register_invite_code);
		
		this.access_token = getIntent().getStringExtra("access_token");
		this.expires_in = getIntent().getLongExtra("expires_in", 0);
		this.openid = getIntent().getStringExtra("openid");
		this.type = getIntent().getIntExtra("type", 0);
		// Read before initView, which displays the nickname and avatar at once.
		this.nickname = getIntent().getStringExtra("nickname");
		this.avatar = getIntent().getStringExtra("avatar");
		
		initView();

	}

	
	private void initView() {
		sp = SchoProgress.createDialog(this, "验证中...");
		// Touches outside do not dismiss it, so it stays up until the request finishes.
		sp.setCanceledOnTouchOutside(false);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterInviteCodeActivity.this.finish();
			}
		});
		
		ivUserHeader = (ImageView) findViewById(R.id.civ_user_header);
		ImageLoaderUtil.displayImage(avatar, ivUserHeader);
		
		tvUserNickName = (TextView) findViewById(R.id.tv_user_nick_name);
		tvUserNickName.setText(nickname);
		
		etInviteCode = (EditText) findViewById(R.id.et_invite_code);
		
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed, so input made only of whitespace counts as empty.
				String inviteCode = etInviteCode.getText().toString().trim();
				if(TextUtils.isEmpty(inviteCode)) {
					ToastUtil.show(context, "邀请码不能为空");
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("access_token", access_token);
					params.addBodyParameter("expires_in", expires_in + "");
					params.addBodyParameter("openid", openid);
					params.addBodyParameter("type", type + "");
					params.addBodyParameter("invite_code", inviteCode);
					HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("user/invitecode"), params, new RequestCallbackEx<String>() {
						
						@Override
						public void onStart() {
							super.onStart();
							sp.setMessage("验证中...");
							sp.show();
						}
						
						@Override
						public void onFinish() {
							sp.dismiss();
						}
						
						@Override
						public void onNo(HttpException error, String msg) {
							super.onNo(error, msg);
							ToastUtil.show(context, "验证失败");
						}
						
						@Override
						public void onYes(ResponseInfo<String> responseInfo) {
							try {
								String result = responseInfo.result;
								if (TextUtils.isEmpty(result)) {
									ToastUtil.show(context, "验证失败");
								} else {
									result = StringUtil.decodeUtf8(result);
									// Uses org.json, whose getString and getInt throw
									// JSONException when a key is missing; the catch below turns
									// that into the "验证失败" toast.
									JSONObject jsonObject = new JSONObject(result);
									// On "ok", matchCode is read as an int and passed to
									// Login.startStudy together with the shared progress dialog.
									if (jsonObject.getString("loginType").equals("ok")) {
										//登录成功
										Login.startStudy(context, sp, jsonObject.getString("userId"), jsonObject.getInt("matchCode"), jsonObject.getString("token"));
									} else {
										new SchoDialog(context, 1, jsonObject.getString("errorStr")).show();
									}
								}
							} catch (Exception e) {
								ToastUtil.show(context, "验证失败");
							}
						}
					});
				}
			}
		});
		
		tvAlert = (TextView) findViewById(R.id.tv_alert);
		String alertStr = "<b>温馨提示：</b>若手机短信/邮箱有收到过邀请码，请输入，验证成功后即可进入你所在的职业辅导班级。邀请码仅面向职业辅导课合作院校的学生发放。";
		// Html.fromHtml renders the <b> tag, so the prefix shows in bold.
		tvAlert.setText(Html.fromHtml(alertStr));
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the four credential extras are passed, not the nickname or avatar; this
				// activity stays underneath, so going back from RegisterActivity returns here.
				Intent intent = new Intent(context, RegisterActivity.class);
				intent.putExtra("access_token", access_token);
				intent.putExtra("expires_in", expires_in);
				intent.putExtra("openid", openid);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		
	}
}
