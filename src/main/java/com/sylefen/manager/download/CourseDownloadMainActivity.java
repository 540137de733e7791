/*
 * Shows three download tabs in a ViewPager with a TabPageIndicator: batch download, downloaded and
 * downloading. onCreate builds the fragment list and then calls initView, which binds the adapter,
 * indicator and start page. The batch fragment can move the pager through the IBatchDownload
 * callback switchPager.
 */
package com.sylefen.manager.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.adapter.DownloadPagerAdapter;
import com.sylefen.manager.download.fragment.CourseBatchDownloadFragemt;
import com.sylefen.manager.download.fragment.CourseDownloadedFragment;
import com.sylefen.manager.download.fragment.CourseDownloadingFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CourseDownloadMainActivity extends FragmentActivity implements CourseBatchDownloadFragemt.IBatchDownload {

	/**
	 * The index of each title must match the fragment added at the same position in onCreate: 0 is
	 * batch, 1 is downloaded and 2 is downloading.
	 */
	private static final String[] TAB_TITLES = {"批量下载", "已下载", "下载中"};
	private TabPageIndicator tabIndicator;
	private ViewPager vpMain;
	private Button btnBack;
	private DownloadPagerAdapter adapter;
	private int selectedPagerIndex = 0;
	private List<Fragment> fragmentList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.activityInAnim(this);
		setContentView(R.layout.course_download_main);
		
		// A caller that passes no extra lands on tab 0. Passing 2 opens the downloading tab.
		selectedPagerIndex = getIntent().getIntExtra("selectedPagerIndex", 0);
		// The list must be filled before initView, because the adapter receives it there.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new CourseBatchDownloadFragemt());
		fragmentList.add(new CourseDownloadedFragment());
		fragmentList.add(new CourseDownloadingFragment());
		
		initView();
	}
	
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		vpMain = (ViewPager) findViewById(R.id.vp_main);
		adapter = new DownloadPagerAdapter(
				getSupportFragmentManager(), TAB_TITLES, fragmentList);
		vpMain.setAdapter(adapter);
		// With three pages, a limit of 3 keeps both other fragments alive, so swiping between tabs
		// never destroys one.
		vpMain.setOffscreenPageLimit(3);
		// The indicator is bound after setAdapter, because it builds its tabs from the pager's
		// adapter.
		tabIndicator.setViewPager(vpMain);
		// Any exception from setCurrentItem is discarded, so the screen still opens on whatever
		// page the pager is showing.
		try {
			vpMain.setCurrentItem(selectedPagerIndex);
		} catch (Exception e) {}
	}
	
	@Override
	public void finish() {
		// The exit animation is applied right after finishing, so the back button and the system
		// finish share the same transition.
		super.finish();
		BaseActivity.activityOutAnim(this);
	}

	/**
	 * Called from the batch download fragment. The null check skips the call if it arrives before
	 * initView has assigned vpMain.
	 */
	@Override
	public void switchPager(int toIndex) {
		if (null != vpMain) {
			try {
				vpMain.setCurrentItem(toIndex);
			} catch (Exception e) {}
		}
	}
}
