/*
 * Launch screen that waits briefly, then sends the user to one of four places: the first-run guide
 * pages, a login/register screen named in an asset config, a channel chooser, or the main tabs.
 * onCreate first lets the "need_guide" asset mark the first run as done. It then schedules message
 * 1, and the handler picks the route from the "firstused" preference keyed by ConstValue.VERSION.
 * Meanwhile a background thread refreshes the local tag table from the server. While the guide is
 * shown, OnViewChange moves the page dots and leaves the guide once the user scrolls past the last
 * page.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.data.DBTagHelper;
import com.sylefen.manager.listener.OnViewChangeListener;
import com.sylefen.manager.service.SendService;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.view.MyScrollLayout;
import com.sylefen.module.task.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class GuideActivity extends BaseActivity implements OnViewChangeListener {// 欢迎引导页面

	//登录引导页面start
	private MyScrollLayout mScrollLayout;
	/**
	 * One dot per guide page, taken from the children of pointLLayout in initWelcomeView; count
	 * and currentItem index into it.
	 */
	private ImageView  [] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	private String intentFlag;

	/**
	 * Set by MorechannelJump just before routing; it stays false when the asset config cannot be
	 * read.
	 */
	private boolean isMoreChannel=false;
	//登录引导页面end

	@Override
	public void onCreate(Bundle savedInstanceState) {
        setHasInAnim(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);// 先跳到欢迎页面
		// Must run before message 1 is handled, because it may write the first-run flag that the
		// handler reads.
		NeedGuide();
		intentFlag = getIntent().getStringExtra("flag");

		//跳转设置
		if ("new_course_notication".equals(intentFlag)) {
			// Launches with the notification or relogin flag skip the 2000 ms welcome delay.
			handler.sendEmptyMessage(1);
		} else if("relogin".equals(intentFlag)) {
			handler.sendEmptyMessage(1);
		} else{
			handler.sendEmptyMessageDelayed(1, 2000);
		}
		//登录引导页面配置控制
		GetTag();
	}


