/*
 * Opens one database per chat account, holding invite messages in the table whose names
 * InviteMessgeDao defines. A single shared instance is handed out, and closeDB closes it and
 * clears it so the next getInstance opens a new one.
 */
package com.synerex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;

/**
 * 环信本地数据库（每个环信账号一个），存放群申请等邀请消息
 */
public class HuanxinDbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static HuanxinDbOpenHelper instance;

	/**
	 * The column names come from InviteMessgeDao, so the DAO's queries and this schema stay in
	 * step.
	 */
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " TEXT); ";

	private HuanxinDbOpenHelper(Context context) {
		// The file name uses the user logged in when the helper is built. A later login keeps the
		// old file until closeDB clears the instance.
		super(context, EMChatManager.getInstance().getCurrentUser() + "_huanxin.db", null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance. The application
	 * context is used so no screen is kept alive.
	 */
	public static synchronized HuanxinDbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new HuanxinDbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void closeDB() {
		if (instance != null) {
			try {
				// Any failure while closing is printed and ignored, and the instance is still
				// cleared below.
				instance.getWritableDatabase().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
