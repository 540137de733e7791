/*
 * Keeps group join requests for the signed-in user in a per-user SQLite file, one chat_add_info
 * table. Each method opens the writable database, runs a statement and closes it again.
 * DC_AddGroupInfo public fields map one to one onto the table columns: save writes them, readAll
 * rebuilds objects newest first, GetUnreadNum counts rows whose ifAdd is 0, setIfAdd changes ifAdd
 * by time, and deleteAll empties the table.
 */
package com.sylefen.manager.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.chatNew.DC_AddGroupInfo;

import java.util.List;

public class DBChatAddRequestInfoHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	
	public DBChatAddRequestInfoHelper( Context context )
	{
		// Dashes in the user id become underscores, e.g. id "ab-cd" gives
		// "scho_chat_add_infoab_cd.db".
		super(context, "scho_chat_add_info" + UserInfo.getUserId().replace("-", "_") + ".db", null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS chat_add_info "
				+ "( _id INTEGER primary key autoincrement, type INTEGER, ifAdd INTEGER, time VARCHAR, headimg_url VARCHAR, account INTEGER, nick VARCHAR, GroupName VARCHAR, GroupId INTEGER, rejectReason VARCHAR) ";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	// 添加
	public void save( DC_AddGroupInfo info, String time ) {
		SQLiteDatabase db = getWritableDatabase();
		
		String sql = "insert into chat_add_info ( type, ifAdd, time, headimg_url, account, nick, GroupName, GroupId, rejectReason ) "
				+ "values(?,?,?,?,?,?,?,?,?)";
		Object[] params = { info.type, info.ifAdd, info.time, info.headimg_url, info.account, info.nick, info.GroupName, info.GroupId, info.rejectReason };
		db.execSQL(sql, params);
		db.close();
	}
	
	// 查询
	public void readAll( List<DC_AddGroupInfo> list ) {
		SQLiteDatabase db = getWritableDatabase();
		// time is compared as text, so descending order puts "9" before "10".
		String sql = "select * from chat_add_info order by time desc";
		Cursor cursor = db.rawQuery(sql, null);
		
		// Reads go by position: index 0 is _id and is skipped, and indexes 1 to 9 follow the
		// CREATE TABLE column order.
		while (cursor.moveToNext())
		{
			DC_AddGroupInfo info = new DC_AddGroupInfo();
			info.type = cursor.getInt(1);
			info.ifAdd = cursor.getInt(2);
			info.time = cursor.getString(3);
			info.headimg_url = cursor.getString(4);
			info.account = cursor.getInt(5);
			info.nick = cursor.getString(6);
			info.GroupName = cursor.getString(7);
			info.GroupId = cursor.getInt(8);
			info.rejectReason = cursor.getString(9);
			
			list.add(info);
		}

		if (cursor != null)
			cursor.close();

		db.close();
	}
	
	//获取未读消息数
	public int GetUnreadNum()
	{
		int num = 0;
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// Rows with ifAdd 0 are counted through getCount; an exception makes the result 0.
			String sql = "select * from chat_add_info where ifAdd = " + Integer.toString(0);
			Cursor c = db.rawQuery(sql, null);
			num = c.getCount();
			if (c != null)
			{
				c.close();
			}
			db.close();
		}
		catch (Exception e) {
			num = 0;
		}
		return num;
	}
	
	// 设置为已读
	public void setIfAdd(String time, int ifAdd) {
		SQLiteDatabase db = getWritableDatabase();
		// ifAdd is an int and is joined into the SQL text, while time is bound; every row with the
		// same time text is changed.
		String sql = "update chat_add_info set ifAdd = " + Integer.toString(ifAdd) + " where time = ?";
		db.execSQL(sql, new Object[] { time });
		db.close();
	}

	// 删除
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();

		String sql = "delete from chat_add_info";
		db.execSQL(sql);

		db.close();
	}
}
