/*
 * Loads the user's details with one HTTP post through HttpUtilsSingleton and writes the JSON
 * fields into text views, with the head image loaded by ImageLoaderUtil. Tapping the head row runs
 * PickPhoto, which needs this activity's onActivityResult forwarded to it. The picked bitmap is
 * shown at once and its file is uploaded through HttpGetData, whose reply arrives on the handler.
 * A reply carrying a non-empty headurl is saved with SchoSet, the cached user info is cleared, and
 * a broadcast tells listeners to refresh.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.PickPhoto;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人资料：the user's own details from QueryPersonalInfo_1, and a new head image picked from the
 * album or camera, uploaded at once. The user centre is told to refresh through the
 * "updatePersonalInfo" broadcast it listens for.
 */
public class PersonalInfoActivity extends BaseActivity {

	private ImageView ivUserHead;
	private TextView tvUserName, tvSign, tvGender, tvEmail, tvCompany, tvDept, tvJob;
	private PickPhoto pickPhoto;
	private SchoProgress sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfo);
		initView();
		initData();
	}

	private void initView() {
		// One progress dialog reused for every upload: shown in uploadHead and dismissed only by
		// the handler.
		sp = SchoProgress.createDialog(this, "上传中...");
		ivUserHead = (ImageView) findViewById(R.id.iv_user_head);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvSign = (TextView) findViewById(R.id.tv_user_sign);
		tvGender = (TextView) findViewById(R.id.tv_gender_value);
		tvEmail = (TextView) findViewById(R.id.tv_email_value);
		tvCompany = (TextView) findViewById(R.id.tv_company_value);
		tvDept = (TextView) findViewById(R.id.tv_dept_value);
		tvJob = (TextView) findViewById(R.id.tv_job_value);

		pickPhoto = new PickPhoto(this, new PickPhoto.PickResult() {
			@Override
			public void doWhat(Bitmap photo) {
				// The picked bitmap replaces the head view before the upload result is known.
				ivUserHead.setImageBitmap(photo);
				uploadHead();
			}
		});
		pickPhoto.setPickParam(1, 1, 200, 200);

		findViewById(R.id.ll_choice_user_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto.pick();
			}
		});
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("userid", UserInfo.getUserId());
		// Posts channelid and userid; the reply comes back on the callbacks below.
		HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", params, new RequestCallbackEx<String>() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					// An empty body, a parse error and a network error all end in the same toast.
					if (TextUtils.isEmpty(result)) {
						ToastUtil.show(PersonalInfoActivity.this, "获取个人信息失败");
					} else {
						// The body is UTF-8 decoded by StringUtil before parsing; a missing key
						// gives null from getString, which setText shows as empty text.
						JSONObject jsonObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
						tvUserName.setText(jsonObject.getString("name"));
						tvSign.setText(jsonObject.getString("signatrue"));
						tvGender.setText(jsonObject.getString("sex"));
						tvEmail.setText(jsonObject.getString("email"));
						tvCompany.setText(jsonObject.getString("company"));
						tvDept.setText(jsonObject.getString("department"));
						tvJob.setText(jsonObject.getString("job"));
						ImageLoaderUtil.displayImage(jsonObject.getString("headurl"), ivUserHead, R.drawable.head_large);
					}
				} catch (Exception e) {
					ToastUtil.show(PersonalInfoActivity.this, "获取个人信息失败");
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				ToastUtil.show(PersonalInfoActivity.this, "获取个人信息失败");
				// Calls the base onNo after the toast, so its own handling still runs.
				super.onNo(error, msg);
			}
		});
	}

	/**
	 * Sends the picked image as the user's head; the reply carries the new "headurl".
	 */
	private void uploadHead() {
		// Shown before the request starts; only the handler dismisses it.
		sp.show();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userid", UserInfo.getUserId()));
		list.add(new BasicNameValuePair("channelid", ConstValue.CHANNEL_ID));
		new HttpGetData(this, handler).UpLoadFile(list, pickPhoto.GetImageFile(), "UpLoadHeadImg", 1);
	}

	/**
	 * A field initializer, so it exists before onCreate and is bound to the main thread that
	 * builds the activity, where it may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sp.dismiss();
			// Stays null when what is not 1 or the reply cannot be parsed, so every failure ends
			// in the same toast.
			String headUrl = null;
			if (msg.what == 1) {
				try {
					headUrl = JSONObject.parseObject(StringUtil.decodeUtf8((String) msg.obj)).getString("headurl");
				} catch (Exception e) {
				}
			}
			if (TextUtils.isEmpty(headUrl)) {
				ToastUtil.show(PersonalInfoActivity.this, "头像上传失败");
			} else {
				// The new URL is stored under the key "headurl" before the broadcast goes out.
				SchoSet.set(PersonalInfoActivity.this, "headurl", headUrl);
				UserInfo.clearUserInfo();
				sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".updatePersonalInfo"));
				ToastUtil.show(PersonalInfoActivity.this, "头像已更新");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, because PickPhoto starts the album or camera for this
		// activity and needs the reply to finish the pick.
		pickPhoto.onActivityResult(requestCode, resultCode, data);
	}

	public void fanhui(View v) {
		finish();
	}
}
