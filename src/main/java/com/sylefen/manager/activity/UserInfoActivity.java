/*
 * Shows another user's profile page. On create it reads the target user id from the launching
 * intent, binds the views, then posts one request for that user's profile and fills the header,
 * the level and score bar and the basic-info rows from the JSON reply. The header also offers two
 * actions that use the same id: sending a friend request built from the signed-in user's details,
 * and sending a private letter typed into a dialog. All three network calls go through the shared
 * HTTP singleton, and their callbacks report the outcome by toast or dialog. initView must run
 * before initData because the reply handler writes into the views that initView binds.
 */
package com.sylefen.manager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.R;
import com.sylefen.manager.contact.DC_AddFriendInfo;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.EditTextDialog;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.pulltozoomview.PullToZoomScrollViewEx;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang.StringUtils;

/** 
 * 个人主页
 */
public class UserInfoActivity extends BaseActivity{
	
	private Button btnBack;
	private TextView tvAddFriend;
	private PullToZoomScrollViewEx ptzsvMain;
	
	private CircleImageView civUserHeader;
	private TextView tvUserName;
	private TextView tvLevel;
	private TextView tvUserSign;
	private TextView tvTotalScore;
	private TextView tvScore;
	private ProgressBar pbScore;
	private ImageView ivSendMessage;
	
	// 基本信息
	private TextView tvName;
	private TextView tvGender;
	private TextView tvEmail;
	private TextView tvCompany;
	private TextView tvDept;
	private TextView tvJob;
	
