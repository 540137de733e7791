package com.sylefen.cfg;

/**
 * One tab of the Q&A home screen, read from the "qa_tabs" asset: its title, the question state it
 * asks the back end for (mind.state), whether it pages, whether it is limited to the user's company,
 * and whether it is reloaded when the question list changes (the "refreshQA" broadcast).
 */
public class QATabConfig implements java.io.Serializable {

	private String title;

	private String state;

	private boolean hasGetMore;

	private boolean hasCompany;

	private boolean newQARefresh;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isHasGetMore() {
		return hasGetMore;
	}

	public void setHasGetMore(boolean hasGetMore) {
		this.hasGetMore = hasGetMore;
	}

	public boolean isHasCompany() {
		return hasCompany;
	}

	public void setHasCompany(boolean hasCompany) {
		this.hasCompany = hasCompany;
	}

	public boolean isNewQARefresh() {
		return newQARefresh;
	}

	public void setNewQARefresh(boolean newQARefresh) {
		this.newQARefresh = newQARefresh;
	}
}
