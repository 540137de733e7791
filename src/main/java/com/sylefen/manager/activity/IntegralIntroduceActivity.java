/*
 * Builds a tabbed screen from the integral_intro_tabs JSON asset. Each entry becomes one tab, with
 * an inflated mini layout showing its title as the indicator and a TabContentFactory that inflates
 * the entry's layout only when the tab is first shown. Layout names are turned into IDs at run
 * time through getIdentifier, so the asset decides which layouts appear. For the tab whose title
 * matches the fixed rules title, channels 8 and 1 get a fixed layout instead. Any exception while
 * parsing or adding tabs is caught and logged, and tabs added before it stay.
 */
package com.sylefen.manager.activity;

import android.app.ActivityGroup;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.IntegralIntroTabConfig;
import com.sylefen.cfg.TabConfig;
import com.sylefen.global.ConstValue;
import com.sylefen.module.task.util.CommonUtils;

import java.util.List;

public class IntegralIntroduceActivity extends ActivityGroup {
	
	private List<TabConfig> tabConfigs ;
	private List<IntegralIntroTabConfig> tabConfigList;
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_introduce);		
		BaseActivity.activityInAnim(this);

		try {
			String tabConfigStr = CommonUtils.getFromAssets(this, "integral_intro_tabs");
			tabConfigList = JSONArray.parseArray(tabConfigStr, IntegralIntroTabConfig.class);
			
			tabHost = (TabHost) findViewById(R.id.tabhost);
			tabHost.setup();
			// The local activity manager of this ActivityGroup is handed to the TabHost so it can
			// host activity-backed content; setup must run before any addTab call.
			tabHost.setup(getLocalActivityManager());
			
			//*************************
			// 遍历tab项 
			//*************************
			final Resources res = getResources();
			final String packageName = getPackageName();
			for (int i = 0; i < tabConfigList.size(); i++) {	
				// Declared final so the anonymous factories below can capture it, and each loop
				// pass captures its own entry.
				final IntegralIntroTabConfig tabConfig = tabConfigList.get(i);
				// 设置标签样式项
				View tabItemView = LayoutInflater.from(this).inflate(R.layout.tabmini_integral, null);
				TextView tvText = (TextView) tabItemView.findViewById(R.id.tab_label);
				tvText.setText(tabConfig.getTitle());
				
				TabHost.TabContentFactory tcf = null;
				
				if(tabConfig.getTitle().equals("积分规则")){
					String str2 = CommonUtils.getFromAssets(this, "tabs");
					tabConfigs = JSONArray.parseArray(str2, TabConfig.class);
					TabConfig config2 = tabConfigs.get(1);
					if(ConstValue.CHANNEL_ID.equals("8")||ConstValue.CHANNEL_ID.equals("1")){
						tcf = new TabHost.TabContentFactory() {  
							@Override  
							public View createTabContent(String tag) { 
								String layoutId = "integral_tab3_nomodule"; 
								// getIdentifier returns 0 for a name with no matching layout, so a
								// wrong name only shows up when this tab's content is first
								// created.
								int id = res.getIdentifier(layoutId, "layout", packageName);
								return LayoutInflater.from(IntegralIntroduceActivity.this).inflate(id, null);  
							}  
						};
					}else{
						tcf = new TabHost.TabContentFactory() {  
							@Override  
							public View createTabContent(String tag) { 
								String layoutId = tabConfig.getLayoutId(); 
								int id = res.getIdentifier(layoutId, "layout", packageName);
								return LayoutInflater.from(IntegralIntroduceActivity.this).inflate(id, null);  
							}  
						};
					}
				}else{
					tcf = new TabHost.TabContentFactory() {  
						@Override  
						public View createTabContent(String tag) { 
							String layoutId = tabConfig.getLayoutId(); 
							int id = res.getIdentifier(layoutId, "layout", packageName);
							return LayoutInflater.from(IntegralIntroduceActivity.this).inflate(id, null);  
						}  
					};
				}
				
				// The title doubles as the tab tag, so two entries with the same title produce
				// tabs with the same tag.
				tabHost.addTab(tabHost.newTabSpec(tabConfig.getTitle())
						.setIndicator(tabItemView)
						.setContent(tcf));
			}
			
		} catch (Exception e) {
			Log.v("123", e.getMessage());
		}
		
	}
	
	public void fanhui(View v){
		finish();
	}

	@Override
	public void finish() {		
		// Every exit, including fanhui, goes through here, so the shared exit animation always
		// follows super.finish().
		super.finish();
		BaseActivity.activityOutAnim(this);
	}	

}