	/**
	 * Id of the profile being viewed, taken from the "userID" extra; it is the profile query key,
	 * the friend request's receiver and the letter's recipient.
	 */
	private String userId;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		
		// Must be set before initData runs, since initData sends it as the "userid" parameter.
		userId = getIntent().getExtras().getString("userID");
		initView();
		initData();
	}
	
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvAddFriend = (TextView) findViewById(R.id.tv_add_friend);
		// The add-friend button is hidden only when the caller passes "needADDBtn" as "no"; a
		// missing extra leaves it visible.
		tvAddFriend.setVisibility("no".equals(getIntent().getStringExtra("needADDBtn")) ? View.GONE : View.VISIBLE);
		tvAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request names the signed-in user as sender (id, name, head image) and the
				// viewed user as receiver, with type 0, an empty message and the current time in
				// milliseconds as a string.
				DC_AddFriendInfo m = new DC_AddFriendInfo();
				m.setType(0);
				m.setTime(Long.toString(TimeHelp.GetTimeMillis()));
				m.setSenderHeadimgUrl(UserInfo.getHeadUrl());
				m.setSenderId(Integer.valueOf(UserInfo.getUserId()));
				m.setSenderName(UserInfo.getName());
				m.setReceiveId(Integer.valueOf(userId));
				m.setMsgContent("");
				
				RequestParams params = new RequestParams();
				// The whole request object travels as one JSON string under the first add-friend
				// parameter name.
				params.addBodyParameter(Interface.SUBMIT_ADD_FRIEND_INFO_PARAM[0], m.toJson());
				HttpUtilsSingleton.getInstance().post("SaveDC_AddFriendInfo.action", params, 
						new RequestCallbackEx<String>() {
							@Override
							public void onFinish() {}

							@Override
							public void onYes(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								String info;
								
								// The server answers in plain text: "ok" means the request was
								// sent, "isFriend" means the two are already friends, and any
								// other reply is shown as an error.
								if (result.equals("ok")) {
									info = "请求已发送成功，等待对方答复！";
								} else if (result.equals("isFriend")) {
									info = "对方已经是你的好友，不用重复添加！";
								} else {
									info = "请求出错！";
								}
								SchoDialog dialog = new SchoDialog(UserInfoActivity.this, 1, info);
								dialog.show();
							}

							@Override
							public void onNo(HttpException error, String msg) {
								ToastUtil.show(UserInfoActivity.this, "请求出错！");
								super.onNo(error, msg);
							}
					
				});
			}
		});
		
		ptzsvMain = (PullToZoomScrollViewEx) findViewById(R.id.ptzsv_main);
		
		// The zoom header gets the full screen width in pixels and a fixed height of 177dp,
		// converted to pixels for the device density.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mScreenWidth = metrics.widthPixels;
		int mScreenHeight = DisplayUtil.dp2px(177);
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight);
		ptzsvMain.setHeaderLayoutParams(localObject);
		
		civUserHeader = (CircleImageView) findViewById(R.id.civ_user_header);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvTotalScore = (TextView) findViewById(R.id.tv_total_score);
		tvUserSign = (TextView) findViewById(R.id.tv_user_sign);
		tvScore = (TextView) findViewById(R.id.tv_score);
		pbScore = (ProgressBar) findViewById(R.id.pb_score);
		ivSendMessage = (ImageView) findViewById(R.id.iv_send_message);
		ivSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditTextDialog dlg = new EditTextDialog(UserInfoActivity.this, "写私信", "发送", "取消");
				dlg.SetOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String msg = dlg.GetMsgText();
						// An empty message sends nothing and leaves the dialog open. Otherwise the
						// dialog closes as soon as the post is queued, before the reply arrives.
						if (!msg.equals("")) {
							RequestParams params = new RequestParams();
							// Sender, recipient and text go in the order of the SEND_LETTER_PARAM
							// names.
							params.addBodyParameter(Interface.SEND_LETTER_PARAM[0], UserInfo.getUserId());
							params.addBodyParameter(Interface.SEND_LETTER_PARAM[1], userId);
							params.addBodyParameter(Interface.SEND_LETTER_PARAM[2], msg);
							HttpUtilsSingleton.getInstance().post("SaveLetter.action", params, 
									new RequestCallbackEx<String>() {
										@Override
										public void onFinish() {}

										@Override
										public void onYes(ResponseInfo<String> responseInfo) {
											if (responseInfo.result.equals("ok")) {
												ToastUtil.show(UserInfoActivity.this, "私信已发送成功！");
											} else {
												ToastUtil.show(UserInfoActivity.this, "私信发送失败！");
											}
										}

										@Override
										public void onNo(HttpException error, String msg) {
											ToastUtil.show(UserInfoActivity.this, "私信发送失败！");
											super.onNo(error, msg);
										}
								
							});
							
							dlg.dismiss();
						}
					}
				});
				
				dlg.show();
			}
		});
		
		tvName = (TextView) findViewById(R.id.tv_name_value);
		tvGender = (TextView) findViewById(R.id.tv_gender_value);
		tvEmail = (TextView) findViewById(R.id.tv_email_value);
		tvCompany = (TextView) findViewById(R.id.tv_company_value);
		tvDept = (TextView) findViewById(R.id.tv_dept_value);
		tvJob = (TextView) findViewById(R.id.tv_job_value);
	}
	
	private void initData(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("userid", userId);
		
		// The profile query is keyed by channel id and the viewed user's id. The reply is UTF-8
		// encoded and is decoded by StringUtil before it is parsed as JSON.
		HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", 
				params, new RequestCallbackEx<String>(){
					@Override
					public void onFinish() {}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						// Any failure while handling the reply is caught and shows the same toast
						// as an empty reply, for example a non-numeric "lvl" or "integral". Views
						// already filled before the failure keep their new text.
						try {
							String result = responseInfo.result;
							if (TextUtils.isEmpty(result)) {
								ToastUtil.show(UserInfoActivity.this, "获取个人信息失败");
							} else {
								JSONObject jsonObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
								tvUserName.setText(jsonObject.getString("name"));
								tvTitle.setText(jsonObject.getString("name") + "的主页");
								int level = Integer.parseInt(jsonObject.getString("lvl"));
								tvLevel.setText("lv"+ level);
								// An empty signature clears the line instead of showing the label
								// with nothing after it.
								if(StringUtils.isEmpty(jsonObject.getString("signatrue"))){
									tvUserSign.setText("");
								} else {
									tvUserSign.setText("签名：" + jsonObject.getString("signatrue"));
								}
								
								float totalScore = Float.valueOf(jsonObject.getString("integral"));   // 总积分
								float criterion = Float.valueOf(jsonObject.getString("criterion"));   // 当前等级最低积分
								float nextcriterion =  Float.valueOf(jsonObject.getString("nextcriterion"));   // 下一级积分
								// Example: integral 250, criterion 200 and nextcriterion 300 give
								// a level span of 100 and 50 points inside the level. The text
								// then reads 50.0 points with 50.0 still needed, because float
								// concatenation adds ".0".
								float currentCriterion = nextcriterion - criterion;                            // 当前等级分差
								float currentScore = totalScore - criterion;                             // 等级积分
								
								
								tvTotalScore.setText("（总积分" + totalScore + "）");
								// At level 18 only the points inside the level are shown, without
								// the amount needed for the next level.
								if(level == 18){             // 已升至18级
									tvScore.setText("当前等级积分 " + currentScore);
								} else {
									tvScore.setText("当前等级积分 " + currentScore + "，距下一级还需 " + (nextcriterion-totalScore));
								}
								// Both bar values are cast to int, so fractions are dropped. A
								// total of 250.5 with the numbers above gives a bar of 50 out of
								// 100.
								pbScore.setMax((int)currentCriterion);     // 当前等级分差
								pbScore.setProgress((int)currentScore);    // 当前等级积分
								
								tvTitle.setText(jsonObject.getString("name") + "的主页");
								// 基本信息
								tvName.setText(jsonObject.getString("name"));
								tvGender.setText(jsonObject.getString("sex"));
								tvEmail.setText(jsonObject.getString("email"));
								tvCompany.setText(jsonObject.getString("company"));
								tvDept.setText(jsonObject.getString("department"));
								tvJob.setText(jsonObject.getString("job"));
								
								// 设置用户头像
								ImageLoaderUtil.displayImage(jsonObject.getString("headurl"), civUserHeader, R.drawable.head_large);
							}
						} catch (Exception e) {
							ToastUtil.show(UserInfoActivity.this,"获取个人信息失败");
						}
					}
					@Override
					public void onNo(HttpException error, String msg) {
						ToastUtil.show(UserInfoActivity.this, "获取个人信息失败");
						super.onNo(error, msg);
					}
		});
	}
	
}
