/*
 * Shows the profile of a user named in the launching intent and lets the current user answer that
 * user's friend request. onCreate reads the user id and request time. FillUserInfo then runs an
 * AsyncTask that fetches QueryPersonalInfo_1 and fills the name, company, avatar, gender,
 * signature, points, level medal and progress bar. Agree and RejectMsg each post a
 * DC_AddFriendInfo, mark the stored request for infoTime as read, refresh the unread count and
 * broadcast it. Server replies arrive in the handler: message 1 closes the progress dialog and
 * shows a success dialog unless the page is already finishing.
 */
package com.sylefen.manager.contact;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.data.DBAddFriendInfoHelper;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.EditTextDialog;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友时，用户信息详情
 */
public class AddFriendUserInfoActivity extends BaseActivity {
	/**
	 * The application context, used for the network call made inside the AsyncTask.
	 */
	private Context context;
	protected SchoProgress progressDialog;

	private ImageView userhead;// 头像

	private Button addFriend;//添加好友

	private TextView usernameText;
	private TextView companyText;

	private View integral_view;
	private TextView integralname;// 等级名称
	private TextView user_integral;// 用户当前积分数
	private ImageView user_level;// 用户等级

	private ImageView user_level_icon;// 勋章等级

	private View grade_bar_bg;// 等级进度条背景
	private ImageView grade_bar_head;// 等级进度条头部
	private ImageView grade_bar_body;// 等级进度条身体
	private ImageView grade_bar_end;// 等级进度条尾部
	private ImageView user_gender;// 用户性别
	private TextView sign;// 个人签名
	/**
	 * userId is the profile owner's id and is later parsed with Integer.valueOf, so it must hold
	 * digits; infoTime identifies the stored request that setIfRead marks.
	 */
	private String userId, infoTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_user_info_add_group_request);
		context = getApplicationContext();
		addFriend = (Button) findViewById(R.id.addFriend);
		progressDialog = SchoProgress.createDialog(this);
		progressDialog.show();
		// getExtras() is dereferenced directly, so the intent must carry extras with these keys.
		userId = getIntent().getExtras().getString("userID");
		infoTime = getIntent().getExtras().getString("time");
		System.out.println("userId==" + userId);
		// Only the exact value "no" hides the add button; a missing extra keeps it visible.
		if (getIntent().getExtras().getString("needADDBtn")!=null&&(getIntent().getExtras().getString("needADDBtn").equals("no")))
			addFriend.setVisibility(View.GONE);
		// 数据的获取
		FillUserInfo();

	}

	/**
	 * 获取针对好友的相关信息
	 */
	private void FillUserInfo() {

		Intent temp = getIntent();
		userhead = (ImageView) findViewById(R.id.userhead);

		TextView xueshu_icon = (TextView) findViewById(R.id.title);
		Button backbtn = (Button) findViewById(R.id.btn_back);

		usernameText = (TextView) findViewById(R.id.username);
		companyText = (TextView) findViewById(R.id.company);

		integral_view = findViewById(R.id.integral_view);
		integralname = (TextView) findViewById(R.id.integralname);
		user_integral = (TextView) findViewById(R.id.user_integral);
		user_level = (ImageView) findViewById(R.id.user_level);
		user_level_icon = (ImageView) findViewById(R.id.user_level_icon);

		grade_bar_bg = findViewById(R.id.grade_bar_bg);
		grade_bar_head = (ImageView) findViewById(R.id.grade_bar_head);
		grade_bar_body = (ImageView) findViewById(R.id.grade_bar_body);
		grade_bar_end = (ImageView) findViewById(R.id.grade_bar_end);

		user_gender = (ImageView) findViewById(R.id.user_gender);
		sign = (TextView) findViewById(R.id.sign);

		class GetDataTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair(
						"userid", userId));
				list.add(new BasicNameValuePair(
						"channelid", ConstValue.CHANNEL_ID));
				// Runs off the main thread; the reply is UTF-8 decoded before onPostExecute parses
				// it.
				String result = StringUtil.decodeUtf8(SendService
						.receiveData(context,
								"QueryPersonalInfo_1", list));
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// The response is compared with this literal to detect a network failure; any
				// other text is parsed as JSON.
				if (result.equals("connection interruption")) {
					ToastUtil
							.show(AddFriendUserInfoActivity.this,
									"无法连接到网络，请检查网络配置！");
				} else {
					try {
						JSONObject jsonobject = new JSONObject(result);
						usernameText.setText(jsonobject.getString("name"));
						companyText.setText(jsonobject.getString("company"));
						ImageLoaderUtil.displayImage(jsonobject.getString("headurl"), userhead,
								R.drawable.head_small);

						// 设置默认的性别
						if (jsonobject.getString("sex").equals("女")) {
							user_gender
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.footprint_icon_female));
						} else {
							user_gender
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.footprint_icon_male));
						}
						sign.setText((CharSequence) jsonobject.get("signatrue"));
						integralname.setText((CharSequence) jsonobject
								.get("integralname"));
						String jifenStr = null;

						try {
							// Points arrive as a string that may carry a fraction, so they are
							// parsed as a float and truncated: "152.7" shows as 积分152.
							float jifen = Float.valueOf(((String) jsonobject
									.get("integral")));
							int intJifen = (int) jifen;
							jifenStr = Integer.toString(intJifen);
						} catch (Exception e) {
						}

						user_integral.setText("积分" + jifenStr);
						SetUserLevelIcon(
								Integer.valueOf((String) jsonobject.get("lvl")),
								user_level, user_level_icon);

						// Share of the way from the current level's threshold to the next one:
						// with integral 150, criterion 100 and nextcriterion 200, rate is 50 / 100
						// = 0.5.
						float rate = ((Float.valueOf((String) jsonobject
								.get("integral")) - Integer
								.valueOf((String) jsonobject.get("criterion")))
								/ ((float) (Integer
										.valueOf((String) jsonobject
												.get("nextcriterion")) - Integer
										.valueOf((String) jsonobject
												.get("criterion")))));
						// 修改当前经验条的长度（跟经验百分比一致）
						ViewGroup.LayoutParams params = grade_bar_body
								.getLayoutParams();

						// The body width is the background width scaled by rate, minus the head
						// and end pieces: 400 px * 0.5 - 10 - 10 = 180 px.
						params.width = (int) (grade_bar_bg.getWidth() * rate
								- grade_bar_head.getWidth() - grade_bar_end
								.getWidth());
						// 设置进度条
						grade_bar_body.setLayoutParams(params);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onPostExecute(result);
				}
			}

		}
		new GetDataTask().execute();

	}

	/**
	 * 用户勋章设置
	 */
	public static void SetUserLevelIcon(int level, ImageView user_level,
			ImageView user_level_icon) {

		// Levels 1 to 18 each pick their own level image, while the medal changes every three
		// levels: 1 to 3 use medal 01, 4 to 6 use medal 02, and so on up to 16 to 18 with medal
		// 06. Any other level leaves both backgrounds as they were.
		switch (level) {
		case 1:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv1);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_01);
			break;
		case 2:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv2);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_01);
			break;
		case 3:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv3);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_01);
			break;
		case 4:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv4);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_02);
			break;
		case 5:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv5);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_02);
			break;
		case 6:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv6);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_02);
			break;
		case 7:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv7);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_03);
			break;
		case 8:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv8);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_03);
			break;
		case 9:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv9);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_03);
			break;
		case 10:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv10);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_04);
			break;
		case 11:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv11);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_04);
			break;
		case 12:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv12);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_04);
			break;
		case 13:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv13);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_05);
			break;
		case 14:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv14);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_05);
			break;
		case 15:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv15);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_05);
			break;
		case 16:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv16);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_06);
			break;
		case 17:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv17);
			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_06);
			break;
		case 18:
			user_level.setBackgroundResource(R.drawable.jifen_icon_level_lv18);

			user_level_icon
					.setBackgroundResource(R.drawable.jifen_icon_medal_06);
			break;
		}

	}

	public void Back(View v) {
		finish();
	}
	/**
	 * 同意加好友
	 */
	public void Agree(View v) {
		progressDialog.show();
		DC_AddFriendInfo af = new DC_AddFriendInfo();
		// Type 2 marks acceptance, alongside type 1 in RejectMsg and type 0 for a new request.
		af.setType(2);
		af.setTime(Long.toString(TimeHelp.GetTimeMillis()));
		af.setSenderHeadimgUrl(UserInfo.getHeadUrl());
		af.setSenderId(Integer.valueOf(UserInfo.getUserId()));
		af.setSenderName(UserInfo.getName());
		af.setReceiveId(Integer.valueOf(userId));
		af.setMsgContent("");
		HttpGetData httpGetData = new HttpGetData(AddFriendUserInfoActivity.this,
				handler);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				Interface.SUBMIT_ADD_FRIEND_INFO_PARAM[0], af.toJson()));
		// Message code 1 makes the handler dismiss the progress dialog and show the success
		// dialog.
		httpGetData.UpData(list, "SaveDC_AddFriendInfo.action", 1);

		DBAddFriendInfoHelper db = new DBAddFriendInfoHelper(this);
		// These local steps run right after UpData is called, not after the server replies. They
		// mark the stored request identified by infoTime as read and recount unread requests into
		// CheckNewMsg.newAddFriendInfo before broadcasting the change.
		db.setIfRead(this.infoTime, 1);
		CheckNewMsg.newAddFriendInfo = db.GetUnreadNum();
		Intent intent = new Intent();
		intent.setAction(ConstValue.PACKAGE_NAME + ".addFriendInfoNum");
		sendBroadcast(intent);
	}

	/**
	 * 弹出输入拒绝理由的对话框
	 */
	public void Reject(View v) {
		final EditTextDialog dialog = new EditTextDialog(
				AddFriendUserInfoActivity.this, "拒绝理由", "拒绝", "取消");
		dialog.SetOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty reason keeps the dialog open and sends nothing.
				if (!dialog.GetMsgText().equals("")) {
					progressDialog.show();
					RejectMsg(dialog.GetMsgText());
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * 拒绝添加好友
	 */
	private void RejectMsg(String rejectStr) {
		// Builds the same message as Agree, but with type 1 and the user's reason as its content.
		DC_AddFriendInfo af = new DC_AddFriendInfo();
		af.setType(1);
		af.setTime(Long.toString(TimeHelp.GetTimeMillis()));
		af.setSenderHeadimgUrl(UserInfo.getHeadUrl());
		af.setSenderId(Integer.valueOf(UserInfo.getUserId()));
		af.setSenderName(UserInfo.getName());
		af.setReceiveId(Integer.valueOf(userId));
		af.setMsgContent(rejectStr);
		HttpGetData httpGetData = new HttpGetData(AddFriendUserInfoActivity.this,
				handler);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(
				Interface.SUBMIT_ADD_FRIEND_INFO_PARAM[0], af.toJson()));
		httpGetData.UpData(list, "SaveDC_AddFriendInfo.action", 1);

		DBAddFriendInfoHelper db = new DBAddFriendInfoHelper(this);
		db.setIfRead(this.infoTime, 1);
		CheckNewMsg.newAddFriendInfo = db.GetUnreadNum();
		Intent intent = new Intent();
		intent.setAction(ConstValue.PACKAGE_NAME + ".addFriendInfoNum");
		sendBroadcast(intent);
		// This page closes right after sending, so handler case 1 then only closes the progress
		// dialog.
		finish();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// After RejectMsg the activity is already finishing, so no dialog is shown over
				// the closing page.
				if (isFinishing())
					break;
				final SchoDialog dl = new SchoDialog(
						AddFriendUserInfoActivity.this, 1, "消息发送成功！");
				dl.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						dl.dismiss();
					}
				});
				dl.show();
				break;
			case 2:
				progressDialog.dismiss();
				// msg.obj must be a String here, and only the exact text "ok" counts as sent.
				String str = (String) msg.obj;
				if (str.equals("ok"))
					ToastUtil.show(AddFriendUserInfoActivity.this,
							"私信已发送成功！");
				else
					ToastUtil.show(AddFriendUserInfoActivity.this,
							"私信发送失败！");
				break;
			}
		}

	};

}
