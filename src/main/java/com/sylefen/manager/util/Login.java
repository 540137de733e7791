/*
 * Logs a user in against the server and, on success, stores session data through SchoSet and opens
 * the next screen. login() reads the more_channel asset, resets the stored channel tokens, shows
 * the progress dialog and posts the login form on a worker thread. The URL-decoded reply comes
 * back through handler, which parses it, saves any channel tokens and then shows an error dialog
 * or takes a success path. On the single-channel path a second request, QueryPersonalInfo_1, fills
 * in the profile before TabManager starts; startStudy runs that same second step from a token the
 * caller supplies. The context must be an Activity, because the success paths cast it in order to
 * finish it.
 */
package com.sylefen.manager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.cfg.ChannelModule;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.TabManager;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.SchoProgress;
import com.sylefen.module.task.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 登录
 * 带验证码和不带验证码登录时调用这里的接口
 */
public class Login {

	private String username;
	private String password;
	private String checkNum;

	private Context context;
	private SchoProgress sp;
	/**
	 * Target activity for a multi-channel login that returns several channels; it stays null if
	 * the choose_jump asset can't be read or names no loadable class.
	 */
	private Class jumpClz;
	/**
	 * Chooses both the login action and the success branch; it is false unless the more_channel
	 * asset says otherwise.
	 */
	private boolean isMoreChannel = false;
	/**
	 * Set to true only when the reply's arrays holds exactly one entry, and never set back to
	 * false on this instance.
	 */
	private boolean OneChannel = false;
	private ChannelModule channelModule;
	private List<ChannelModule> channelList;
	/**
	 * The channelid values from the reply are compared with these strings to pick the SchoSet key
	 * each token is stored under.
	 */
	private final String jlhChannelId = "2";
	private final String xsbChannelId = "1";
	private final String wdtChannelId = "14";
	private final String ggsjChannelId = "8";
	private final String zctChannelId = "4"; // 政策通

