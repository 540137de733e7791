/*
 * Supplies a tab pager with one QAListFragment per tab config, all created in the constructor and
 * kept in fragmentList at the same index as their config. Page count and titles come from the
 * config list, and refreshList forwards a refresh to the fragment at a position. Positions at or
 * past the end yield null or do nothing instead of throwing.
 */
package com.sylefen.manager.qa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sylefen.cfg.QATabConfig;
import com.sylefen.manager.qa.fragment.QAListFragment;

import java.util.ArrayList;
import java.util.List;

public class QAPagerAdapter extends FragmentPagerAdapter {

	private List<QATabConfig> tabConfigList;
	private List<Fragment> fragmentList;
	
	/**
	 * Leaves both lists null, which the null checks below tolerate.
	 */
	private QAPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public QAPagerAdapter(FragmentManager fm, List<QATabConfig> tabConfigList) {
		super(fm);
		this.tabConfigList = tabConfigList;
		fragmentList = new ArrayList<Fragment>();
		if (tabConfigList != null) {
			for (QATabConfig QATabConfig : tabConfigList) {
				fragmentList.add(new QAListFragment(QATabConfig));
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList != null && fragmentList.size() > position ? fragmentList.get(position) : null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabConfigList != null && tabConfigList.size() > position ? tabConfigList.get(position).getTitle() : null;
	}
	
	@Override
	public int getCount() {
		// A null config list gives zero pages, matching the empty fragmentList the public
		// constructor builds for it.
		return tabConfigList != null ? tabConfigList.size() : 0;
	}
	
	public void refreshList(int position) {
		// The instanceof check lets only QAListFragment entries receive the refresh call.
		if (fragmentList != null && fragmentList.size() > position
			&& fragmentList.get(position) instanceof QAListFragment) {
			((QAListFragment)fragmentList.get(position)).refreshList();
		}
	}
}
