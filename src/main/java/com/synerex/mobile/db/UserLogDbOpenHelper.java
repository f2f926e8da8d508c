/*
 * Creates and opens the SQLite file behind UserLogDao, which holds one user_log table whose column
 * names come from UserLogDao's constants. Callers share one instance through getInstance. closeDB
 * closes that instance's database and clears it, so the next getInstance builds a new helper.
 * onCreate runs only when the database has no version yet, and onUpgrade only logs, so raising the
 * version leaves existing tables as they are.
 */
package com.synerex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mm.sdk.platformtools.Log;

/**
 * 操作日志持久化
 */
public class UserLogDbOpenHelper extends SQLiteOpenHelper
{
    /**
     * When an existing file has a lower version, SQLiteOpenHelper calls onUpgrade, which changes
     * nothing in the schema here.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Set on the first getInstance call and set back to null by closeDB.
     */
    private static UserLogDbOpenHelper instance;

    private static final String DBNAME = "mdc.db";

    /**
     * Because id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite never reuses an id, even after rows
     * are deleted. Every other column is TEXT with no default, so columns left out of an insert
     * hold null.
     */
    private static final String INIVTE_USERLOG_TABLE_CREATE = "CREATE TABLE " + UserLogDao.TABLE_NAME + " ("
            + UserLogDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UserLogDao.COLUMN_NAME_CODE + " TEXT, "
            + UserLogDao.COLUMN_NAME_CODENAME + " TEXT, "
            + UserLogDao.COLUMN_NAME_USERID + " TEXT, "
            + UserLogDao.COLUMN_NAME_USERNAME + " TEXT, "
            + UserLogDao.COLUMN_NAME_STARTDATE + " TEXT, "
            + UserLogDao.COLUMN_NAME_ENDDATE + " TEXT, "
            + UserLogDao.COLUMN_NAME_RESULT + " TEXT, "
            + UserLogDao.COLUMN_NAME_REMARK + " TEXT, "
            + UserLogDao.COLUMN_NAME_CONTENT + " TEXT, "
            + UserLogDao.COLUMN_NAME_DEVICETYPE + " TEXT"
            + "); ";

    private UserLogDbOpenHelper(Context context)
    {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static UserLogDbOpenHelper getInstance(Context context)
    {
        Log.i("UserLogDbOpenHelper","UserLogDbOpenHelper.getInstance()");
        if (instance == null)
        {
            // The application context is kept instead of the caller's context, so the long-lived
            // helper holds no reference to an activity.
            instance = new UserLogDbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getUserDatabaseName()
    {
        return DBNAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.i("UserLogDbOpenHelper","UserLogDbOpenHelper.onCreate:"+INIVTE_USERLOG_TABLE_CREATE);
        db.execSQL(INIVTE_USERLOG_TABLE_CREATE);
        Log.i("UserLogDbOpenHelper","UserLogDbOpenHelper.db.execSQL");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("UserLogDbOpenHelper","UserLogDbOpenHelper.onUpgrade");
    }

    /**
     * getWritableDatabase may open or create the database only so it can be closed. Any exception
     * is printed, and the instance is cleared either way.
     */
    public void closeDB()
    {
        if (instance != null)
        {
            try
            {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            instance = null;
        }
    }
}
