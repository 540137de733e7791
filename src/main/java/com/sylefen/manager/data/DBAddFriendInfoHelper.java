/*
 * Stores friend-request notifications for the signed-in user in one SQLite table inside a per-user
 * database file. Each public method opens the writable database, runs its statement and closes the
 * database before returning, so no handle is kept between calls. save adds one DC_AddFriendInfo
 * row, readAll appends every row newest first, setIfRead and GetUnreadNum work on the ifRead flag,
 * and deleteAll empties the table.
 */
package com.sylefen.manager.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.contact.DC_AddFriendInfo;

import java.util.List;

public class DBAddFriendInfoHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public DBAddFriendInfoHelper(Context context) {
		// The user id has its dashes turned into underscores and is appended to the file name, so
		// each user gets a separate file; e.g. id "ab-cd" gives "scho_add_friend_infoab_cd.db".
		super(context,
				"scho_add_friend_info"
						+ UserInfo.getUserId().replace("-", "_") + ".db",
				null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS add_friend_info "
				+ "( _id INTEGER primary key autoincrement, type INTEGER, time VARCHAR, senderHeadimgUrl VARCHAR, senderId INTEGER, senderName VARCHAR, receiveId INTEGER, msgContent VARCHAR, ifRead INTEGER) ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 添加
	public void save(DC_AddFriendInfo addFriendInfo) {
		SQLiteDatabase db = getWritableDatabase();

		String sql = "insert into add_friend_info ( type, time, senderHeadimgUrl, senderId, senderName, receiveId, msgContent, ifRead ) "
				+ "values(?,?,?,?,?,?,?,?)";
		// The values must stay in the same order as the column list above; _id is left out because
		// autoincrement fills it.
		Object[] params = { addFriendInfo.getType(), addFriendInfo.getTime(),
				addFriendInfo.getSenderHeadimgUrl(),
				addFriendInfo.getSenderId(), addFriendInfo.getSenderName(),
				addFriendInfo.getReceiveId(), addFriendInfo.getMsgContent(),
				addFriendInfo.getIfRead() };
		db.execSQL(sql, params);
		db.close();
	}

	// 查询
	public void readAll(List<DC_AddFriendInfo> list) {
		SQLiteDatabase db = getWritableDatabase();
		// time is VARCHAR, so the sort compares text; in descending order "9" comes before "10".
		String sql = "select * from add_friend_info order by time desc";
		Cursor cursor = db.rawQuery(sql, null);

		// Columns are read by position: index 0 is _id and is skipped, and indexes 1 to 8 follow
		// the CREATE TABLE order, so a schema change must shift these reads too.
		while (cursor.moveToNext()) {
			DC_AddFriendInfo addFriendInfo = new DC_AddFriendInfo();

			addFriendInfo.setType(cursor.getInt(1));
			addFriendInfo.setTime(cursor.getString(2));
			addFriendInfo.setSenderHeadimgUrl(cursor.getString(3));
			addFriendInfo.setSenderId(cursor.getInt(4));
			addFriendInfo.setSenderName(cursor.getString(5));
			addFriendInfo.setReceiveId(cursor.getInt(6));
			addFriendInfo.setMsgContent(cursor.getString(7));
			addFriendInfo.setIfRead(cursor.getInt(8));
			
			list.add(addFriendInfo);
		}

		if (cursor != null)
			cursor.close();

		db.close();
	}
	
	// 设置为已读
	public void setIfRead(String time, int ifRead) {
		SQLiteDatabase db = getWritableDatabase();
		// Every row whose time text equals the argument is updated, so two requests saved with the
		// same time change together.
		String sql = "update add_friend_info set ifRead = " + Integer.toString(ifRead) + " where time = ?";
		db.execSQL(sql, new Object[] { time });
		db.close();
	}
	
	//获取未读消息数
	public int GetUnreadNum()
	{
		int num = 0;
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// Unread means ifRead is 0; the count comes from the cursor's getCount, and any
			// exception makes the method return 0.
			String sql = "select * from add_friend_info where ifRead = " + Integer.toString(0);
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

	// 删除
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();

		// Because the key uses autoincrement, SQLite keeps counting after this delete and new rows
		// do not reuse old _id values.
		String sql = "delete from add_friend_info";
		db.execSQL(sql);

		db.close();
	}

}