	/**
	 * 初始化登录的数据
	 * 
	 * @param context Context
	 * @param username 用户名
	 * @param password 密码
	 * @param checkNum 验证码
	 */
	public Login(Context context, String username, String password, String checkNum) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.checkNum = checkNum;
		// One progress dialog is shared by login() and every reply branch; each branch that ends
		// the flow dismisses it.
		sp = SchoProgress.createDialog(context);
	}

	/**
	 * 从配置文件读取登录后跳转的类
	 */
	private void ChooseJump() {
		try {
			// Any failure is swallowed, so jumpClz keeps its previous value, which is null on a
			// new instance.
			String cfgStr = CommonUtils.getFromAssets(context, "choose_jump");
			jumpClz = Class.forName(JSON.parseObject(cfgStr).getString("className"));
		} catch (Exception e) {
		}
	}

	/**
	 * 从配置文件读取是否为多渠道登录
	 */
	private void MorechannelJump() {
		try {
			// On a missing asset or a missing key the flag keeps its previous value, false by
			// default.
			String cfgStr = CommonUtils.getFromAssets(context, "more_channel");
			JSONObject jsonObject = new JSONObject(cfgStr);
			isMoreChannel = jsonObject.getBoolean("isMoreChannel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this Login, so the
	 * worker thread's reply is handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

				try {
					String result = "error";
					String errorStr = "";
					String matchCode ="";
					int userId = 0;
					JSONObject jsonResult = null;
					try {
						// If the reply isn't JSON, the catch below treats the raw text as the
						// result and jsonResult stays null.
						jsonResult = new JSONObject((String) msg.obj);
						if (jsonResult.has("logintyle")) {
							result = jsonResult.getString("logintyle");
						}
						// An empty userid string is skipped, so userId stays 0 and the login can't
						// take the success branch.
						if (jsonResult.has("userid") && !((String) jsonResult.get("userid")).equals("")) {
							userId = jsonResult.getInt("userid");
						}
						if (jsonResult.has("errorstr")) {
							errorStr = (String) jsonResult.get("errorstr");
						}
						if (jsonResult.has("matchcode")) {
							matchCode = jsonResult.getString("matchcode");
						}
						// A channel list counts as success whatever logintyle said, and it loads
						// jumpClz for the multi-channel jump.
						if (jsonResult.has("arrays")) {
							ChooseJump();
							result = "ok";
							String channelid;
							String token;
							channelList = new ArrayList<ChannelModule>();
							JSONArray jsonArray = jsonResult.getJSONArray("arrays");
							// With exactly one channel, that channel becomes the global CHANNEL_ID
							// and its token, parsed as a long, is stored as encode.
							if (jsonArray.length() == 1) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(0);
								ConstValue.CHANNEL_ID = jsonObject2.getString("channelid");
								String token_key = jsonObject2.getString("token");
								SchoSet.set(context, "encode", Long.parseLong(token_key));
								OneChannel = true;
							}
							// Entries lacking channelid or token are skipped; ids that match none
							// of the constants store nothing.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								if (jsonObject2.has("channelid") && jsonObject2.has("token")) {
									channelid = jsonObject2.getString("channelid");
									token = jsonObject2.getString("token");
									if (channelid.equals(jlhChannelId)) {
										SchoSet.set(context, "jlh_token", token);
									}
									if (channelid.equals(xsbChannelId)) {
										SchoSet.set(context, "xsb_token", token);
									}
									if (channelid.equals(ggsjChannelId)) {
										SchoSet.set(context, "ggsj_token", token);
									}
									if (channelid.equals(wdtChannelId)) {
										SchoSet.set(context, "wdt_token", token);
									}
									if (channelid.equals(zctChannelId)) {
										SchoSet.set(context, "zct_token", token);
									}
								}
							}
						}
					} catch (JSONException e) {
						// A non-JSON reply such as "connection interruption" falls through to the
						// string checks below.
						result = (String) msg.obj;
					}
					if (result.equals("error")) {
						sp.dismiss();
						// -99 is kept when errortype is absent, which sends the error to the
						// plain-dialog branch.
						int errorType = -99;
						try {
							errorType = jsonResult.getInt("errortype");
						} catch (JSONException e) {

						}

						// For errortype 0 the server's text is shown with an OK button that closes
						// the dialog.
						if (errorType == 0) {
							SchoDialog dialog = new SchoDialog(context, errorStr);
							dialog.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							if (errorStr != null && errorStr.trim().length() > 0) {
								new SchoDialog(context, errorStr).show();
							} else {
								new SchoDialog(context, "登录失败，请重新尝试").show();
							}
						}
					} else if (result.equals("ok") && userId > 0) {
						// Reached only when result is "ok" and userId > 0; "ok" with userId 0 ends
						// in the last else with errorStr.
						if (!isMoreChannel) {
							SchoSet.set(context, "username", username);
							SchoSet.set(context, "matchcode", matchCode);
							// matchcode and CHANNEL_ID must be numeric text here, otherwise
							// parseInt throws and the outer catch shows the failure dialog.
							SchoSet.set(context, "encode", encode(userId, Integer.parseInt(ConstValue.CHANNEL_ID), Integer.parseInt(matchCode)));
							SchoSet.set(context, "userID", Integer.toString(userId));

							RequestParams params = new RequestParams();
							params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
							params.addBodyParameter("userid", Integer.toString(userId));
							// The progress dialog stays up until this request finishes; onFinish
							// dismisses it whether the request succeeds or fails.
							HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", params,
									new RequestCallbackEx<String>() {
										@Override
										public void onFinish() {
											sp.dismiss();
										}

										@Override
										public void onYes(ResponseInfo<String> responseInfo) {
											try {
												String result = responseInfo.result;
												if (TextUtils.isEmpty(result)) {
													AppUtil.clearPersonalInfo(context);
													new SchoDialog(context, "登录失败，请重新尝试").show();
												} else {
													// getString throws if any profile key is missing,
													// which clears the personal info and shows the
													// failure dialog.
													result = StringUtil.decodeUtf8(result);
													JSONObject jsonObject = new JSONObject(result);
													SchoSet.set(context, "name", jsonObject.getString("name"));
													SchoSet.set(context, "sex", jsonObject.getString("sex"));
													SchoSet.set(context, "job", jsonObject.getString("job"));
													SchoSet.set(context, "company",
															jsonObject.getString("company"));
													SchoSet.set(context, "department",
															jsonObject.getString("department"));
													SchoSet.set(context, "headurl",
															jsonObject.getString("headurl"));
													SchoSet.set(context, "email", jsonObject.getString("email"));
													SchoSet.set(context, "companyID",
															jsonObject.getString("companyid"));
													SchoSet.set(context, "userid", jsonObject.getString("userid"));
													SchoSet.set(context, "matchcode", jsonObject.getString("matchcode"));
													SchoSet.set(context, "signatrue", jsonObject.getString("signatrue"));
													
													UserInfo.clearUserInfo();
													Intent finishGuideIntent = new Intent();
													// The broadcast asks other screens listening for
													// finishActivity to close before TabManager opens.
													finishGuideIntent.setAction(ConstValue.PACKAGE_NAME + ".finishActivity");
													context.sendBroadcast(finishGuideIntent);
													Intent intent1 = new Intent(context, TabManager.class);
													context.startActivity(intent1);
													((Activity) context).finish();
												}
											} catch (Exception e) {
												AppUtil.clearPersonalInfo(context);
												new SchoDialog(context, "登录失败，请重新尝试").show();
											}
										}

										@Override
										public void onNo(HttpException error, String msg) {
											AppUtil.clearPersonalInfo(context);
											new SchoDialog(context, "登录失败，请重新尝试").show();
											super.onNo(error, msg);
										}

									});
						}else {
							// One channel: the stored channel id and fixed company id are enough,
							// so no profile request is made.
							if (OneChannel) {
								SchoSet.set(context, "username", username);
								SchoSet.set(context, "userID", Integer.toString(userId));
								SchoSet.set(context, "channelId",ConstValue.CHANNEL_ID);
								SchoSet.set(context, "companyID", ConstValue.COMPANYID_STATIC);
								Intent intent = new Intent(context,TabManager.class);
								context.startActivity(intent);
							}else {
								sp.dismiss();
								SchoSet.set(context, "username", username);
								SchoSet.set(context, "userID", Integer.toString(userId));
								Intent finishGuideIntent = new Intent();
								finishGuideIntent.setAction(ConstValue.PACKAGE_NAME + ".finishActivity");
								context.sendBroadcast(finishGuideIntent);
								// Several channels: the user id is passed as text to the class
								// named in choose_jump.
								Intent intent = new Intent(context, jumpClz);
								Bundle bundle = new Bundle();
								intent.putExtras(bundle);
								intent.putExtra("userId", Integer.toString(userId));
								context.startActivity(intent);
								((Activity)context).finish();
							}
						}
						
						
					} else if (result.equals("connection interruption")) {
						// Matches only a raw non-JSON reply with exactly this text.
						sp.dismiss();
						new SchoDialog(context, "当前网络连接不稳定...请稍后重试").show();
					} else {
						// Also handles a null service result: "未知错误！" isn't JSON, so errorStr is
						// still empty here.
						sp.dismiss();
						new SchoDialog(context, errorStr).show();
					}
				} catch (Exception e) {
					sp.dismiss();
					new SchoDialog(context, "登录失败，请重新尝试").show();
				}
		}

		private String parseLong(int token_key) {
			return null;
		}
	};

	/*
	 * 登录逻辑(从后台返回的数据里读取matchcode数据，登录成功跳转到首页) 带验证码和不带验证码登录时调用这里的接口
	 */
	public void login() {
		// The config must be read before the request, since it decides the action name and the
		// extra channel field.
		MorechannelJump();
		// Each token is reset to "0" so a token from an earlier session survives only if this
		// reply resends it.
		SchoSet.set(context, "jlh_token", "0");
		SchoSet.set(context, "xsb_token", "0");
		SchoSet.set(context, "ggsj_token", "0");
		SchoSet.set(context, "wdt_token", "0");
		SchoSet.set(context, "zct_token", "0");
		
		sp.show();

		// The network call runs off the calling thread; the result returns through handler.
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("user.username", username));
				// 判断是否带验证码登录
				if (StringUtils.isEmpty(password)) {
					// An empty password means a code login, which sends the user's checkNum with
					// the nopassword flag.
					list.add(new BasicNameValuePair("nopassword", "yes"));
					list.add(new BasicNameValuePair("checkNum", checkNum));
				} else {
					// The password is sent only as a value derived from both username and
					// password.
					String realPassword = MD5.getMD5password(username, password);
					list.add(new BasicNameValuePair("user.password", realPassword));
					list.add(new BasicNameValuePair("checkNum", "8888"));
				}

				String action = "LoginCheckNum.action";
				// A multi-channel login uses another action and asks for channel 0, and the reply
				// lists the user's channels in arrays.
				if (isMoreChannel) {
					action = "Login_2.action";
					list.add(new BasicNameValuePair("user.channelid", "0"));
				}
				// 通过发送service返回数据
				String result = SendService.receiveData(context, action, list);
				String content = null;
				// A null result becomes a fixed message instead of going through decoding.
				if (result == null) {
					content = "未知错误！";
				} else {
					try {
						content = URLDecoder.decode(result, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// 传递返回的数据
				Message msg = new Message();
				// If decoding fails, content stays null and the handler's outer catch shows the
				// failure dialog.
				msg.obj = content;
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Packs userid, channelid and matchcode into one long by interleaving their bits, each source
	 * read from its lowest bit upward. Example: userid=1, channelid=0, matchcode=1 gives f=1; the
	 * first pass leaves result=0b11, the other 31 passes only shift it to 0xC000000000000000, and
	 * the half swap returns 0x00000000C0000000.
	 */
	public static long encode(int userid,int channelid,int matchcode) {
		long result = 0;
		// channelid fills bits 24–31, so only its low 8 bits survive; a matchcode wider than 24
		// bits overlaps it through the OR.
		int f = channelid << 24 | matchcode; 
		// Each of the 32 passes appends a userid bit and then an f bit, so every bit of both ints
		// is used, including sign bits.
		for(int i=0; i<32; i++){
			result = result << 1 | userid&1 ;
			userid = userid >> 1;
			result = result << 1 | f&1 ;
			f = f >> 1;
		}
		// Swaps the two 32-bit halves; the unsigned shift keeps sign bits from leaking into the
		// high half.
		result = result << 32 | result >>> 32;
		return result;
	}

    /**
     * Finishes a login from an already known user id, match code and numeric token, reusing the
     * profile request of the single-channel path and using the given progress dialog.
     */
    public static void startStudy(Context context, SchoProgress sp, String userId, int matchCode, String token) {
    	SchoSet.set(context, "matchcode", matchCode);
		SchoSet.set(context, "encode", Long.parseLong(token));
		SchoSet.set(context, "userID", userId);

		RequestParams params = new RequestParams();
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("userid", userId);
		HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", params,
				new RequestCallbackEx<String>() {
					@Override
					public void onStart() {
						super.onStart();
						sp.setMessage("登录中...");
						sp.show();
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
								AppUtil.clearPersonalInfo(context);
								new SchoDialog(context, "登录失败，请重新尝试").show();
							} else {
								result = StringUtil.decodeUtf8(result);
								JSONObject jsonObject = new JSONObject(result);
								// optString and optInt give empty text or 0 for missing keys, so
								// an incomplete profile doesn't fail this login.
								SchoSet.set(context, "username", jsonObject.optString("phone"));
								SchoSet.set(context, "name", jsonObject.optString("name"));
								SchoSet.set(context, "sex", jsonObject.optString("sex"));
								SchoSet.set(context, "job", jsonObject.optString("job"));
								SchoSet.set(context, "company", jsonObject.optString("company"));
								SchoSet.set(context, "department", jsonObject.optString("department"));
								SchoSet.set(context, "headurl", jsonObject.optString("headurl"));
								SchoSet.set(context, "email", jsonObject.optString("email"));
								SchoSet.set(context, "companyID", jsonObject.optString("companyid"));
								SchoSet.set(context, "userid", jsonObject.optString("userid"));
								SchoSet.set(context, "matchcode", jsonObject.optString("matchcode"));
								SchoSet.set(context, "signatrue", jsonObject.optString("signatrue"));
								SchoSet.set(context, "verification", jsonObject.optInt("verification"));
								UserInfo.clearUserInfo();
								Intent finishGuideIntent = new Intent();
								finishGuideIntent.setAction(ConstValue.PACKAGE_NAME + ".finishActivity");
								context.sendBroadcast(finishGuideIntent);
								Intent intent1 = new Intent(context, TabManager.class);
								context.startActivity(intent1);
								((Activity) context).finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtil.clearPersonalInfo(context);
							new SchoDialog(context, "登录失败，请重新尝试").show();
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						AppUtil.clearPersonalInfo(context);
						new SchoDialog(context, "登录失败，请重新尝试").show();
						super.onNo(error, msg);
					}

				});
	}

}
