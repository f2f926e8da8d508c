/*
 * Sets up a local SQLite database with three tables (tasks, projects and documents). It exposes
 * the table names, column names, create and drop SQL, and column projection arrays as constants
 * for other code to query with. The constructor only builds the open helper. open() gets the
 * writable database and then rebuilds all three tables from scratch, and close() releases both the
 * database and the helper. The helper's create and upgrade callbacks do nothing, so the schema
 * comes entirely from the statements run in open().
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseAdapter {
	private static final String DATABASE_NAME = "cootask4android.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Null until open() runs; close() checks for that case.
	 */
	private SQLiteDatabase db;
	private ReaderDbOpenHelper dbOpenHelper;
	/**
	 * Every table uses this autoincrement integer key, the column name that Android cursor
	 * adapters expect for a row id.
	 */
	public static final String RECORD_ID = "_id";

	// 任务数据库表信息
	public static final String TABLE_NAME_TASK = "t_tasks";
	public static final String TASKID = "taskId";
	public static final String NAME = "name";
	public static final String TASK_STATUS = "status";
	public static final String TASK_URGENCY = "urgency";
	public static final String TASK_ENDTIME = "endtime";
	public static final String TASK_MEMBERCOUNT = "memberCount";
	public static final String TASK_DOCCOUNT = "docCount";
	public static final String TASK_NOTECOUNT ="noteCount";
	public static final String TASK_TIMEOUT = "taskTimeCount";
	public static final String TASK_TYPE = "taskType";
	
	// 项目数据库表信息
	public static final String TABLE_NAME_PROJECT = "t_projects";
	
	// 文档数据库表信息
	public static final String TABLE_NAME_DOC = "t_docs";
	
	/**
	 * Column names for t_tasks; the strings match the top-level task constants, and TASK_ENDMONTH
	 * exists only here.
	 */
	public interface TasksColumns {
		String TASKID = "taskId";
		String NAME = "name";
		String TASK_STATUS = "status";
		String TASK_URGENCY = "urgency";
		String TASK_ENDTIME = "endtime";
		String TASK_MEMBERCOUNT = "memberCount";
		String TASK_DOCCOUNT = "docCount";
		String TASK_NOTECOUNT ="noteCount";
		String TASK_TIMEOUT = "taskTimeCount";
		String TASK_TYPE = "taskType";
		String TASK_ENDMONTH = "taskEndMonth";
	}
	/**
	 * The project create statement takes its name column from the outer NAME constant, which has
	 * the same value as the NAME here.
	 */
	public interface ProjectsColumns{
		String PROJID = "projId";
		String NAME = "name";
		String IMAGE_URL = "imageurl";
		String USERNAME = "username";
		String STATUS = "status";
		String ENDTIME = "endtime";
	}
	public  interface DocumentsColumns {
		String DOCID = "docId";
		String NAME = "name";
		String DOCDATE = "docdate";
		String DOC_TASKID = "taskid";
		String DOCTYPE = "doctype";
		String FILE_TYPE = "filetype";
		String DOC_TASK_STATUS = "taskstatus";
	}
	/**
	 * "if exists" lets these drops succeed on a fresh database where the tables do not exist yet.
	 */
	public static final String DELETE_SQL_TASKS_BEFORE = "drop table  "
			+ " if exists " + TABLE_NAME_TASK + "";
	public static final String DELETE_SQL_PROJECT_BEFORE = "drop table  "
			+ " if exists " + TABLE_NAME_PROJECT + "";
	public static final String DELETE_SQL_DOC_BEFORE = "drop table  "
			+" if exists " +TABLE_NAME_DOC+ "";
	/**
	 * Every column except _id is text, so counts and times are stored and read back as strings.
	 */
	public static final String CREATE_SQL_TASKS = "create table " + TABLE_NAME_TASK + " ("
			+ RECORD_ID + " integer primary key autoincrement," + TASKID + "  text, "
			+ NAME + "  text, "+ TASK_STATUS + " text, " + TASK_URGENCY + " text, "+ TASK_ENDTIME + " text, "+ TASK_MEMBERCOUNT + " text, "+ TASK_DOCCOUNT+ " text, "
			+ TASK_NOTECOUNT+ " text, "+ TASK_TIMEOUT+ " text, "+ TASK_TYPE+ " text, "+ TasksColumns.TASK_ENDMONTH +" text );";
	
	public static final String CREATE_SQL_PROJS = "create table " + TABLE_NAME_PROJECT + " ("
			+ RECORD_ID + " integer primary key autoincrement," + ProjectsColumns.PROJID + "  text, "
			+ NAME + " text, "+ ProjectsColumns.IMAGE_URL + " text, " + ProjectsColumns.USERNAME + " text, "+ ProjectsColumns.STATUS + " text, "+ ProjectsColumns.ENDTIME + " text );";
	
	public static final String CREATE_SQL_DOCUMENTS = "create table " + TABLE_NAME_DOC + " ("
			+ RECORD_ID + " integer primary key autoincrement," + DocumentsColumns.DOCID + "  text, "
			+ NAME + " text, "+ DocumentsColumns.DOCDATE + " text, " + DocumentsColumns.DOC_TASKID + " text, "+ DocumentsColumns.DOCTYPE + " text, "+ DocumentsColumns.FILE_TYPE + " text, "
			+ DocumentsColumns.DOC_TASK_STATUS + " text );";
	
	
	/**
	 * The column order here is the index order of a cursor queried with this array; it lists the
	 * task columns but not taskEndMonth.
	 */
	public static final String[] PROJECTION_TASKS = {
			RECORD_ID,
			TasksColumns.TASKID,
			TasksColumns.NAME,TasksColumns.TASK_STATUS,TasksColumns.TASK_URGENCY,TasksColumns.TASK_ENDTIME,TasksColumns.TASK_MEMBERCOUNT,
			TasksColumns.TASK_DOCCOUNT,TasksColumns.TASK_NOTECOUNT,TasksColumns.TASK_TIMEOUT,TasksColumns.TASK_TYPE
	};
	
	public static final String[] PROJECTION_PROJS = {
		RECORD_ID,
		ProjectsColumns.PROJID,
		NAME, ProjectsColumns.IMAGE_URL, ProjectsColumns.USERNAME, ProjectsColumns.STATUS, ProjectsColumns.ENDTIME
	};
	public static final String[] PROJECTION_DOCUMENTS = {
		RECORD_ID, DocumentsColumns.DOCID, NAME, DocumentsColumns.DOCDATE, DocumentsColumns.DOC_TASKID, DocumentsColumns.DOCTYPE, DocumentsColumns.FILE_TYPE, DocumentsColumns.DOC_TASK_STATUS
	};

	/**
	 * Creating the helper does not open or create the file; that happens on the first
	 * getWritableDatabase call in open().
	 */
	public DataBaseAdapter(Context context) {
		dbOpenHelper = new ReaderDbOpenHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Every call drops and recreates all three tables, so rows written before the call are gone
	 * afterwards; callers must run open() before any read or write and fill the tables again each
	 * time.
	 */
	public void open() {
		db = dbOpenHelper.getWritableDatabase();
		db.execSQL(DELETE_SQL_TASKS_BEFORE);
		db.execSQL(DELETE_SQL_PROJECT_BEFORE);
		db.execSQL(DELETE_SQL_DOC_BEFORE);
		db.execSQL(CREATE_SQL_DOCUMENTS);
		db.execSQL(CREATE_SQL_TASKS);
		db.execSQL(CREATE_SQL_PROJS);
	}

	/**
	 * Can be called before open(): the null check skips a database that was never obtained.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
		}
	}

	/**
	 * Version 1 with empty callbacks: SQLiteOpenHelper still creates the file, while the tables
	 * come from open().
	 */
	private class ReaderDbOpenHelper extends SQLiteOpenHelper {

		public ReaderDbOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {

		}

	}
}
