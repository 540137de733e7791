/*
 * Caches question-and-answer entries as rows built from string-keyed maps. The 16 keys of
 * Interface.QA_NEW_QUESTION_RESULT name the columns, in index order after _id. saveQa writes one
 * row per map, passing the values at indexes 1, 2, 4, 6, 11, 13 and 14 through
 * StringSecUtil.encrypt. readQa rebuilds the maps, passing those same columns through
 * StringSecUtil.decrypt, so both methods must use the same set of indexes. deleteAll clears the
 * table, and the file name is not per user.
 */
package com.sylefen.manager.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylefen.manager.secure.StringSecUtil;
import com.sylefen.manager.service.Interface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBQAHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;

	public DBQAHelper(Context context) {
		super(context, "scho_qa" + ".db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Key index k becomes table column k + 1 because _id is column 0; readQa reads columns by
		// this position.
		String sql = "CREATE TABLE IF NOT EXISTS qa_table ( _id INTEGER primary key autoincrement, "
				+ Interface.QA_NEW_QUESTION_RESULT[0] + " VARCHAR, " // 问题的id
				+ Interface.QA_NEW_QUESTION_RESULT[1] + " VARCHAR, " // 问题的 标题
				+ Interface.QA_NEW_QUESTION_RESULT[2] + " VARCHAR, " // 问题的 内容
				+ Interface.QA_NEW_QUESTION_RESULT[3] + " VARCHAR, " // 问题的
																		// 提问时间
				+ Interface.QA_NEW_QUESTION_RESULT[4] + " VARCHAR, " // 问答的
																		// 名称
				+ Interface.QA_NEW_QUESTION_RESULT[5] + " VARCHAR, " // 问答的
																		// id
				+ Interface.QA_NEW_QUESTION_RESULT[6] + " VARCHAR, " // 问题所属问答的描述
				+ Interface.QA_NEW_QUESTION_RESULT[7] + " VARCHAR, " // 问题的 状态
																		// 1：报名
																		// 5:回答结束
				+ Interface.QA_NEW_QUESTION_RESULT[8] + " VARCHAR, " // 问题的
																		// 偷听
																		// 人数
				+ Interface.QA_NEW_QUESTION_RESULT[9] + " VARCHAR, " // 问题下的
																		// 回答
																		// 个数
				+ Interface.QA_NEW_QUESTION_RESULT[10] + " VARCHAR, " // 问题的
																		// 最新回答
																		// 时间
				+ Interface.QA_NEW_QUESTION_RESULT[11] + " VARCHAR, " // 提问者
																		// 用户名
				+ Interface.QA_NEW_QUESTION_RESULT[12]
				+ " VARCHAR, " // 提问者 vip标志
				+ Interface.QA_NEW_QUESTION_RESULT[13] + " VARCHAR, " // 提问者
																		// 头像路径
				+ Interface.QA_NEW_QUESTION_RESULT[14] + " VARCHAR, " //发布者用户名称
				+ Interface.QA_NEW_QUESTION_RESULT[15] + " VARCHAR) "; //发布者职位
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Each map in the list must hold all 16 keys; the rows are appended to whatever the table
	 * already holds.
	 */
	public void saveQa(List<Map<String, Object>> list) {

		SQLiteDatabase db = getWritableDatabase();

		// Rows are inserted one at a time with no transaction, so if one insert fails the rows
		// before it stay in the table.
		for (int i = 0; i < list.size(); i++) {

			String sql = "insert into qa_table ("
					+ Interface.QA_NEW_QUESTION_RESULT[0] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[1] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[2] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[3] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[4] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[5] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[6] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[7] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[8] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[9] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[10] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[11] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[12] + ", "
					+ Interface.QA_NEW_QUESTION_RESULT[13] + ", " 
					+ Interface.QA_NEW_QUESTION_RESULT[14] + ", " 
					+ Interface.QA_NEW_QUESTION_RESULT[15]
						+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
			// Values at the seven encrypted indexes have toString called on them first, so a
			// missing key there throws NullPointerException. Values at the other indexes are bound
			// as they are, and a missing key there is stored as NULL.
			Object[] params = {
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[0]),
					StringSecUtil.encrypt(list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[1]).toString()),
					StringSecUtil.encrypt(list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[2]).toString()),
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[3]) ,
					StringSecUtil.encrypt(list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[4]).toString()),
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[5]) ,
					StringSecUtil.encrypt(list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[6]).toString()) ,
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[7]),
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[8]),
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[9]) ,
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[10]),
					StringSecUtil.encrypt(list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[11]).toString()),
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[12]),
					StringSecUtil.encrypt(list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[13]).toString()),
					StringSecUtil.encrypt(list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[14]).toString()),
					list.get(i).get(Interface.QA_NEW_QUESTION_RESULT[15])
					
			};

			db.execSQL(sql, params);

		}

		db.close();

	}
	
	
	// 查询
	public void readQa(List<Map<String, Object>> list) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from qa_table";
		Cursor cursor = db.rawQuery(sql, null);
		
		// Every value comes back through getString, so numbers saved in the unencrypted columns
		// are returned as text.
		while ( cursor.moveToNext() )
		{
			
			Map<String , Object> map = new HashMap<String, Object>();
			// Key index k is read from cursor column k + 1; e.g. key 0 comes from column 1 and key
			// 15 from column 16.
			map.put(Interface.QA_NEW_QUESTION_RESULT[0], cursor.getString(1));
			// The seven columns saveQa stored through encrypt are passed through decrypt here; all
			// other columns are returned exactly as stored.
			map.put(Interface.QA_NEW_QUESTION_RESULT[1], StringSecUtil.decrypt(cursor.getString(2)));
			map.put(Interface.QA_NEW_QUESTION_RESULT[2], StringSecUtil.decrypt(cursor.getString(3)));
			map.put(Interface.QA_NEW_QUESTION_RESULT[3], cursor.getString(4));
			map.put(Interface.QA_NEW_QUESTION_RESULT[4], StringSecUtil.decrypt(cursor.getString(5)));
			map.put(Interface.QA_NEW_QUESTION_RESULT[5], cursor.getString(6));
			map.put(Interface.QA_NEW_QUESTION_RESULT[6], StringSecUtil.decrypt(cursor.getString(7)));
			map.put(Interface.QA_NEW_QUESTION_RESULT[7], cursor.getString(8));
			map.put(Interface.QA_NEW_QUESTION_RESULT[8], cursor.getString(9));
			map.put(Interface.QA_NEW_QUESTION_RESULT[9], cursor.getString(10));
			map.put(Interface.QA_NEW_QUESTION_RESULT[10], cursor.getString(11));
			map.put(Interface.QA_NEW_QUESTION_RESULT[11], StringSecUtil.decrypt(cursor.getString(12)));
			map.put(Interface.QA_NEW_QUESTION_RESULT[12], cursor.getString(13));
			map.put(Interface.QA_NEW_QUESTION_RESULT[13], StringSecUtil.decrypt(cursor.getString(14)));
			map.put(Interface.QA_NEW_QUESTION_RESULT[14], StringSecUtil.decrypt(cursor.getString(15)));
			map.put(Interface.QA_NEW_QUESTION_RESULT[15], cursor.getString(16));
			
			list.add(map);
		}

		if ( cursor != null )
			cursor.close();

		db.close();
	}

	// 删除
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();

		// The table uses autoincrement, so SQLite keeps counting after this delete and new rows
		// get _id values above the old ones.
		String sql = "delete from qa_table ";
		db.execSQL(sql);

		db.close();
	}

}
