/*
 * Adds nothing to DisplayImageActivity's fragment pager adapter. The constructor hands the
 * fragment manager and the fragment list straight to it.
 */
package com.sylefen.manager.study;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sylefen.manager.imageview.DisplayImageActivity;

import java.util.List;

/**
 * The pages of the study home, one fragment each: the same pager adapter as the image viewer's.
 */
public class StudyFragmentAdapter extends DisplayImageActivity.DisplayImageFragmentAdapter {

	public StudyFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
