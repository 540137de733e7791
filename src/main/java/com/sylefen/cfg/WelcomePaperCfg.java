/*
 * Holds whether a welcome or guide page is configured, kept as a string rather than a boolean,
 * with a toString that prints it.
 */
package com.sylefen.cfg;

/**
 * 配置是否有引导页
 *
 */
public class WelcomePaperCfg {

	public String	isHaveWelcomePaper;

	public String getIsHaveWelcomePaper() {
		return isHaveWelcomePaper;
	}

	public void setIsHaveWelcomePaper(String isHaveWelcomePaper) {
		this.isHaveWelcomePaper = isHaveWelcomePaper;
	}

	@Override
	public String toString() {
		return "WelcomePaperCfg [isHaveWelcomePaper=" + isHaveWelcomePaper + "]";
	}
}
