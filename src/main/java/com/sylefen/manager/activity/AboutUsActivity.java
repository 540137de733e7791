/*
 * Builds the about screen and shapes it from three asset configs read in onCreate: one lists views
 * to hide, one decides whether the product-intro row appears, and one makes the intro text depend
 * on the channel. The screen then shows the app name, the intro and the installed version name,
 * and wires rows to the introduction, guide and update-check screens. If an asset is missing or
 * malformed, its exception is printed or ignored and the screen keeps its defaults.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.util.CheckUpdate;
import com.sylefen.module.task.util.CommonUtils;

import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {
	private TextView tvAppVersion;// 版本号
	private TextView tvAppName;// 应用名称
	private TextView tvAppIntro;// 应用介绍
	private LinearLayout checkupdate;//检查更新
	private LinearLayout tvAppProductintro;// 产品介绍
	private LinearLayout layout_version;//版本号
	private boolean isMoreChannel=false;
	private boolean isNeedGuide=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// Runs right after setContentView, since hiding a view requires finding it by id in the
		// inflated layout.
		this.configCtrlNotDisplay();
		tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
		tvAppName = (TextView) findViewById(R.id.tv_app_name);
		tvAppIntro = (TextView) findViewById(R.id.tv_app_intro);
		tvAppProductintro = (LinearLayout) findViewById(R.id.productintro);
		layout_version=(LinearLayout)findViewById(R.id.layout_version);
		
		// Must run before the check below, which reads the flag it sets. The flag stays false if
		// the asset can't be read.
		NeedGuide();
		
		if(isNeedGuide) {
			tvAppProductintro.setVisibility(View.VISIBLE);
			tvAppProductintro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductIntro(v);
				}
			});
		} else { 
			// Without a product-intro row, the check-update row takes the bottom-corner
			// background.
			tvAppProductintro.setVisibility(View.GONE);
			checkupdate = (LinearLayout) findViewById(R.id.checkupdate);
			checkupdate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_corner_bg_selector));
		}
		tvAppName.setText(R.string.app_name);
		tvAppIntro.setText(R.string.app_intro);
		
		findViewById(R.id.ll_about_system).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AboutUsActivity.this.startActivity(new Intent(AboutUsActivity.this, IntroduceActivity.class));
			}
			
		});
		
		// Replaces the default intro set above only when the more-channel flag is true and the
		// channel id is 1, 2, 8, 4 or 14. For example, CHANNEL_ID "8" shows aboutmeGaoGuan, while
		// any other id keeps app_intro.
		MorechannelJump();
		
		if(isMoreChannel){
			if(ConstValue.CHANNEL_ID.equals("1")){
				tvAppIntro.setText(R.string.aboutmeMarkting);
			}else if(ConstValue.CHANNEL_ID.equals("2")){
				tvAppIntro.setText(R.string.aboutmeManager);
			}else if(ConstValue.CHANNEL_ID.equals("8")){
				tvAppIntro.setText(R.string.aboutmeGaoGuan);
			}else if(ConstValue.CHANNEL_ID.equals("4")){
				tvAppIntro.setText(R.string.aboutmexinbing);
			}else if(ConstValue.CHANNEL_ID.equals("14")){
				tvAppIntro.setText(R.string.aboutmeBranch);
			}
		}
		// getVersionName throws if the package lookup fails, and the version text then keeps its
		// layout value.
		try {
			tvAppVersion.setText(this.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void NeedGuide() {
		try {
			// Expects a JSON object holding a boolean isNeedGuide; a missing key or unreadable
			// text leaves the flag false.
			String cfgStr = CommonUtils.getFromAssets(this, "need_guide");
			isNeedGuide=new org.json.JSONObject(cfgStr).getBoolean("isNeedGuide");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	private void MorechannelJump(){
		try {
			// Follows the same pattern as NeedGuide, reading isMoreChannel from the "more_channel"
			// asset.
			String cfgStr = CommonUtils.getFromAssets(this, "more_channel");
			isMoreChannel=new org.json.JSONObject(cfgStr).getBoolean("isMoreChannel");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void returnMore(View v) {
		this.finish();
	}

	public void CheckUpdate(View v){
		// Passes this activity and the "from_aboutus" tag to CheckUpdate, then starts it.
		CheckUpdate checkupdate = new CheckUpdate(this,"from_aboutus");
		checkupdate.StartUpdate();
	}
	
	public void SystemIntro(View v){
		Intent intent = new Intent(this,IntroduceActivity.class);
		startActivity(intent);
	}
	public void ProductIntro(View v){
		Intent intent = new Intent(this,Guide2Activity.class);
		startActivity(intent);
	}
	
	/**
	 * 从配置文件中配置不显示的控件
	 */
	private void configCtrlNotDisplay(){
		try {
				// Expects a JSON array of objects, each with a ctrlId naming a view id, which
				// getIdentifier resolves by name in this package. An exception anywhere ends the
				// loop silently, and views already hidden stay hidden.
				String cfg = CommonUtils.getFromAssets(this.getApplicationContext(),"about_no_display");
				Resources res = this.getResources();
				String packageName = this.getPackageName();
				JSONArray cfgArray = JSONArray.parseArray(cfg);
				for(int i=0;i<cfgArray.size();i++){
					String ctrlId = cfgArray.getJSONObject(i).getString("ctrlId");
					int id = res.getIdentifier(ctrlId,"id", packageName);
					// getIdentifier returns 0 when no id has that name, so unknown names are
					// skipped.
					if(id != 0){//读取出来了
						View view = this.findViewById(id);
						if(view != null){
							view.setVisibility(View.GONE);
						}
					}
				}
				if(!TextUtils.isEmpty(cfg)){
					layout_version.setBackgroundResource(R.drawable.top_corner_bg_selector);
				}
		} catch (Exception e) {
		}
	}

}