//	-------------------------------------------------------------------------
//	-------------------------------------------------------------------------
//	-------------------------------登录引导页面逻辑Start------------------------
//	-------------------------------------------------------------------------
//	-------------------------------------------------------------------------

	// 标签分组
	private void GetTag() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("maincontent.channelid",
						ConstValue.CHANNEL_ID));
				String b = SendService.receiveData(GuideActivity.this,
						"QueryTag.action", params);
				String json = StringUtil.decodeUtf8(b);
				DBTagHelper tagDB;
				try {
					tagDB = new DBTagHelper(GuideActivity.this);
					JSONArray jArr = new JSONArray(json);
					// An empty reply array keeps the existing tags; only a nonempty reply replaces
					// them all.
					if (jArr.length()>0) {
						tagDB.deleteAll();
						for (int i = 0; i < jArr.length(); i++) {
							tagDB.save(jArr.getString(i));
						}
					}
					tagDB.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {// 根据返回码进行相应跳转
		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				SharedPreferences sp_isFirst = getSharedPreferences("firstused", 0);
				// A missing key defaults to true, so a fresh install or a new ConstValue.VERSION
				// value counts as first use.
				Boolean is_first = sp_isFirst.getBoolean(ConstValue.VERSION, true);
				//判断是否是第一次进入
				if(is_first){
					// The flag is written before the guide layout is shown, so the guide appears
					// once per version.
					AppUtil.clearPersonalInfo(GuideActivity.this);//清除个人信息
					SharedPreferences.Editor editor = sp_isFirst.edit();
					editor.putBoolean(ConstValue.VERSION, false);// 不是第一次进入
					editor.commit();//把更改提交
					//显示实际页面
					setContentView(R.layout.whats_new);
					initWelcomeView();
				}else{
					//判断是否登录过
					if (!AppUtil.checkUserHadLogin(GuideActivity.this)) {
						loginOrRegister();
					} else {
						Intent intent = null;
						// The channel check applies only on this path; leaving the guide through
						// OnViewChange goes straight to TabManager.
						MorechannelJump();
						if(isMoreChannel){
							intent=new Intent(GuideActivity.this, ChooseLoginActivity.class );
						}else{
							intent = new Intent(GuideActivity.this, TabManager.class);
						}
						startActivity(intent);
						finish();
					}
				}
			}
		}
	};

	//判断用户单双渠道
	private void MorechannelJump() {
		//读取配置文件
		try{
			String getConfig=CommonUtils.getFromAssets(this,
					"more_channel");

			// A true asset flag becomes false when the user already has a saved channel. For
			// example, isMoreChannel true with a saved channelId "12" gives false, which routes to
			// TabManager. Any exception, including a missing key, leaves the field unchanged.
			isMoreChannel=JSONObject.parseObject(getConfig).getBoolean("isMoreChannel");
			if(isMoreChannel){
				if(isOnlyOne()){
					//用户为单渠道
					isMoreChannel=false;
				}else{
					//用户为双渠道
					isMoreChannel=true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//判断是否登录单渠道
	public  boolean isOnlyOne(){
		boolean isOne=true;
		// "-999" is the default returned when no channelId is stored, so the method returns true
		// exactly when some channel has been saved.
		String userChannelId=SchoSet.get(getApplicationContext(), "channelId", "-999");
		if(userChannelId.equals("-999")){
			//不存在userChannelId
			isOne=false;
		}else{
			//已保存用户渠道，用户为单渠道登录
			isOne=true;
		}
		return isOne;
	}

	// ”注册“或者”登录“选择页面
	private void loginOrRegister() {
		//通过反射加载类
		try{
			String getConfig_class=CommonUtils.getFromAssets(this,
					"guide_jump");

			// The target is whatever class the "guide_jump" asset names. If reading, parsing or
			// loading fails, the method returns without starting anything or finishing this
			// screen.
			Class c = Class.forName(JSON.parseObject(getConfig_class).getString("className"));
			Intent intent = new Intent(GuideActivity.this, c);
			startActivity(intent);
			finish();


		}catch(Exception e){

			return;
		}
	}

	/**
	 * 是否显示引导页 true 显示 false 不显示
	 */
	private void NeedGuide() {
		//读取配置文件
		try{
			String getConfig=CommonUtils.getFromAssets(this,
					"need_guide");

			// Only a false isNeedGuide has an effect: it marks the first run as done, so the
			// handler skips the guide. A failure reading the asset leaves the flag untouched.
			if(new org.json.JSONObject(getConfig).getBoolean("isNeedGuide")){
				//需要引导页,不作任何处理
			}else{
				//不需要引导页
				SharedPreferences sp_isFirst = getSharedPreferences("firstused", 0);
				SharedPreferences.Editor editor = sp_isFirst.edit();
				editor.putBoolean(ConstValue.VERSION, false);// 不是第一次进入
				editor.commit();//把更改提交
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	private void initWelcomeView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		// Assumes pointLLayout has at least as many ImageView children as there are pages.
		count = mScrollLayout.getChildCount();// 获取子Item的个数
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {// 引导小圆点设置
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);//true为未选中，false为选中
			imgs[i].setTag(i);//设置标签
		}
		currentItem = 0;
		imgs[currentItem].setEnabled(false);// 某个Item被选中
		mScrollLayout.SetOnViewChangeListener(this);


	}

	/**
	 * implment(实现)the interface method
	 */
	@Override
	public void OnViewChange(int position) {// 实现该借口的方法，页面改变时调用
		// A position past the last index means the user scrolled beyond the guide; for example,
		// with 4 pages, position 4 leaves the screen.
		if (position > count-1) {
			if (!AppUtil.checkUserHadLogin(this)) {
				loginOrRegister();
			} else {
				Intent intent = new Intent(GuideActivity.this, TabManager.class);
				startActivity(intent);
				finish();
			}
		}
		else if (position >=0 && position <= count-1 && currentItem != position) {// 设置圆点
			imgs[currentItem].setEnabled(true);
			imgs[position].setEnabled(false);
			currentItem = position;
		}
	}


//	-------------------------------------------------------------------------
//	-------------------------------------------------------------------------
//	-------------------------------登录引导页面逻辑End------------------------
//	-------------------------------------------------------------------------
//	-------------------------------------------------------------------------

}
