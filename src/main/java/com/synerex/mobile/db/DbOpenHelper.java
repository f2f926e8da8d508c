/*
 * Opens the local reminder database, calendar.db, whose single table stores a title and a time for
 * each reminder.
 */
package com.synerex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 日程提醒数据库（OperateCalendar 的 title、time）
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	public DbOpenHelper(Context context) {
		// Version 1 and a null cursor factory. onUpgrade runs only when this number is raised.
		super(context, "calendar.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both title and time are stored as text, and the id is assigned automatically.
		db.execSQL("CREATE TABLE remindar (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
