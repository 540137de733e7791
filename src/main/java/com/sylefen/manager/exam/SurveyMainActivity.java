/*
 * Hosts the survey list screen: two ExamListFragment tabs, one for SURVEY and one for
 * SURVEY_HISTORY, in a ViewPager tied to a TabPageIndicator, under a header with back and rule
 * buttons. It registers on the default EventBus once the views exist. On each SurveyFinishedEvent
 * it refreshes every ExamListFragment in fragmentList, and it unregisters in onDestroy. TAB_TITLES
 * and fragmentList are matched by index, so their orders must agree. It extends FragmentActivity
 * rather than BaseActivity, so it calls BaseActivity's static animation helpers itself.
 */
package com.sylefen.manager.exam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.adapter.DownloadPagerAdapter;
import com.sylefen.manager.exam.entity.SurveyFinishedEvent;
import com.sylefen.manager.exam.fragment.ExamListFragment;
import com.sylefen.manager.exam.view.ExamHeaderView;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SurveyMainActivity extends FragmentActivity {
	
	private static final String[] TAB_TITLES = { "调研", "我参与" };
	private ExamHeaderView examHeader;
	private ViewPager vpMain;
	private TabPageIndicator tabIndicator;
	private List<Fragment> fragmentList;
	
	{
		// The instance initializer runs before onCreate, so the list exists before the fragments
		// are added.
		fragmentList = new ArrayList<Fragment>(2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.activityInAnim(this);
		setContentView(R.layout.survey_main);
		// The add order must match TAB_TITLES: index 0 (SURVEY) goes under the first title and
		// index 1 (SURVEY_HISTORY) under the second.
		fragmentList.add(new ExamListFragment(ExamConstants.Type.SURVEY));
		fragmentList.add(new ExamListFragment(ExamConstants.Type.SURVEY_HISTORY));
		initView();
		// Registering after initView means onEvent always finds both fragments in the list.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * EventBus 2 finds this method by its name and, by default, calls it on the posting thread.
	 * SurveyFinishActivity posts from onCreate, so the refresh runs on the main thread.
	 */
	public void onEvent(SurveyFinishedEvent event) {
		for (Fragment fragment: fragmentList) {
			if (fragment instanceof ExamListFragment) {
				((ExamListFragment) fragment).refreshList();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Overriding finish applies the exit animation on every close path, including the header
		// back button.
		super.finish();
		BaseActivity.activityOutAnim(this);
	}

	private void initView() {
		examHeader = (ExamHeaderView) findViewById(R.id.exam_header);
		examHeader.setTitleText("调研问卷");
		examHeader.getBtnBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		examHeader.showRule(true);
		examHeader.getBtnRule().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SurveyMainActivity.this, ExamRuleActivity.class);
				intent.putExtra("ruleType", 1);
				startActivity(intent);
			}
		});
		
		vpMain = (ViewPager) findViewById(R.id.vp_main);
		// With only two pages, a limit of 2 keeps both fragments alive while the user swipes
		// between them.
		vpMain.setOffscreenPageLimit(2);
		vpMain.setAdapter(new DownloadPagerAdapter(getSupportFragmentManager(), TAB_TITLES, fragmentList));
		
		tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		// TabPageIndicator throws if the pager has no adapter, so this call must come after
		// setAdapter.
		tabIndicator.setViewPager(vpMain);
	}
}
