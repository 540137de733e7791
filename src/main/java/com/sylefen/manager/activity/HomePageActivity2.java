/*
 * Builds a tabbed study home screen. initPagerCfg reads a JSON list of StudyPager entries from
 * assets, and initView turns each entry into a segmented radio button plus a Fragment created by
 * reflection and shown in a ViewPager. Each button's id is its list index. The button group and
 * the pager keep each other in step through two listeners, so MorechannelJump and initPagerCfg
 * must run before initView. When isZhide holds and the stored "verification" value is 0 or 2,
 * selecting index 2 sends both views back to index 1 and hands index 2 to jumpPage, which may show
 * a dialog.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.StudyPager;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.download.CourseDownloadMainActivity;
import com.sylefen.manager.study.StudyFragmentAdapter;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.view.SchoDialog;
import com.sylefen.module.task.util.CommonUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageActivity2 extends FragmentActivity {
	/**
	 * Filled in initView in the same order as pagers; an entry whose class fails to load or
	 * instantiate adds no fragment.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	/**
	 * Set from the "more_channel" asset; stays false when that asset cannot be read or parsed,
	 * because MorechannelJump swallows the exception.
	 */
	private boolean isMoreChannel = false;
	private List<StudyPager> pagers;
	private SegmentedGroup segmentedGroup;
	/**
	 * The index last handed to jumpPage, read again later when the no-permission dialog is
	 * confirmed.
	 */
	private int currPage=0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.activityInAnim(this);
		setContentView(R.layout.homepage_study);
		//判断是否是多渠道跳转
		MorechannelJump();
		// pagers must be loaded here, before initView iterates it.
		initPagerCfg();
		initView();
	}
	
	
	
	private void initPagerCfg(){
		String cfg  = CommonUtils.getFromAssets(this, "study_pager");
		// The order of entries in the asset fixes each tab's button id and fragment position.
		pagers = JSONArray.parseArray(cfg, StudyPager.class);
	}
	
	
	private void MorechannelJump(){
		try {
			String cfgStr = CommonUtils.getFromAssets(this,"more_channel",true);
			
			JSONObject obj = new JSONObject(cfgStr);
			// Any failure, including a missing "isMoreChannel" key, lands in the catch and leaves
			// the flag false.
			isMoreChannel = obj.getBoolean("isMoreChannel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		// Stays 1 unless an entry's currentItem is "1"; if several entries have it, the last one
		// wins.
		int pagerCurrent = 1;//默认选中项
		mViewPager=(ViewPager)findViewById(R.id.mViewPager);
		ImageView back=(ImageView)findViewById(R.id.back);
		if(back!=null){
			
			// The back button shows only when isMoreChannel is true and no channelId has been
			// saved yet, that is, when isOne is false.
			back.setVisibility((isMoreChannel && !isOne())?View.VISIBLE:View.GONE);
		}
		//按钮容器
		segmentedGroup = (SegmentedGroup)findViewById(R.id.segmented);
		segmentedGroup.setTintColor(getResources().getColor(R.color.study_home_segmented_font_fg), getResources().getColor(R.color.study_home_segmented_font_selected_fg));
		//按配置为每个页面添加按钮及对应的Fragment
		for (int i = 0; i < pagers.size(); i++) {
			//单钮实体,用于判断当前标识
			StudyPager t= pagers.get(i);
			
			// The button id equals the loop index, which lets the checked-change listener pass
			// checkedId straight to setCurrentItem.
			addButton(segmentedGroup, t.getTitle(),i);
			
			if(t.getCurrentItem()!=null && t.getCurrentItem().equals("1")){
				pagerCurrent= i;
			}
				
			
		//Fragment
			try {
				Class<Fragment> clz = (Class<Fragment>) Class.forName(t.getFragmentClass());	
				fragments.add(clz.newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			
			
			
		}
		
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Example: ver is 0, CHANNEL_ID is "13", and the user taps button 2; the group and
				// pager move to 1 and jumpPage(2) looks at entry 2's title.
				int ver = SchoSet.get(HomePageActivity2.this, "verification", 0);
				// 非验证过的用户 跳转到本校页面
				if((0==ver||2==ver) && (2 == checkedId) && isZhide()){
					// RadioGroup.check fires this listener again with checkedId 1, which takes the
					// else branch and does not recurse further.
					segmentedGroup.check(checkedId-1);
					mViewPager.setCurrentItem(checkedId-1);
					jumpPage(checkedId);
				}else{
					mViewPager.setCurrentItem(checkedId);
				}
			}
		});
		
		
		StudyFragmentAdapter adapter = new StudyFragmentAdapter(getSupportFragmentManager(),fragments);
		mViewPager.setAdapter(adapter);
		// Keeps every page alive once created, so switching tabs does not rebuild fragments.
		mViewPager.setOffscreenPageLimit(pagers.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				int ver = SchoSet.get(HomePageActivity2.this, "verification", 0);
				// 非验证过的用户 跳转到本校页面
				if((0==ver||2==ver) && (2 == position) && isZhide()){
					segmentedGroup.check(position-1);
					mViewPager.setCurrentItem(position-1);
					jumpPage(position);
				}else{
					segmentedGroup.check(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		//绑定初始标签
		segmentedGroup.check(pagerCurrent);
		mViewPager.setCurrentItem(pagerCurrent);
	}
	
	/**
	 * 添加按钮
	 * @param group
	 * @param title
	 * @param id
	 */
	private void addButton(SegmentedGroup group, String title,int id) {
		RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
		radioButton.setId(id);
		radioButton.setText(title);
		group.addView(radioButton);
		group.updateBackground();
	}
	
	
	
	
	//搜索界面
	public void goSearchActivity(View v){
		try {
			Intent intent = new Intent(this,StudyMapActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//下载视图
	public void download(View v){
		try {
			Intent intent = new Intent(this,CourseDownloadMainActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	//返回
	public void Back(View v){
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied here so every way of leaving, including Back, uses it.
		BaseActivity.activityOutAnim(this);
	}
	/**
	 * 判断是否已保存渠道ID
	 */
	private boolean isOne() {
		String id = SchoSet.get(getApplicationContext(), "channelId", "-999");
		// "-999" is the default when nothing is stored, so any saved channelId makes this true.
		return !id.equals("-999");
	}
	
		
	
	/**
	 * 判断当前渠道ID是否为13
	 */
	private boolean isZhide() {
		String id = ConstValue.CHANNEL_ID;
		// Compares the build constant ConstValue.CHANNEL_ID, not the channelId saved in SchoSet.
		return "13".equals(id);
	}
	
	private void showJoinDialog() {
		//提醒对话框
		final SchoDialog dialog = new SchoDialog(this, 0, getString(R.string.remind), getString(R.string.join_class_msg), "立刻加入", "取消", "");
		dialog.setOkListener(new View.OnClickListener() {
			public void onClick(View v) {
				//跳转到完善个人信息页面
				Intent intent = new Intent(HomePageActivity2.this, PerfectDataActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 跳转页面逻辑
	 * @param page
	 */
	private void jumpPage(int page){
		// Kept so the dialog's OK listener, which runs later, knows which page was refused.
		currPage = page;
		String title = pagers.get(page).getTitle();
		int verification = SchoSet.get(HomePageActivity2.this, "verification", 0);
		// Only the tab titled "本校" gets a dialog; for other titles or verification values jumpPage
		// only records currPage. A value of 0 offers the join dialog, whose OK opens
		// PerfectDataActivity.
		if("本校".equals(title) && verification== 0){
			//本校未加入,提示加入本校
			showJoinDialog();
		}else if("本校".equals(title) && 2 == verification){
			//账号无权限,提示后回到前一页
			
			String msg = "你的账号没有权限使用此功能，可以叫你老师与我们联系，可免费开通还有奖励哦！";

			final SchoDialog sdError = new SchoDialog(HomePageActivity2.this, 1, msg);
			// With both flags off, the only way out is OK, which also moves the tabs back.
			sdError.setCancelable(false);
			sdError.setCanceledOnTouchOutside(false);
			sdError.setOkListener(new View.OnClickListener() {
				public void onClick(View v) {
					sdError.dismiss();
					// currPage is the page refused, so this goes back to the page before it.
					segmentedGroup.check(currPage-1);
					mViewPager.setCurrentItem(currPage-1);
				}
			});
			sdError.show();
		
		}
	}
	
}
