/*
 * Shows a hub screen whose rows open the Q&A, chat, special topic, number game, exam and survey
 * screens. On creation it hides any rows named in two asset config files. It sets badges from
 * static counters in CheckNewMsg and refreshes them whenever a package-prefixed "chatNewActions"
 * broadcast arrives; the receiver is registered in onCreate and removed in onDestroy. For channel
 * "13", the exam and survey rows first check a stored verification flag and then ask the server
 * through checkCanExam. Other channels open those screens directly.
 */
package com.sylefen.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.chatNew.MainChatNewActivity;
import com.sylefen.manager.exam.ExamMainActivity;
import com.sylefen.manager.exam.SurveyMainActivity;
import com.sylefen.manager.qa.QAMainActivity;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class WeiboIndexActivity extends BaseActivity {

	private TextView newAction;
	private TextView newAction_stopic;
	private TextView newAction_ngame;
	/**
	 * Progress dialog built once in onCreate; checkCanExam's request callbacks show and dismiss
	 * it.
	 */
	private SchoProgress sp ;
	/**
	 * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_index);
		sp = SchoProgress.createDialog(this);

		// Must run after setContentView, because it looks up views in the inflated layout by
		// resolved id.
		configCircleNotDisplay();
		newAction = (TextView) findViewById(R.id.newAction);
		newAction_stopic = (TextView) findViewById(R.id.newAction_stopic);
		newAction_ngame = (TextView) findViewById(R.id.newAction_ngame);
		// Must come after the three findViewById calls above, because UpdateNewActions
		// dereferences those fields without null checks.
		UpdateNewActions();

		configCtrlNotDisplay();
		IntentFilter myIntentFilter = new IntentFilter();
		// Only broadcasts with this exact package-prefixed action reach the receiver below, which
		// just recomputes the badges.
		myIntentFilter.addAction(ConstValue.PACKAGE_NAME + ".chatNewActions");
		// Unregistered in onDestroy.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UpdateNewActions();
			}
		};
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		findViewById(R.id.ll_qa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeiboIndexActivity.this, QAMainActivity.class);
				intent.putExtra("haveBack", true);
				startActivity(intent);
			}
		});

		findViewById(R.id.ll_enterprise).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WeiboIndexActivity.this, MainChatNewActivity.class));
			}
		});

		findViewById(R.id.ll_topic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WeiboIndexActivity.this, SpecialTopicActivity.class));
			}
		});

		findViewById(R.id.ll_guess_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WeiboIndexActivity.this, NumGameActivity.class));
			}
		});
		
		findViewById(R.id.ll_exam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConstValue.CHANNEL_ID.equals("13")) {
					// A value of 0, which is also the default when nothing is stored, leads to the
					// join dialog instead of a server check.
					int verification = SchoSet.get(WeiboIndexActivity.this, "verification", 0);
					if (verification == 0) {
						showJoinDialog();
					} else {
						// Type 0 makes checkCanExam open the exam screen; the survey row below
						// passes 1.
						checkCanExam(0);
					}

				} else {
					startActivity(new Intent(WeiboIndexActivity.this, ExamMainActivity.class));
				}
			}
		});
		
		findViewById(R.id.ll_survey).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConstValue.CHANNEL_ID.equals("13")) {
					int verification = SchoSet.get(WeiboIndexActivity.this, "verification", 0);
					if (verification == 0) {
						showJoinDialog();
					} else {
						checkCanExam(1);
					}

				} else {
					startActivity(new Intent(WeiboIndexActivity.this, SurveyMainActivity.class));
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}


	/**
	 * Posts the user id and channel id to "exam/canUseExam". If the JSON "flag" is true, type 0
	 * opens ExamMainActivity and any other type opens SurveyMainActivity. A false flag shows the
	 * server's "msg" in a SchoDialog. A request failure, an empty body, or a missing or unparsable
	 * field each show the same no-permission toast.
	 */
	private void checkCanExam(final int type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getUserId());
		params.addBodyParameter("channelId", ConstValue.CHANNEL_ID);
		HttpUtilsSingleton.getInstance().post(UrlUtil.preNewUrl("exam/canUseExam"), params, new RequestCallbackEx<String>() {
			@Override
			public void onStart() {
				super.onStart();
				sp.setMessage("验证中...");
				sp.show();
			}

			@Override
			public void onFinish() {
				// Dismisses the dialog that onStart showed, whether the request succeeded or
				// failed.
				sp.dismiss();
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				ToastUtil.show(WeiboIndexActivity.this, "验证失败，没有权限使用此功能");
			}

			@Override
			public void onYes(ResponseInfo<String> data) {
				try {
					String result = data.result;
					if (!TextUtils.isEmpty(result)) {

						// The body is decoded before parsing, because JSONObject works on the
						// decoded text.
						result = StringUtil.decodeUtf8(result);
						JSONObject jsonObject = new JSONObject(result);
						// getBoolean throws if "flag" is absent or not boolean; the catch below
						// turns that into the failure toast.
						boolean isSuccess = jsonObject.getBoolean("flag");
						if (isSuccess) {
							if (type == 0) {
								startActivity(new Intent(WeiboIndexActivity.this, ExamMainActivity.class));
							} else {
								startActivity(new Intent(WeiboIndexActivity.this, SurveyMainActivity.class));
							}
							
						} else {
							new SchoDialog(WeiboIndexActivity.this, 1, jsonObject.getString("msg")).show();
						}
					} else {
						ToastUtil.show(WeiboIndexActivity.this, "验证失败，没有权限使用此功能");
					}

				} catch (Exception e) {
					ToastUtil.show(WeiboIndexActivity.this, "验证失败，没有权限使用此功能");
				}
			}
		});
	}
	/**
	 * Compares each static counter with zero. The chat badge shows the count itself; for example,
	 * newQYHCMsgs of 3 shows "3". The topic and game badges show the literal "new" instead of a
	 * number. A count of 0 or below hides the badge with GONE, so it takes no space.
	 */
	private void UpdateNewActions() {
		if (CheckNewMsg.newQYHCMsgs > 0) {
			newAction.setText(Integer.toString(CheckNewMsg.newQYHCMsgs));
			newAction.setVisibility(View.VISIBLE);
		} else {
			newAction.setVisibility(View.GONE);
		}

		if (CheckNewMsg.newSpecial_Topic > 0) {
			newAction_stopic.setText("new");
			newAction_stopic.setVisibility(View.VISIBLE);
		} else {
			newAction_stopic.setVisibility(View.GONE);
		}

		if (CheckNewMsg.newNum_Game > 0) {
			newAction_ngame.setText("new");
			newAction_ngame.setVisibility(View.VISIBLE);
		} else {
			newAction_ngame.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据控件id名称来控制控件的显示/隐藏
	 */
	@SuppressWarnings("deprecation")
	private void configCircleNotDisplay() {
		// Reads the "circle_not_display" asset as a JSON array of objects, each with a "ctrlId"
		// view name, and hides each matching view. Any exception, such as a missing asset, bad
		// JSON or a missing key, is swallowed, and views hidden before the failure stay hidden.
		try {
			// 读取文件
			String cfg = CommonUtils.getFromAssets(getApplicationContext(), "circle_not_display");
			Resources res = getResources();
			String pn = getPackageName();
			JSONArray cfgArray = new JSONArray(cfg);
			// 循环
			for (int i = 0; i < cfgArray.length(); i++) {
				String ctrlId = cfgArray.getJSONObject(i).getString("ctrlId");
				// getIdentifier returns 0 when no id resource has this name, so unknown names are
				// skipped.
				int id = res.getIdentifier(ctrlId, "id", pn);
				if (id != 0) {
					View view = findViewById(id);
					// A valid id may still be absent from this layout, so a null view is skipped.
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 根据控件id名称来控制控件的显示/隐藏
	 */
	private void configCtrlNotDisplay() {
		// Follows the same steps as configCircleNotDisplay, but reads the "weibo_no_display" asset
		// and parses it with fastjson. Any exception stops the loop silently.
		try {
			// 读取文件
			String cfg = CommonUtils.getFromAssets(getApplicationContext(), "weibo_no_display");
			Resources res = getResources();
			String pn = getPackageName();
			com.alibaba.fastjson.JSONArray cfgArray = com.alibaba.fastjson.JSONArray.parseArray(cfg);
			// 循环
			for (int i = 0; i < cfgArray.size(); i++) {
				String ctrlId = cfgArray.getJSONObject(i).getString("ctrlId");
				int id = res.getIdentifier(ctrlId, "id", pn);
				if (id != 0) {
					View view = findViewById(id);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {

		}
	}
}
