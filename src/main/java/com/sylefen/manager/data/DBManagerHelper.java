/*
 * Defines the shared cache database "scho.db", whose name does not depend on the user, holding two
 * tables with nearly the same columns: homepage_table and hotcourse_table. The helper only builds
 * the schema and has no read or write methods. ID, PUBLISHTIME and both table names are public so
 * other classes can use them, while the other column names stay private here.
 */
package com.sylefen.manager.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManagerHelper extends SQLiteOpenHelper {
	public static final String ID = "_id";
	public static final String PUBLISHTIME = "Publishtime";
	//获取数据
		private static final int DATABASE_VERSION = 7;
		private static final String ABILITYTAG = "abilityTag";
		private static final String MODULETAG = "moduleTag";
		private static final String MAINTITLE = "maintitle";
		private static final String SUBTITLE = "subtitle";
		private static final String CONTENT = "content";
		private static final String EXTRAIMGURL = "extraImgUrl";
		private static final String TIME = "time";
		private static final String NOTES = "note_count";
		private static final String FAVORITE = "favo_count";
		private static final String TABLEID = "module_id";
		private static final String URL = "module_content_url";
		private static final String CONTENTID = "module_content_ID";
		
		//获取详细页数据
		private static final String MAXIMAGEURL = "maximageurl";
		private static final String VIDEOURL = "videourl";
		private static final String REMARKS = "remarks";
		private static final String INTRODUCE = "introduce";
		private static final String HISTORY = "history";
		private static final String ORDERDIY = "orderdiy";
		private static final String BETWEENNOW = "betweennow";
		
		public static final String HOMAPAGE_TABLE_NAME = "homepage_table";
		public static final String HOTCOURSE_TABLE_NAME = "hotcourse_table";
	public DBManagerHelper(Context context) {
		super(context, "scho.db", null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except _id is VARCHAR, so counts such as note_count and favo_count are
		// stored as text.
		String sql = "CREATE TABLE IF NOT EXISTS " + HOMAPAGE_TABLE_NAME
				+ " (" + ID + " INTEGER primary key autoincrement, " 
				+ ABILITYTAG + " VARCHAR, " 
				+ MODULETAG + " VARCHAR, " 
				+ MAINTITLE + " VARCHAR, " 
				+ SUBTITLE + " VARCHAR, "
				+ CONTENT + " VARCHAR, " 
				+ EXTRAIMGURL + " VARCHAR, "
				+ TIME + " VARCHAR, " 
				+ NOTES + " VARCHAR, " 
				+ FAVORITE + " VARCHAR, " 
				+ TABLEID + " VARCHAR, "
				+ URL + " VARCHAR, "
				+ CONTENTID + " VARCHAR, "
				
				+ MAXIMAGEURL + " VARCHAR, "
				+ VIDEOURL + " VARCHAR, "
				+ REMARKS + " VARCHAR, "
				+ INTRODUCE + " VARCHAR, "
				+ HISTORY + " VARCHAR, "
				+ ORDERDIY + " VARCHAR, "
				+ BETWEENNOW + " VARCHAR, "
				+ PUBLISHTIME + " VARCHAR) ";
		db.execSQL(sql);
		
		// hotcourse_table has the same columns as homepage_table except betweennow and
		// Publishtime, so a query naming either of those fails on this table with a no-such-column
		// error.
		sql = "CREATE TABLE IF NOT EXISTS " + HOTCOURSE_TABLE_NAME
				+ " (" + ID + " INTEGER primary key autoincrement, " 
				+ ABILITYTAG + " VARCHAR, " 
				+ MODULETAG + " VARCHAR, " 
				+ MAINTITLE + " VARCHAR, " 
				+ SUBTITLE + " VARCHAR, "
				+ CONTENT + " VARCHAR, " 
				+ EXTRAIMGURL + " VARCHAR, "
				+ TIME + " VARCHAR, " 
				+ NOTES + " VARCHAR, " 
				+ FAVORITE + " VARCHAR, " 
				+ TABLEID + " VARCHAR, "
				+ URL + " VARCHAR, "
				+ CONTENTID + " VARCHAR, "
				
				+ MAXIMAGEURL + " VARCHAR, "
				+ VIDEOURL + " VARCHAR, "
				+ REMARKS + " VARCHAR, "
				+ INTRODUCE + " VARCHAR, "
				+ HISTORY + " VARCHAR, "
				+ ORDERDIY + " VARCHAR) ";
		db.execSQL(sql);
		
	}
	/**
	 * With an empty body, an older installed database only gets its version number raised; no
	 * table or column is added, so a schema change needs code here as well as in onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
