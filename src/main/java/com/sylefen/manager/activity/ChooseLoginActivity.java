/*
 * A channel chooser screen that shows one entry for each channel that has a usable stored token.
 * Tapping an entry makes that channel current, then loads the user's profile for it and opens
 * TabManager. onCreate hides every entry and label first, then initView reveals the entries that
 * have tokens, and then configCircleNotDisplay hides whatever the bundled asset lists. Because the
 * asset step runs last, it overrides the token step. The global ConstValue.CHANNEL_ID is shared
 * with the rest of the app. It is written on each tap, and onResume reads it to show the label of
 * the current channel.
 */
package com.sylefen.manager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.cfg.ChannelModule;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseLoginActivity extends Activity {
	private String token;
	private String userId;
	private String username;
	private File imgFile;

	private View manager_view;
	private View recruit_view;
	private View market_view;
	private View xmanager_view;
	private View wdt_view;
	private SharedPreferences sharedPreferences;
	/**
	 * These channel ids are used as keys for ChannelModule.getToken and as the values written to
	 * ConstValue.CHANNEL_ID. Each one is paired with one entry view and one label view (v1 to v5).
	 */
	private final String MANAGER_CHANNEL_ID = "2";
	private final String MARKETING_CHANNEL_ID = "1";
	private final String BRANCH_CHANNEL_ID = "14";
	private final String GAOGUAN_CHANNEL_ID = "8";
	private final String XINBING_CHANNEL_ID = "4";
	private Context context;
	private TextView manager_tx, recruit_tx, xmanager_tx, market_tx, wdt_tx;
	private SchoProgress sp;
	private List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
	private List<String> channel_ids;

	/**
	 * Hides all five labels and then shows only the one whose channel id equals the current
	 * ConstValue.CHANNEL_ID. If the value matches none of the ids, no label is shown. The click
	 * handler repeats this same logic right after a tap.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		manager_tx.setVisibility(View.GONE);
		recruit_tx.setVisibility(View.GONE);
		xmanager_tx.setVisibility(View.GONE);
		market_tx.setVisibility(View.GONE);
		wdt_tx.setVisibility(View.GONE);
		if (ConstValue.CHANNEL_ID.equals(MANAGER_CHANNEL_ID)) {
			manager_tx.setVisibility(View.VISIBLE);
		}
		if (ConstValue.CHANNEL_ID.equals(MARKETING_CHANNEL_ID)) {
			market_tx.setVisibility(View.VISIBLE);
		}
		if (ConstValue.CHANNEL_ID.equals(GAOGUAN_CHANNEL_ID)) {
			xmanager_tx.setVisibility(View.VISIBLE);
		}
		if (ConstValue.CHANNEL_ID.equals(XINBING_CHANNEL_ID)) {
			recruit_tx.setVisibility(View.VISIBLE);
		}
		if (ConstValue.CHANNEL_ID.equals(BRANCH_CHANNEL_ID)) {
			wdt_tx.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooselogin);
		context = this;
		sp = SchoProgress.createDialog(context);
		manager_tx = (TextView) findViewById(R.id.v1);
		recruit_tx = (TextView) findViewById(R.id.v2);
		xmanager_tx = (TextView) findViewById(R.id.v3);
		market_tx = (TextView) findViewById(R.id.v4);
		wdt_tx = (TextView) findViewById(R.id.v5);
		// The labels start hidden, and onResume makes the correct one visible again before the
		// screen is shown.
		manager_tx.setVisibility(View.GONE);
		recruit_tx.setVisibility(View.GONE);
		xmanager_tx.setVisibility(View.GONE);
		market_tx.setVisibility(View.GONE);
		wdt_tx.setVisibility(View.GONE);
		manager_view = findViewById(R.id.manager_view);
		recruit_view = findViewById(R.id.recruit_view);
		xmanager_view = findViewById(R.id.xmanager_view);
		market_view = findViewById(R.id.market_view);
		wdt_view = findViewById(R.id.wdt_view);

		// The entries start hidden so that only channels with a token become visible in initView.
		manager_view.setVisibility(View.GONE);
		recruit_view.setVisibility(View.GONE);
		xmanager_view.setVisibility(View.GONE);
		market_view.setVisibility(View.GONE);
		wdt_view.setVisibility(View.GONE);

		// Order matters here. initView makes entries visible, and configCircleNotDisplay must run
		// after it, or its hiding would be undone.
		initView();
		configCircleNotDisplay();
		chooseChanelid();
	}

	private void chooseChanelid() {
	}

	/**
	 * 根据配置隐藏不需要显示的控件
	 */
	private void configCircleNotDisplay() {
		// Reads a JSON array from the "channel_not_display" asset. Each object in it names a view
		// id resource in its "ctrlId" field, and that view is hidden.
		try {
			String cfg = CommonUtils.getFromAssets(ChooseLoginActivity.this, "channel_not_display");
			Resources res = getResources();
			String packageName = getPackageName();

			JSONArray cfgArray = new JSONArray(cfg);
			for (int i = 0; i < cfgArray.length(); i++) {
				String ctrlId = cfgArray.getJSONObject(i).getString("ctrlId");
				// getIdentifier returns 0 for a name that has no matching id in this package, so
				// unknown names are skipped.
				int id = res.getIdentifier(ctrlId, "id", packageName);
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

	/**
	 * For each channel, stores the channel id and token on the entry view as tags. The click
	 * listener reads them back from those tags, so the tags must be set before gotoTabMain runs.
	 */
	private void initView() {
		String jlh_token = ChannelModule.getToken(MANAGER_CHANNEL_ID);
		manager_view.setTag(R.id.channelid_key, MANAGER_CHANNEL_ID);
		manager_view.setTag(R.id.token_key, jlh_token);
		// A null token or the string "0" means no usable token, so the entry stays hidden and is
		// never given a click listener.
		if (jlh_token != null && !jlh_token.equals("0")) {
			manager_view.setVisibility(View.VISIBLE);
			gotoTabMain(manager_view);
		}
		String xsb_token = ChannelModule.getToken(MARKETING_CHANNEL_ID);
		market_view.setTag(R.id.channelid_key, MARKETING_CHANNEL_ID);
		market_view.setTag(R.id.token_key, xsb_token);
		if (xsb_token != null && !xsb_token.equals("0")) {
			market_view.setVisibility(View.VISIBLE);
			gotoTabMain(market_view);
		}
		String zct_token = ChannelModule.getToken(XINBING_CHANNEL_ID);
		recruit_view.setTag(R.id.channelid_key, XINBING_CHANNEL_ID);
		recruit_view.setTag(R.id.token_key, zct_token);
		if (zct_token != null && !zct_token.equals("0")) {
			recruit_view.setVisibility(View.VISIBLE);
			gotoTabMain(recruit_view);
		}
		String ggsj_token = ChannelModule.getToken(GAOGUAN_CHANNEL_ID);
		xmanager_view.setTag(R.id.channelid_key, GAOGUAN_CHANNEL_ID);
		xmanager_view.setTag(R.id.token_key, ggsj_token);
		if (ggsj_token != null && !ggsj_token.equals("0")) {
			xmanager_view.setVisibility(View.VISIBLE);
			gotoTabMain(xmanager_view);
		}
		String wdt_token = ChannelModule.getToken(BRANCH_CHANNEL_ID);
		wdt_view.setTag(R.id.channelid_key, BRANCH_CHANNEL_ID);
		wdt_view.setTag(R.id.token_key, wdt_token);
		if (wdt_token != null && !wdt_token.equals("0")) {
			wdt_view.setVisibility(View.VISIBLE);
			gotoTabMain(wdt_view);
		}
	}

	/**
	 * Attaches the listener that switches to the channel stored in the view's tags and then starts
	 * the profile request.
	 */
	public void gotoTabMain(final View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vv) {
				sp.show();
				// The channel must be set before queryPresonal runs, because the request body
				// reads ConstValue.CHANNEL_ID.
				ConstValue.CHANNEL_ID = (String) v.getTag(R.id.channelid_key);
				// The token tag must be a decimal number string. Long.parseLong throws if it is
				// not, and then the progress dialog shown above is never dismissed by a request.
				SchoSet.set(context, "encode", Long.parseLong((String) v.getTag(R.id.token_key)));
				UserInfo.clearUserInfo();
				queryPresonal();
				manager_tx.setVisibility(View.GONE);
				recruit_tx.setVisibility(View.GONE);
				xmanager_tx.setVisibility(View.GONE);
				market_tx.setVisibility(View.GONE);
				wdt_tx.setVisibility(View.GONE);
				if (ConstValue.CHANNEL_ID.equals(MANAGER_CHANNEL_ID)) {
					manager_tx.setVisibility(View.VISIBLE);
				}
				if (ConstValue.CHANNEL_ID.equals(MARKETING_CHANNEL_ID)) {
					market_tx.setVisibility(View.VISIBLE);
				}
				if (ConstValue.CHANNEL_ID.equals(GAOGUAN_CHANNEL_ID)) {
					xmanager_tx.setVisibility(View.VISIBLE);
				}
				if (ConstValue.CHANNEL_ID.equals(XINBING_CHANNEL_ID)) {
					recruit_tx.setVisibility(View.VISIBLE);
				}
				if (ConstValue.CHANNEL_ID.equals(BRANCH_CHANNEL_ID)) {
					wdt_tx.setVisibility(View.VISIBLE);
				}
			}

			// Posts the channel id and user id to QueryPersonalInfo_1. On success it copies the
			// profile fields into SchoSet and opens TabManager. Every failure path shows the same
			// retry dialog.
			private void queryPresonal() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
				params.addBodyParameter("userid", UserInfo.getUserId());

				HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", params, new RequestCallbackEx<String>() {

					@Override
					public void onFinish() {
						sp.dismiss();
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							// An empty reply body is treated as a failed login and does not open
							// TabManager.
							if (TextUtils.isEmpty(result)) {
								new SchoDialog(context, "登录失败，请重新尝试").show();
							} else {
								result = StringUtil.decodeUtf8(result);
								JSONObject jsonObject = new JSONObject(result);
								// 保存个人信息到本地
								SchoSet.set(context, "name", jsonObject.getString("name"));
								SchoSet.set(context, "sex", jsonObject.getString("sex"));
								SchoSet.set(context, "job", jsonObject.getString("job"));
								SchoSet.set(context, "company", jsonObject.getString("company"));
								SchoSet.set(context, "department", jsonObject.getString("department"));
								SchoSet.set(context, "headurl", jsonObject.getString("headurl"));
								SchoSet.set(context, "email", jsonObject.getString("email"));
								SchoSet.set(context, "companyID", jsonObject.getString("companyid"));
								SchoSet.set(context, "userid", jsonObject.getString("userid"));
								SchoSet.set(context, "matchcode", jsonObject.getString("matchcode"));
								SchoSet.set(context, "signatrue", jsonObject.getString("signatrue"));
								Intent intent = new Intent(context, TabManager.class);
								// FLAG_ACTIVITY_NEW_TASK is added to the intent here. This chooser
								// does not finish, so it stays under TabManager.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} catch (Exception e) {
							new SchoDialog(context, "登录失败，请重新尝试").show();
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						// A transport error shows the same dialog as a bad reply. The progress
						// dialog is still hidden, because onFinish dismisses it.
						new SchoDialog(context, "登录失败，请重新尝试").show();
						super.onNo(error, msg);
					}

				});
			}
		});
	}

	/**
	 * A first back press, with no key repeat, opens the home screen instead of finishing, so this
	 * chooser stays in the back stack. The method returns true for every key, so no key event
	 * reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return true;
	}

}
