/*
 * Bean holding two strings, a tab title and a layout name, filled through setters and read back
 * when the tab is built.
 */
package com.sylefen.cfg;

/**
 * One tab of the points introduction, read from the "integral_intro_tabs" asset: its title and the
 * name of the layout shown as its content.
 */
public class IntegralIntroTabConfig {

	private String title;

	/**
	 * Held as a String, so it is a name still to be resolved, not an R.layout int.
	 */
	private String layoutId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}
}
