/*
 * Builds the user center screen: a pull-to-zoom header with the avatar, name, level, signature and
 * score progress, then a set of rows that each open another activity. onCreate wires up the views
 * and click handlers, registers a broadcast receiver, and then applies two asset-driven lists that
 * hide and then re-show controls by resource id name. Every onResume posts a QueryPersonalInfo_1
 * request and, on success, fills the widgets and writes the returned profile fields into SchoSet
 * storage. The receiver re-runs that request or refreshes the unread-letter dot when matching
 * broadcasts arrive while the activity exists.
 */
package com.sylefen.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.contact.ContactActivity;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.DisplayUtil;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.manager.view.pulltozoomview.PullToZoomScrollViewEx;
import com.sylefen.module.task.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang.StringUtils;

/**
 * All UI updates happen on views looked up once in initView, so initView must run before initData,
 * refreshNewAlert or either visibility config method touches any field.
 */
public class UserCenterActivity extends BaseActivity{
	//下拉缩放控件
	private PullToZoomScrollViewEx ptzsvMain;
	
	//头像
	private CircleImageView civUserHeader;
	
	//用户名
	private TextView tvUserName;
	
	//等级
	private TextView tvLevel;
	
	//总积分
	private TextView tvTotalScore;

	//用户签名
	private TextView tvUserSign;
	
	//当前积分
	private TextView tvScore;
	
	//进度条
	private ProgressBar pbScore;
	
	//私信
	private RelativeLayout rlMessage;
	
	//私信最新消息提示
	private ImageView ivMessageNew;
	
	//个人主页
	private LinearLayout llHistory;
	
	//个人主页-浏览条数
	private TextView tvHistoryCount;

	//个人主页-收藏
	private LinearLayout llFav;
	
	//个人主页-收藏条数
	private TextView tvFavCount;
	
	//个人主页-我的评论
	private LinearLayout llComment;
	
	//个人主页-评论条数
	private TextView tvCommentCount;

	//个人主页-好友
	private LinearLayout llContacts;
	
	//个人主页-好友条数
	private TextView tvContactsCount;
	
	
	//课程下载
	private RelativeLayout rlDownload;
	
	//我的点券
	private RelativeLayout rlCharge;
	
	//我的加入/我的认证
	private RelativeLayout rl_add_class;
	
	//使用说明
	private RelativeLayout rl_knowledge;
	
	//修改密码
	private RelativeLayout rlChangePassword;
	
	//意见反馈
	private RelativeLayout rlFeedback;
	
	//我的通知
	private RelativeLayout rlNotice;
	
	//我的积分
	private RelativeLayout rlPoint;
	
	//关于我们
	private RelativeLayout rlAboutUs;
	
	/**
	 * Filled with a join-status label only when the channel id is "13"; on other channels its text
	 * is left as the layout set it.
	 */
	private TextView tv_add_state;

	//退出登录
	private Button btnExit;
	
