/*
 * Sets up the app process when it starts. The Application subclass stores itself in a static
 * field. onCreate then fills shared ConstValue fields from an XML resource, a raw JSON resource
 * and the package manager, builds the image loader, the database handle and the local folders, and
 * finally resends saved history. These steps share state only through static fields, so later
 * steps read what earlier ones wrote. Other code reaches the running app and its DbUtils through
 * getInstance, which returns null until onCreate has run.
 */
package com.sylefen.manager.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.frontia.FrontiaApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.download.DownloadManager;
import com.sylefen.manager.secure.SecureDiskCache;
import com.sylefen.manager.service.SendService;
import com.sylefen.module.task.util.C;
import com.sylefen.module.task.util.CommonUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContextUtil extends FrontiaApplication {

	public final static boolean DEVELOPER_MODE = false;
	/**单例**/
	private static ContextUtil instance = null;
	
	public ContextUtil() {
		super();
	}
	/**
	 * Returns the instance stored in onCreate, or null before onCreate has run.
	 */
	public static ContextUtil getInstance() {
		return instance;
	}

	@TargetApi(9)
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Must run before the submitHistory call at the end of onCreate, because that call opens
		// SharedPreferences through getInstance.
		instance = this;
		
		DisplayUtil.init(this.getApplicationContext());
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this.getApplicationContext());
		
		initImageLoader(this.getApplicationContext());
		
		initCfg();
		
		initCustomCfg();
		
		initPackageName();
		
		initVersion();
		
		initDbUtils();
		
		initLocalDir();
		
		SendService.context = this;
		
		// With all arguments null nothing new is stored, so this call only resends records saved
		// by earlier calls.
		CourseUtil.submitHistory(null, null, null); 
	}
	
	private DbUtils dbUtils;

	public DbUtils getDbUtils() {
		return dbUtils;
	}

	private void initDbUtils() {
		// Opens or creates the database file at schema version 1. On a version change the listener
		// only logs, so no tables are migrated.
		dbUtils = DbUtils.create(this, "scho_dbutil.db", 1, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				// 当数据库版本升级时会回调到这里
				LogUtils.d("onUpgrade db");
			}
		});
		dbUtils.configAllowTransaction(true);
	}
	
	/**
	 * 初始化当前版本号
	 */
	private void initVersion() {
		/** 版本**/
		try {
			// If the package lookup throws, VERSION keeps its prior value and nothing is written
			// to preferences.
			ConstValue.VERSION = this.getVersionName();
			SharedPreferences sp = this.getSharedPreferences("version", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			// The version name, not the numeric version code, is saved under the key versionCode.
			e.putString("versionCode", ConstValue.VERSION);
			e.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得并返回当前版本名称
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	
	private void initCfg(){
		XmlResourceParser parser = this.getResources().getXml(R.xml.cfg);
		try {
			// Walks the pull events until the end of the document, and treats every start tag
			// except the cfg root as a name/value setting.
			for(int eventType = parser.getEventType();eventType != XmlPullParser.END_DOCUMENT;eventType = parser.next()){
				switch(eventType){
					case XmlPullParser.START_TAG:
						String tagname = parser.getName();
						if(!tagname.equals("cfg")){
							// nextText needs an element that holds only text. A nested tag throws
							// XmlPullParserException, which ends the whole walk, so settings after
							// it are not read.
							String str = parser.nextText();
							setConstantValue(tagname,str);
						}
						break;
					default:
						break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the parser whether parsing finished or failed.
			parser.close();
		}
	}
	
	private void initCustomCfg() {
		try {
			String courseDownloadCfgStr = CommonUtils.getFromRaw(this, R.raw.course_download);
			
			// getIntValue yields 0 when the key is absent. Any failure, such as bad JSON, is
			// swallowed and the field keeps its prior value.
			DownloadManager.MAX_DOWNLOAD_COURSE_NUM = JSONObject.parseObject(courseDownloadCfgStr).getIntValue("max_download_num");
		} catch (Exception e) {
			
		}
	}
	
	private void initPackageName(){
		ConstValue.PACKAGE_NAME = this.getPackageName();
	}
	
	/** 初始化本地目录 **/
	private void initLocalDir(){
		// Each of the five folders is created with its parents if missing; the result of mkdirs is
		// not checked.
		File file = new File(ConstValue.SCHO_DOWNLOAD);
		if(!file.exists()){
			file.mkdirs();
		}
		file = new File(ConstValue.SCHO_TEMP);
		if(!file.exists()){
			file.mkdirs();
		}
		file = new File(ConstValue.SCHO_UIL_CACHE);
		if(!file.exists()){
			file.mkdirs();
		}
		file = new File(ConstValue.SCHO_CHAT);
		if(!file.exists()){
			file.mkdirs();
		}
		file = new File(ConstValue.SCHO_CRASH);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	private void setConstantValue(String tagname,String str){
		// Skips the setting when the tag name or the text is empty, and also skips any tag not
		// listed below.
		if(!TextUtils.isEmpty(tagname) && !TextUtils.isEmpty(str)){
			if(tagname.equals("WEB_ADDRESS")){
				ConstValue.WEB_ADDRESS = str;
				// Prepends the address to whatever the prefix already holds, so a repeated
				// WEB_ADDRESS tag prefixes it twice. With a prefix of "p", values "A" then "B"
				// give "Ap" and then "BAp".
				C.TASK_INTERFACE_PRE = str + C.TASK_INTERFACE_PRE;
			}else if(tagname.equals("WEB_ADDRESS_NEW")){
				ConstValue.WEB_ADDRESS_NEW = str;
			}else if(tagname.equals("CHAT_SERVER_ADDRESS")){
				ConstValue.CHAT_SERVER_ADDRESS = str;
			}else if(tagname.equals("SOCKETPORT")){
				try{
					// Non-numeric text is ignored and SOCKETPORT keeps its prior value.
					ConstValue.SOCKETPORT = Integer.parseInt(str);
				}catch(Exception e){}
			}else if(tagname.equals("CHANNEL_ID")){
				ConstValue.CHANNEL_ID = str;
			}else if(tagname.equals("COMPANYID")){
				ConstValue.COMPANYID_STATIC = str;
			}
		}
	}
	
	/**
	 * 图片加载初始化
	 * @param context
	 */
	public void initImageLoader(Context context) {

		// The same folder serves as both the primary and the reserve directory of the disk cache
		// below.
		File cacheDir = new File(ConstValue.SCHO_UIL_CACHE);

		// Thread priority is NORM_PRIORITY minus 2, so 5 - 2 = 3. Memory keeps one size per image,
		// the disk cache holds at most 200 files named by MD5, and LIFO runs the most recently
		// queued loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCache(new SecureDiskCache(cacheDir, cacheDir, new Md5FileNameGenerator()))
				.diskCacheFileCount(200).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
