/*
 * Each user gets a separate database file, named from UserInfo's user id, holding one chat_msg
 * table. Every public method opens the database, does its work and closes it again, so no
 * connection is held between calls. Messages are ordered by their autoincrement _id, which follows
 * insertion order. Paging counts back from the newest message.
 */
package com.sylefen.manager.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.chatNew.GroupMes;

import java.util.List;

/**
 * Keeps each group's chat messages in a database file for each user, in the order they were saved.
 */
public class DBChatNewHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	/** Messages read by one readMsgLimit call. */
	private static final int PAGE_SIZE = 10;

	public DBChatNewHelper(Context context) {
		// The user id must already be set when this is constructed, because it picks the file; for
		// example, the id "a-b" opens scho_chat_newa_b.db.
		super(context, "scho_chat_new" + UserInfo.getUserId().replace("-", "_") + ".db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS chat_msg "
				+ "( _id INTEGER primary key autoincrement, type INTEGER, groupId INTEGER, groupName VARCHAR, msgContent VARCHAR, msgTrueContent VARCHAR, time VARCHAR, sender INTEGER, senderHeadImgUrl VARCHAR, senderNick VARCHAR) ";
		db.execSQL(sql);
	}

	/**
	 * Only version 1 exists, so there is nothing to migrate; raising DATABASE_VERSION would leave
	 * the existing table exactly as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveMsg(GroupMes msg) {
		SQLiteDatabase db = getWritableDatabase();
		insert(db, msg);
		db.close();
	}

	public void saveMsgList(List<GroupMes> list) {
		SQLiteDatabase db = getWritableDatabase();
		// The whole list is inserted through one open database, which is closed once after the
		// loop.
		for (GroupMes msg : list) {
			insert(db, msg);
		}
		db.close();
	}

	private void insert(SQLiteDatabase db, GroupMes msg) {
		String sql = "insert into chat_msg ( type, groupId, groupName, msgContent, msgTrueContent, time, sender, senderHeadImgUrl, senderNick ) "
				+ "values(?,?,?,?,?,?,?,?,?)";
		Object[] params = { msg.getType(), msg.getGroupId(), msg.getGroupName(), msg.getMsgContent(),
				msg.getMsgTrueContent(), msg.getTime(), msg.getSender(), msg.getSenderHeadImgUrl(), msg.getSenderNick() };
		db.execSQL(sql, params);
	}

	/**
	 * Puts page number page of the group's messages (page 0 the newest) in front of list, oldest
	 * first.
	 */
	public void readMsgLimit(List<GroupMes> list, int groupId, int page) {
		SQLiteDatabase db = getWritableDatabase();
		// Rows come newest first, skipping page * PAGE_SIZE of them: page 0 reads the 10 newest,
		// and page 2 reads the 21st to 30th newest.
		Cursor cursor = db.rawQuery("select * from chat_msg where groupId = ? order by _id desc limit ? offset ?",
				new String[] { Integer.toString(groupId), Integer.toString(PAGE_SIZE), Integer.toString(page * PAGE_SIZE) });
		while (cursor.moveToNext()) {
			// Inserting each row at index 0 reverses the descending order, so the page lands in
			// front of what the list already holds, oldest first; rows 30, 29, …, 21 end up as 21
			// … 30.
			list.add(0, read(cursor));
		}
		cursor.close();
		db.close();
	}

	/** Adds all the group's messages to list, oldest first. */
	public void readAllMsg(List<GroupMes> list, int groupId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from chat_msg where groupId = ? order by _id",
				new String[] { Integer.toString(groupId) });
		while (cursor.moveToNext()) {
			list.add(read(cursor));
		}
		cursor.close();
		db.close();
	}

	/** The text of the group's last message, "" when there is none. */
	public String readGroupLastMsg(int groupId) {
		return readLast(groupId, "msgContent");
	}

	/** The time of the group's last message, "" when there is none. */
	public String readGroupLastMsgTime(int groupId) {
		return readLast(groupId, "time");
	}

	private String readLast(int groupId, String column) {
		SQLiteDatabase db = getWritableDatabase();
		// The column name is joined into the SQL text, while groupId goes in as a bound argument.
		Cursor cursor = db.rawQuery("select " + column + " from chat_msg where groupId = ? order by _id desc limit 1",
				new String[] { Integer.toString(groupId) });
		// A group with no rows gives the empty string; a stored NULL in the column still comes
		// back as null.
		String value = cursor.moveToNext() ? cursor.getString(0) : "";
		cursor.close();
		db.close();
		return value;
	}

	// Column indexes follow the CREATE TABLE order, with index 0 being _id.
	private GroupMes read(Cursor cursor) {
		GroupMes msg = new GroupMes();
		msg.setType(cursor.getInt(1));
		msg.setGroupId(cursor.getInt(2));
		msg.setGroupName(cursor.getString(3));
		msg.setMsgContent(cursor.getString(4));
		msg.setMsgTrueContent(cursor.getString(5));
		msg.setTime(cursor.getString(6));
		msg.setSender(cursor.getInt(7));
		msg.setSenderHeadImgUrl(cursor.getString(8));
		msg.setSenderNick(cursor.getString(9));
		return msg;
	}
}
