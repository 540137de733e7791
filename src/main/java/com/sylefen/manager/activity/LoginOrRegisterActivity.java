/*
 * Entry screen offering login or registration. Each option reads its target Activity class name
 * from config (login from an asset, registration from a raw resource), loads it by reflection and
 * starts it, so config rather than code picks the destination. onCreate also runs an update check
 * and a network check. A receiver for the package's finishActivity action closes this screen when
 * that broadcast arrives, and it stays registered from onCreate until onDestroy.
 */
package com.sylefen.manager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.sylefen.cfg.RegisterCfgEntity;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.util.CheckNetwork;
import com.sylefen.manager.util.CheckUpdate;
import com.sylefen.module.task.util.CommonUtils;

/**
 * 登陆或注册
 */
public class LoginOrRegisterActivity extends BaseActivity {
	
	private RelativeLayout rlLogin;
	private RelativeLayout rlRegister;
	private BroadcastReceiver br;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_or_register);
		initView();
		initBroadcast();
		
		// 检查更新
		new CheckUpdate(this, "login").StartUpdate();
		
		// 检查APP联网的必须条件是否满足
		new CheckNetwork(this).CheckNetworkAndSet();
	}
	
	
	private void initView() {
		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		rlLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String cfgStr = CommonUtils.getFromAssets(getApplicationContext(), "login");
					// Only ClassNotFoundException is caught in this handler, while the register
					// handler below catches any exception.
					Class clz = Class.forName(JSON.parseObject(cfgStr).getString("className"));
					Intent loginIntent = new Intent(LoginOrRegisterActivity.this, clz);
					startActivity(loginIntent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
		rlRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String cfg = CommonUtils.getFromRaw(LoginOrRegisterActivity.this, R.raw.register);
					// The raw register file is mapped onto RegisterCfgEntity, and only its class
					// name is used to pick the screen.
					RegisterCfgEntity entity = JSON.parseObject(cfg, RegisterCfgEntity.class);
					Class clz = Class.forName(entity.getClassName());
					Intent intent = new Intent(LoginOrRegisterActivity.this, clz);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	private void initBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		// The action is prefixed with the package name, so only broadcasts built with the same
		// prefix close this screen.
		intentFilter.addAction(ConstValue.PACKAGE_NAME+".finishActivity");
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(br, intentFilter);	
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initBroadcast, which onCreate always runs.
		unregisterReceiver(br);//销毁动态注册的广播接收者
	}
}
