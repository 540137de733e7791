package com.sylefen.manager.secure;

/**
 * 解密进度
 */
public class DecryptProgressEvent {
	/**
	 * 当前信息
	 */
	public long current;
	/**
	 * 全部信息
	 */
	public long total;
	
	/**
	 * 完成百分比
	 */
	public int percent;
}
