/*
 * Holds the push app key in a static field that stays null until it is assigned elsewhere.
 */
package com.sylefen.global;

/**
 * 百度推送信息
 */
public class BaiduPushInfo {

	public static String API_KEY = null; // 百度推送appkey

	public BaiduPushInfo() {
	}
}
