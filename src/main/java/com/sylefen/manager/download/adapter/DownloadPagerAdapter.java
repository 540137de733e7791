package com.sylefen.manager.download.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of fragments with one title each, paired by index; the titles feed a
 * TabPageIndicator. Serves the download screen and the exam and survey screens.
 */
public class DownloadPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private List<Fragment> fragmentList;

	public DownloadPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragmentList) {
		super(fm);
		this.titles = titles;
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	/**
	 * After the system rebuilds the screen the pager shows the fragment it restored; the list then
	 * holds that one, so the screen reaches the fragment shown.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragmentList.set(position, fragment);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
