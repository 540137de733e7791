/*
 * Bean of three strings for one main-screen tab; TabManager reads all three to build the tab's
 * indicator and its content intent.
 */
package com.sylefen.cfg;

/**
 * One tab of the main screen, read from the "tabs" asset: its title, the activity it shows and the
 * name of its icon drawable.
 */
public class TabConfig {

	private String title;

	private String className;

	/**
	 * A drawable name, not an id; TabManager resolves it with getIdentifier, which gives 0 for an
	 * unknown name.
	 */
	private String icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
