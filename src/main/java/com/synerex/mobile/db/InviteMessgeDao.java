/*
 * Accesses the invite-message table in the account's database through the shared helper. The
 * column constants here are also used to build the table's schema.
 */
package com.synerex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 群申请等邀请消息
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	/**
	 * The "from" column is stored as "username".
	 */
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	private HuanxinDbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		// Every DAO shares one helper, and so one database file.
		dbHelper = HuanxinDbOpenHelper.getInstance(context);
	}

	/** 删除来自该用户（或群）的邀请消息 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The sender is bound as a parameter rather than joined into the SQL. Every row from
			// that sender is deleted, and none if there is no match.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
		}
	}
}
