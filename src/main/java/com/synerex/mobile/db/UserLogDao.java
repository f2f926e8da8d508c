/*
 * Stores operation-log rows in a local SQLite table and hands them to a commit task once enough
 * have built up. Each method gets its database from the shared helper singleton. saveUserLog
 * writes one row, then reads the whole table back through getUserLogList. When there are 20 or
 * more rows, it starts a CommitOpetationLogtask with that list and with this DAO. The delete
 * methods clear every row or a single row by id, and every database call is skipped when the
 * database is not open.
 */
package com.synerex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.task.CommitOpetationLogtask;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

public class UserLogDao
{
    /**
     * Comes from getInstance, so every DAO instance works on the same helper and database file.
     */
    private UserLogDbOpenHelper dbHelper;
    /**
     * The application object is cast to AppContext, which throws ClassCastException if it is some
     * other class. It is kept only so saveUserLog can pass it to the commit task.
     */
    private AppContext cta;

    public UserLogDao(Context context)
    {
        dbHelper = UserLogDbOpenHelper.getInstance(context);
        cta = (AppContext) context.getApplicationContext();
        Log.i("UserLogDao", "UserLogDao  init");
    }

    // 表名
    public static final String TABLE_NAME = "user_log";

    // 主键
    public static final String COLUMN_NAME_ID = "id";

    // 数据库存放数据name
    public static final String COLUMN_NAME_CODE = "code";
    public static final String COLUMN_NAME_CODENAME = "codeName";
    public static final String COLUMN_NAME_USERID = "userId";
    public static final String COLUMN_NAME_USERNAME = "username";
    public static final String COLUMN_NAME_STARTDATE = "startDate";
    public static final String COLUMN_NAME_ENDDATE = "endDate";
    public static final String COLUMN_NAME_RESULT = "result";
    public static final String COLUMN_NAME_REMARK = "remark";
    public static final String COLUMN_NAME_CONTENT = "content";
    public static final String COLUMN_NAME_DEVICETYPE = "deviceType";

    /**
     * Reads every row of the table into new UserLog objects, in the order SQLite returns them. The
     * result is an empty list when the table has no rows or the database is not open.
     */
    public List<UserLog> getUserLogList()
    {
        Log.i("UserLogDao", "UserLogDao  getUserLogList");
        // 获取可读的Sqlite数据库：
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<UserLog> userLogs = new ArrayList<UserLog>();

        if (db.isOpen())
        {

            // 其中的游标Cursor类似jdbc的ResultSet
            // rawQuery()方法需要传入一条sql语句,"?"表示查询条件的占位符
            // rawQuery()方法的第二个参数会对sql当中的占位符赋值
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            // 判断查询到的结果集中是否有下一条数据
            while (cursor.moveToNext())
            {
                // Columns are found by name, so their order in the table does not matter. Every
                // value, including the integer id, is read as a string.
                String Id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String Code = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CODE));
                String CodeName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CODENAME));
                String UserId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
                String Username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
                String StartDate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STARTDATE));
                String EndDate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENDDATE));
                String Result = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RESULT));
                String Remark = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMARK));
                String Content = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT));
                String deviceType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEVICETYPE));
                UserLog userLog = new UserLog();
                userLog.setId(Id);
                userLog.setCode(Code);
                userLog.setCodeName(CodeName);
                userLog.setUserId(UserId);
                userLog.setUsername(Username);
                userLog.setStartDate(StartDate);
                userLog.setEndDate(EndDate);
                userLog.setResult(Result);
                userLog.setRemark(Remark);
                userLog.setContent(Content);
                userLog.setDeviceType(deviceType);

                userLogs.add(userLog);
                // Logs each row as it is read, including the user id, name and content.
                Log.i("UserLogDao", "UserLogDao  getUserLogList:" + "---Id:" + userLog.getId() + ",code:" + userLog.getCode() + ",codename:"
                        + userLog.getCodeName() + ",UserId:" + userLog.getUserId() + ",username:" + userLog.getUsername() + ",startDate:"
                        + userLog.getStartDate() + "result:" + Result + ",remark:" + Remark + ",content:" + Content);
            }
            // 关闭游标，释放资源
            cursor.close();
        }

        return userLogs;
    }

    /**
     * Passing a null where clause makes delete match every row in the table.
     */
    public void deleteUserLog()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen())
        {
            db.delete(TABLE_NAME, null, null);
        }
        Log.i("UserLogDao", "UserLogDao  deleteUserLog");
    }

    /**
     * The id is bound as a parameter. An id that matches no row deletes nothing.
     */
    public void deleteUserLogById(String id)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen())
        {
            db.delete(TABLE_NAME, "id = ?", new String[] { id });
        }
        Log.i("UserLogDao", "UserLogDao  deleteUserLogById,id:" + id);
    }

    /**
     * The id is never put into the values, so SQLite assigns the next autoincrement key. With no
     * other unique column, replace therefore acts as a plain insert.
     */
    public void saveUserLog(UserLog userLog)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_CODE, userLog.getCode());
        values.put(COLUMN_NAME_CODENAME, userLog.getCodeName());
        // A null or empty user id is stored as "0" rather than as null, and the username below is
        // handled the same way.
        if (!TextUtils.isEmpty(userLog.getUserId()))
        {
            values.put(COLUMN_NAME_USERID, userLog.getUserId());
        }
        else
        {
            values.put(COLUMN_NAME_USERID, "0");
        }
        if (!TextUtils.isEmpty(userLog.getUsername()))
        {
            values.put(COLUMN_NAME_USERNAME, userLog.getUsername());
        }
        else
        {
            values.put(COLUMN_NAME_USERNAME, "0");
        }
        values.put(COLUMN_NAME_STARTDATE, userLog.getStartDate());
        values.put(COLUMN_NAME_ENDDATE, userLog.getEndDate());
        values.put(COLUMN_NAME_RESULT, userLog.getResult());
        // Remark and content are only put when non-empty. Otherwise their columns are left out and
        // hold null, since the table defines no defaults.
        if (!TextUtils.isEmpty(userLog.getRemark()))
        {
            values.put(COLUMN_NAME_REMARK, userLog.getRemark());
        }
        if (!TextUtils.isEmpty(userLog.getContent()))
        {
            values.put(COLUMN_NAME_CONTENT, userLog.getContent());
        }
        values.put(COLUMN_NAME_DEVICETYPE, userLog.getDeviceType());
        if (db.isOpen())
        {
            db.replace(TABLE_NAME, null, values);
        }
        // 累计20条及以上时提交日志
        List<UserLog> uls = getUserLogList();
        if (uls.size() >= 20 && cta != null)
        {
            new CommitOpetationLogtask(cta, uls, UserLogDao.this).execute();
        }
    }

}
