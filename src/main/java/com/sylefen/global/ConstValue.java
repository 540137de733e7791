/*
 * Gathers app-wide constants: server base addresses, the chat host and port, the active channel
 * id, module display names, share-related ids, polling intervals and storage paths. Several of
 * these are static but not final, so other code can reassign the addresses, channel id, version,
 * company id and package name at run time. The storage paths are built once, when the class loads,
 * from the external storage root, and each ends in a slash.
 */
package com.sylefen.global;

import android.os.Environment;

/**
 * 常量定义
 */
public class ConstValue {

	public static String WEB_ADDRESS = "http://203.0.113.10:8080/demo/";

	public static String WEB_ADDRESS_CLASS = "http://203.0.113.10:8080/front_demo/";

	public static String CHAT_SERVER_ADDRESS = "chat-server.example";

	public static String WEB_ADDRESS_NEW = "http://192.168.1.116:8080/front/";

	public static int SOCKETPORT = 5469;

	/**
	 * Other code compares this with channel ids; the about screen, for one, picks its intro text
	 * from it. "2" is the same value that ChannelModule holds in MANAGER_CHANNEL_ID.
	 */
	public static String CHANNEL_ID = "2";

	public static final String MODULE_NAME_TOOLS = "百宝箱";

	public static final String MODULE_NAME_INFO = "资讯台";

	public static final String MODULE_NAME_ENTERPRISE = "企业课堂";

	public static final String MODULE_NAME_CARTOON = "漫画秀";

	public static final String MODULE_NAME_IMAGE = "映像馆";

	public static final String MODULE_NAME_STROY = "故事汇";

	public static final String MODULE_NAME_SCHOOL = "校园资讯";

	public static final String MODULE_NAME_READING = "悦读慧";

	public static final String MODULE_NAME_OPENING = "公开课";

	// ------------------------分享功能----
	// 百宝箱
	public static final String BAIBAOXIANG_GGLJ = "41";

	// 公开课
	public static final String GONGKAIKE_GGLJ = "42";

	// 故事汇
	public static final String GUSHIHUI_GGLJ = "43";

	// 悦读慧
	public static final String YUEDUHUI_GGLJ = "44";

	// 映像馆
	public static final String YINXIANGGUAN_GGLJ = "45";

	// 漫画秀
	public static final String MANHUAXIU_GGLJ = "46";

	// 检查新活动的时间间隔
	public static final long CHECK_NEWACTIONS_TIME = 600000L;

	/**
	 * Stays null until something else assigns it.
	 */
	public static String VERSION ;

	// 静态公司ID
	public static String COMPANYID_STATIC = "0";

	/**
	 * 1000 ms × 60 × 20 = 1,200,000 ms, which is 20 minutes. The private-letter interval below
	 * works out to 60,000 ms, one minute.
	 */
	public static final long CHECK_TIME = 1000L * 60 * 20;

	public static final long CHECK_NEW_PRIVATE_LETTER_TIME = 1000L * 60 * 1;
	/**
	 * app包名
	 */
	public static String PACKAGE_NAME = "com.sylefen.lib";

	/**
	 * 存放下载文件的路径
	 */
	public static final String SCHO_DOWNLOAD = Environment.getExternalStorageDirectory() + "/scho/download/";

	/**
	 * 临时缓存路径
	 */
	public static final String SCHO_TEMP = Environment.getExternalStorageDirectory() + "/scho/temp/";

	/**
	 * 图片缓存路径
	 */
	public static final String SCHO_UIL_CACHE = Environment.getExternalStorageDirectory() + "/scho/uilcache/";

	/**
	 * 聊天图片、语音缓存路径
	 */
	public static final String SCHO_CHAT = Environment.getExternalStorageDirectory() + "/scho/chat/";

	/**
	 * 崩溃日志存放路径
	 */
	public static final String SCHO_CRASH = Environment.getExternalStorageDirectory() + "/scho/crash/";

}