	/**
	 * Created and registered in initBroadcast; onDestroy unregisters it only when it is non-null,
	 * so a failure before registration does not cause an unregister error.
	 */
	private BroadcastReceiver br;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		
		// The order matters: views first, then the receiver, then the hide list, then the show
		// list, so an id named in both asset lists ends up visible.
		initView();
		initBroadcast();
		configCtrlNotDisplay();
		configCtrlDisplay();
	}
	
	@Override
	protected void onDestroy() {
		if(br != null){
			unregisterReceiver(br);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the profile is fetched again and the unread dot
		// recomputed from the current counter each time.
		initData();
		refreshNewAlert();
		super.onResume();
	}
	
	private void initView(){
		//下拉缩放控件
		ptzsvMain = (PullToZoomScrollViewEx)findViewById(R.id.ptzsv_main);
		
		//设置下拉缩放控件的头部图片高度
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    // The zoom header is sized to the full screen width in pixels and a fixed 231dp height
	    // converted to pixels, e.g. 1080 x dp2px(231).
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    int screenWidth = displayMetrics.widthPixels;
	    int screenHeight = DisplayUtil.dp2px(231);
	    LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(screenWidth, screenHeight);
	    ptzsvMain.setHeaderLayoutParams(localObject);
	    
		//头像
		civUserHeader = (CircleImageView)findViewById(R.id.civ_user_header);
		// Tapping the avatar opens the personal info editor; returning triggers onResume and so
		// reloads the profile.
		civUserHeader.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, PersonalInfoActivity.class));
			}
		});
		
		//用户名
		tvUserName = (TextView)findViewById(R.id.tv_user_name);
		
		//等级
		tvLevel = (TextView)findViewById(R.id.tv_level);
		
		tvTotalScore = (TextView)findViewById(R.id.tv_total_score);
		
		tvUserSign = (TextView)findViewById(R.id.tv_user_sign);	
		
		tvScore = (TextView)findViewById(R.id.tv_score);
		
		pbScore = (ProgressBar)findViewById(R.id.pb_score);
		
		tv_add_state = (TextView) findViewById(R.id.tv_add_state);
		
		rlMessage = (RelativeLayout)findViewById(R.id.rl_message);
		rlMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, PrivateLetterActivity.class));
			}
		});
		
		ivMessageNew = (ImageView)findViewById(R.id.iv_message_new);;
		
		llHistory = (LinearLayout)findViewById(R.id.ll_history);
		llHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//浏览记录入口
				Intent intent = new Intent(UserCenterActivity.this, FootPrintListActivity.class);
				// The history, comment and favorites entries all open FootPrintListActivity and
				// differ only by the "title" int extra: 0 for history, 1 for comments, 2 for
				// favorites.
				intent.putExtra("title", 0);
				startActivity(intent);
			}
		});
		
		tvHistoryCount = (TextView)findViewById(R.id.tv_history_count);
		
		llFav = (LinearLayout)findViewById(R.id.ll_fav);
		llFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//收藏入口
				Intent intent = new Intent(UserCenterActivity.this, FootPrintListActivity.class);
				intent.putExtra("title", 2);
				startActivity(intent);
			}
		});
		
		tvFavCount = (TextView)findViewById(R.id.tv_fav_count);
		
		llComment = (LinearLayout)findViewById(R.id.ll_comment);
		llComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//评论列表入口
				Intent intent = new Intent(UserCenterActivity.this, FootPrintListActivity.class);
				intent.putExtra("title", 1);
				startActivity(intent);
			}
		});
		
		tvCommentCount = (TextView)findViewById(R.id.tv_coment_count);
		
		llContacts = (LinearLayout)findViewById(R.id.ll_contacts);
		llContacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//好友列表入口
				Intent intent = new Intent(UserCenterActivity.this, ContactActivity.class);
				startActivity(intent);
			}
		});
		
		tvContactsCount = (TextView)findViewById(R.id.tv_contacts_count);
		
		rlDownload = (RelativeLayout)findViewById(R.id.rl_download);
		rlDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//课程下载入口
				Intent intent = new Intent(UserCenterActivity.this, CourseDownloadMainActivity.class);
				startActivity(intent);
			}
		});
		
		rlCharge = (RelativeLayout)findViewById(R.id.rl_charge);
		rlCharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//我的点券入口
				Intent intent = new Intent(UserCenterActivity.this, VoucherCenterActivity.class);
				startActivity(intent);
			}
		});
		
		rl_add_class = (RelativeLayout)findViewById(R.id.rl_add_class);
		rl_add_class.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "user_center" extra, also valued "user_center", is passed to
				// PerfectDataActivity.
				startActivity(new Intent(UserCenterActivity.this, PerfectDataActivity.class).putExtra("user_center", "user_center"));
			}
		});
		
		rl_knowledge = (RelativeLayout)findViewById(R.id.rl_knowledge);
		rl_knowledge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, IntroduceActivity.class));
			}
		});
		
		rlChangePassword = (RelativeLayout)findViewById(R.id.rl_change_password);
		rlChangePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改密码
				Intent intent = new Intent(UserCenterActivity.this, ChangePWActivity.class);
				startActivity(intent);
			}
		});
		
		rlNotice = (RelativeLayout)findViewById(R.id.rl_notice);
		rlNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//我的通知入口
				Intent intent = new Intent(UserCenterActivity.this, SchoNoticeActivity.class);
				startActivity(intent);
			}
		});
		
		rlPoint = (RelativeLayout)findViewById(R.id.rl_point);
		rlPoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//我的积分入口
				Intent intent = new Intent(UserCenterActivity.this, IntegralIntroduceActivity.class);
				startActivity(intent);
			}
		});
		
		rlFeedback = (RelativeLayout)findViewById(R.id.rl_feedback);
		rlFeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//意见反馈入口
				Intent intent = new Intent(UserCenterActivity.this, FeedBackActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.rl_diary).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//我的日记入口
				startActivity(new Intent(UserCenterActivity.this, DiaryActivity.class));
			}
		});
		
		rlAboutUs = (RelativeLayout)findViewById(R.id.rl_about_us);
		rlAboutUs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关于我们入口
				Intent intent = new Intent(UserCenterActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		btnExit = (Button)findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout happens only after the confirmation dialog's OK button is pressed;
				// dismissing the dialog otherwise does nothing.
				SchoDialog sd = new SchoDialog(UserCenterActivity.this, "确定退出账号？");
				sd.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Stored personal info is cleared before GuideActivity starts; the intent
						// carries flag "relogin" and FLAG_ACTIVITY_CLEAR_TOP, and this activity
						// finishes itself.
						AppUtil.clearPersonalInfo(UserCenterActivity.this);
						
						Intent intent = new Intent(UserCenterActivity.this, GuideActivity.class);
						intent.putExtra("flag", "relogin");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						sd.dismiss();
					}
				});
				sd.show();
			}
		});	
	}
	
	/**
	 * Re-applies the display list, then posts channel id and user id to QueryPersonalInfo_1; all
	 * widget updates and SchoSet writes happen inside onYes.
	 */
	private void initData(){
		configCtrlDisplay();
		
		RequestParams params = new RequestParams();		
		params.addBodyParameter("channelid", ConstValue.CHANNEL_ID);
		params.addBodyParameter("userid", UserInfo.getUserId());
		
		HttpUtilsSingleton.getInstance().post("QueryPersonalInfo_1", params, new RequestCallbackEx<String>(){
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try{
					String result = responseInfo.result;
					// An empty response body gives the same failure toast as a network error and
					// leaves every widget unchanged.
					if(TextUtils.isEmpty(result)){
						ToastUtil.show(UserCenterActivity.this, "获取个人信息失败");
					}else{
						// The body is passed through StringUtil.decodeUtf8 before fastjson parses
						// it as a JSON object.
						JSONObject jsonObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
						
						if (UserCenterActivity.this.isZhide()) {
							tvUserName.setText(jsonObject.getString("name"));	
						} else {
							tvUserName.setText(jsonObject.getString("name"));
						}
						// "lvl" must be an integer string; a missing or non-numeric value throws
						// here, and the catch below shows the failure toast after the name has
						// already been set.
						int level = Integer.parseInt(jsonObject.getString("lvl"));
						tvLevel.setText("lv"+level);
						if (StringUtils.isEmpty(jsonObject.getString("signatrue"))) {
							tvUserSign.setText("");
						} else {
							tvUserSign.setText("签名："+jsonObject.getString("signatrue"));
						}
						// Score fields are read as floats, so the text shows them with a decimal
						// part, e.g. "160.0".
						float totalScore = Float.valueOf(jsonObject.getString("integral"));
						float criterion = Float.valueOf(jsonObject.getString("criterion"));
						float nextcriterion = Float.valueOf(jsonObject.getString("nextcriterion"));
						
						// The bar spans the current level only. Example: integral 160, criterion
						// 100, nextcriterion 300 gives max 200 and progress 60, and the text reads
						// "60.0" with "140.0" still needed.
						float currentCriterion = nextcriterion-criterion;
						float currentScore = totalScore - criterion;
						
						tvTotalScore.setText("（总积分"+totalScore+"）");
						
						// At level 18 only the current-level score is shown and the
						// points-to-next-level part is left out.
						if(level == 18){
							tvScore.setText("当前等级积分 "+currentScore);
						}else{
							tvScore.setText("当前等级积分 "+currentScore+"，" + "距下一级还需 "+(nextcriterion-totalScore));	
						}
						
						// Both values are truncated to int, so fractional points are dropped from
						// the bar.
						pbScore.setMax((int)currentCriterion);
						pbScore.setProgress((int)currentScore);
						
						// fastjson's getIntValue yields 0 for a missing key, so history and
						// favorites always show a number, while the comment and buddy counts are
						// hidden when their keys are absent.
						tvHistoryCount.setText(jsonObject.getIntValue("historys")+"");
						tvFavCount.setText(jsonObject.getIntValue("favorites")+"");
						if(jsonObject.containsKey("commentcount")){
							tvCommentCount.setVisibility(View.VISIBLE);
							tvCommentCount.setText(jsonObject.getIntValue("commentcount")+"");
						}else{
							tvCommentCount.setVisibility(View.GONE);
						}
						if(jsonObject.containsKey("buddycount")){
							tvContactsCount.setVisibility(View.VISIBLE);
							tvContactsCount.setText(jsonObject.getIntValue("buddycount")+"");
						}else{
							tvContactsCount.setVisibility(View.GONE);
						}
						
						//头像
						Log.v("UserHeadUrl", String.valueOf(jsonObject.getString("headurl")));
						// The head URL is stored before the image is loaded; R.drawable.head_large
						// is passed to the loader as the default image.
						SchoSet.set(UserCenterActivity.this, "headurl", jsonObject.getString("headurl"));
						ImageLoaderUtil.displayImage(jsonObject.getString("headurl"), civUserHeader, R.drawable.head_large);
						
						SchoSet.set(UserCenterActivity.this, "name", jsonObject.getString("name"));
						SchoSet.set(UserCenterActivity.this, "nickname", jsonObject.getString("nickname"));
						SchoSet.set(UserCenterActivity.this, "sex", jsonObject.getString("sex"));
						SchoSet.set(UserCenterActivity.this, "job", jsonObject.getString("job"));
						SchoSet.set(UserCenterActivity.this, "company", jsonObject.getString("company"));
						SchoSet.set(UserCenterActivity.this, "department", jsonObject.getString("department"));
						SchoSet.set(UserCenterActivity.this, "headurl", jsonObject.getString("headurl"));
						SchoSet.set(UserCenterActivity.this, "email", jsonObject.getString("email"));
						SchoSet.set(UserCenterActivity.this, "companyID", jsonObject.getString("companyid"));
						SchoSet.set(UserCenterActivity.this, "userid", jsonObject.getString("userid"));
						SchoSet.set(UserCenterActivity.this, "matchcode", jsonObject.getString("matchcode"));
						SchoSet.set(UserCenterActivity.this, "signatrue", jsonObject.getString("signatrue"));
						SchoSet.set(UserCenterActivity.this, "verification", jsonObject.getIntValue("verification"));
						SchoSet.set(UserCenterActivity.this, "classname", jsonObject.getString("classname"));
						SchoSet.set(UserCenterActivity.this, "studentnumber", jsonObject.getString("studentnumber"));
						// The verification value stored a few lines above is read back with
						// default 0; 0, 1 and 2 map to three labels, and any other value leaves
						// the label text as it was.
						if("13".equals(ConstValue.CHANNEL_ID)){
							int verification= SchoSet.get(UserCenterActivity.this, "verification", 0);
							if(verification == 0){
								tv_add_state.setText("未加入");
							}else if(1 == verification){
								tv_add_state.setText("已加入");
							}else if(2 == verification){
								tv_add_state.setText("待审核");
							}
						}
						// Called after all profile fields are written to SchoSet;
						// UserInfo.getUserId is read earlier, when the request is built.
						UserInfo.clearUserInfo();
					}
				}catch(Exception e){
					// Any exception while parsing or applying the response ends processing at that
					// point; updates already made stay on screen.
					ToastUtil.show(UserCenterActivity.this, "获取个人信息失败");
				}
			}
			
			@Override
			public void onNo(HttpException error, String msg) {
				// The parent onNo still runs after the toast.
				ToastUtil.show(UserCenterActivity.this, "获取个人信息失败");
				
				super.onNo(error, msg);
			}
		});
	}
	
	/**
	 * Four actions are registered, but only updatePersonalInfo (reload profile) and
	 * privateLetterActions (refresh unread dot) are acted on; studyCommentActions and
	 * addFriendInfoNum arrive and are ignored.
	 */
	private void initBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConstValue.PACKAGE_NAME + ".studyCommentActions");
		intentFilter.addAction(ConstValue.PACKAGE_NAME + ".privateLetterActions");
		intentFilter.addAction(ConstValue.PACKAGE_NAME + ".addFriendInfoNum");
		intentFilter.addAction(ConstValue.PACKAGE_NAME + ".updatePersonalInfo");
		
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Action names are built from ConstValue.PACKAGE_NAME, so senders must use the
				// same prefix for the receiver to match.
				if (intent.getAction().equals(ConstValue.PACKAGE_NAME + ".updatePersonalInfo")) {
					initData();
				} else  if (intent.getAction().equals(ConstValue.PACKAGE_NAME + ".privateLetterActions")) {
					refreshNewAlert();
				}
			}
		};
		// Registered for the whole activity lifetime, not just while resumed, so a broadcast can
		// reload data while the screen is in the background.
		registerReceiver(br, intentFilter);
	}
	
	/**
	 * 刷新未读消息提示
	 */
	private void refreshNewAlert(){
		// Reads the shared static counter CheckNewMsg.newPrivateLetter; any positive count shows
		// the new-message dot and zero or less hides it.
		if(CheckNewMsg.newPrivateLetter > 0){
			ivMessageNew.setVisibility(View.VISIBLE);
		}else{
			ivMessageNew.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the "user_center_not_display" asset as a JSON array of objects with a "ctrlId" string
	 * and hides each matching view.
	 */
	private void configCtrlNotDisplay() {
		try {
			String cfg = CommonUtils.getFromAssets(getApplicationContext(),
					"user_center_not_display");
			Resources res = getResources();
			String packageName = getPackageName();
			JSONArray cfgArray = JSONArray.parseArray(cfg);
			for (int i = 0; i < cfgArray.size(); i++) {
				JSONObject jsonObject = cfgArray.getJSONObject(i);
				String ctrlId = jsonObject.getString("ctrlId");
				// getIdentifier returns 0 for an unknown name, so entries naming no id in this
				// package, or ids not in this layout, are skipped.
				int id = res.getIdentifier(ctrlId, "id", packageName);
				if (id != 0) {
					View v = findViewById(id);
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same lookup as configCtrlNotDisplay but over "user_center_display", forcing listed views
	 * visible; any exception while reading or parsing stops the loop and leaves later entries
	 * untouched.
	 */
	private void configCtrlDisplay() {
		try {
			String cfg = CommonUtils.getFromAssets(getApplicationContext(),
					"user_center_display");
			Resources res = getResources();
			String packageName = getPackageName();
			JSONArray cfgArray = JSONArray.parseArray(cfg);
			for (int i = 0; i < cfgArray.size(); i++) {
				JSONObject jsonObject = cfgArray.getJSONObject(i);
				String ctrlId = jsonObject.getString("ctrlId");
				int id = res.getIdentifier(ctrlId, "id", packageName);
				if (id != 0) {
					View v = findViewById(id);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
