/*
 * Bean of three strings per page, set and read through plain accessors.
 */
package com.sylefen.cfg;

/**
 * One page of the study home, read from the "study_pager" asset: the segment title, the class
 * name of the fragment shown on the page, and currentItem "1" on the page opened first.
 */
public class StudyPager {
	private String title;
	/**
	 * Fully qualified class name as text, so a wrong name shows up only at run time.
	 */
	private String fragmentClass;
	/**
	 * Kept as text, not a number, so it is compared as a string; null when the entry leaves it
	 * out.
	 */
	private String currentItem;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(String fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

	public String getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(String currentItem) {
		this.currentItem = currentItem;
	}
}
