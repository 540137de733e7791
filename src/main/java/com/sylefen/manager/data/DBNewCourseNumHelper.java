/*
 * Keeps a running total of new-course counts in its own database file. save appends each number as
 * a row, readAllNewCourseNum adds up all rows, and deleteAll clears them. save leaves the database
 * open; it is closed by close, readAllNewCourseNum or deleteAll.
 */
package com.sylefen.manager.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBNewCourseNumHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public DBNewCourseNumHelper(Context context) {
		super(context, "scho_new_course_num" + ".db", null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS new_course_num_table ( _id INTEGER primary key autoincrement, num INTEGER) ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 添加
	public void save(int num) {
		SQLiteDatabase db = getWritableDatabase();

		String sql = "insert into new_course_num_table ( num ) "
				+ "values(?)";
		Object[] params = { num };
		db.execSQL(sql, params);
	}
	
	//关闭数据库
	@Override
	public void close() {
		// getWritableDatabase opens the database first if it is not already open, so this close
		// always has a handle to close.
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}
	
	//查询全部
	public int readAllNewCourseNum()
	{
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from new_course_num_table";
		Cursor cursor = db.rawQuery(sql, null);
		int num = 0;
		
		// Column 1 is num; e.g. rows holding 3 and 5 give 8, and an empty table gives 0.
		while (cursor.moveToNext())
		{
			num += cursor.getInt(1);
		}

		if (cursor != null)
			cursor.close();

		db.close();
		
		return num;
	}
	
	// 删除
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();

		String sql = "delete from new_course_num_table";
		db.execSQL(sql);
		
		db.close();
	}
	
}
