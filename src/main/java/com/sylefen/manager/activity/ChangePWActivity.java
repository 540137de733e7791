/*
 * A password-change screen that checks the three input fields in a fixed order and stops at the
 * first failing rule with a toast. When every rule passes, it hashes the old and new passwords
 * with the account name and posts them to UpdatePassword.action, showing a progress dialog while
 * the request runs. An "ok" reply shows a dialog, and confirming it clears personal data and
 * returns to GuideActivity so the user logs in again.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.MD5;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 修改密码
 */
public class ChangePWActivity extends BaseActivity {

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etNewPasswordConfirm;
	private Button btnSubmit;
	/**
	 * The progress dialog is created once in initView and reused for each request. onStart shows
	 * it and onFinish hides it.
	 */
	private SchoProgress sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		initView();
	}

	private void initView() {
		sp = SchoProgress.createDialog(this);
		sp.setMessage("正在修改密码...");

		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etNewPasswordConfirm = (EditText) findViewById(R.id.et_new_password_confirm);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交
				final String oldPasswordStr = etOldPassword.getText().toString();
				String newPasswordStr = etNewPassword.getText().toString();
				final String newPasswordConfirmStr = etNewPasswordConfirm.getText().toString();

				// 定义正则表达式
				Pattern p1 = Pattern.compile("[a-z]+");
				Pattern p2 = Pattern.compile("[A-Z]+");
				Pattern p3 = Pattern.compile("[0-9]+");

				// The checks run top to bottom and only the first failure is reported. For
				// example, an empty new password is reported before the confirmation field is
				// looked at.
				if (StringUtils.isEmpty(oldPasswordStr)) {
					ToastUtil.show(ChangePWActivity.this, "请输入旧密码");
					return;
				} else if (StringUtils.isEmpty(newPasswordStr)) {
					ToastUtil.show(ChangePWActivity.this, "请输入新密码");
					return;
				} else if (newPasswordStr.trim().length() < 6) {
					ToastUtil.show(ChangePWActivity.this, "新密码不能少于6位");
					return;
				} else if (!(p1.matcher(newPasswordStr).find() && p2.matcher(newPasswordStr).find() && p3.matcher(newPasswordStr).find())) {
					ToastUtil.show(ChangePWActivity.this, "新密码必须包含大小写字母和数字");
					return;
				} else if (StringUtils.isEmpty(newPasswordConfirmStr)) {
					ToastUtil.show(ChangePWActivity.this, "请重复输入新密码");
					return;
				} else if (!newPasswordStr.equals(newPasswordConfirmStr)) {
					ToastUtil.show(ChangePWActivity.this, "两次输入的密码不一致");
					return;
				}

				RequestParams params = new RequestParams();
				// Both passwords are trimmed and then passed to MD5.getMD5password along with the
				// account name, so only the derived values go into the request body, never the
				// typed text.
				params.addBodyParameter("user.oldpassword", MD5.getMD5password(UserInfo.getAccount(), oldPasswordStr.trim()));
				params.addBodyParameter("user.password", MD5.getMD5password(UserInfo.getAccount(), newPasswordStr.trim()));
				params.addBodyParameter("user.userid", UserInfo.getUserId());

				// The request sends the old hash, the new hash and the user id as body parameters.
				// The reply is handled in onYes, and a transport failure is handled in onNo.
				HttpUtilsSingleton.getInstance().post("UpdatePassword.action", params, new RequestCallbackEx<String>() {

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
						String result = responseInfo.result;
						if (TextUtils.isEmpty(result)) {
							ToastUtil.show(ChangePWActivity.this, "修改密码失败");
						} else {
							// The reply is decoded as UTF-8 before it is compared. Only the exact
							// strings "connection interruption" and "ok" get their own handling,
							// and any other text counts as a failure.
							result = StringUtil.decodeUtf8(result);
							if (result.equals("connection interruption")) {
								ToastUtil.show(ChangePWActivity.this, "无法连接到网络，请检查网络配置！");
							} else if (result.equals("ok")) {
								final SchoDialog sd = new SchoDialog(ChangePWActivity.this, 1, "修改密码成功,请重新登录");

								sd.setOkListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// After a successful change, the stored personal data is
										// cleared before GuideActivity starts, so the next screen
										// does not reuse the old session.
										AppUtil.clearPersonalInfo(ChangePWActivity.this);// 清除个人信息
										Intent intent = new Intent(ChangePWActivity.this, GuideActivity.class);
										// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
										// existing GuideActivity in the task. This activity also
										// calls finish itself, so it leaves the stack in every
										// case.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										ChangePWActivity.this.finish();
										sd.dismiss();
									}
								});

								sd.show();
							} else {
								ToastUtil.show(ChangePWActivity.this, "修改密码失败！");
							}
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						// Network errors get the same message as a rejected change, so the user
						// cannot tell the two apart from the toast.
						ToastUtil.show(ChangePWActivity.this, "修改密码失败！");
						super.onNo(error, msg);
					}
				});
			}
		});
	}

	public void fanhui(View v) {
		finish();
	}
}
