/*
 * Owns the single SQLiteOpenHelper for the app's local database file and shares it among table
 * classes through a reference count. Each open() call increments the count and each close()
 * decrements it, and the helper is closed only when the count falls to zero. The nested helper
 * creates every table on first use. On any version change it drops them all and recreates them, so
 * existing rows are discarded rather than migrated. createAllTables and dropAllTables must list
 * the same tables.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地数据库操作类
 * 
 */
public class MyDataBase
{
	public final static String TAG = "MyDataBase";

	private static final String DB_NAME = "rainbowchat_pro.db";
	/**
	 * Raising this number makes the next getDb call run onUpgrade, which empties and rebuilds
	 * every table listed below.
	 */
	private static final int DB_VERSION = 20;// 注意，在开发过程中注意修改对应版本号，不然，你的表升级早就失去意义，还会出现好多难以查找的bug
	private DatabaseHelper mOpenHelper = null;
	/**
	 * Counts open() calls not yet matched by close(); it is static so that it tracks the shared
	 * instance.
	 */
	private static int current = 0;
	private static MyDataBase sInstance = null;

	private MyDataBase(Context context)
	{
		mOpenHelper = new DatabaseHelper(context);

	}

	public static synchronized MyDataBase open(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new MyDataBase(context);
		}

		current++;

		return sInstance;
	}

	public void close()
	{
		current--;
		// Two open() calls leave the count at 2. The first close() drops it to 1 and keeps the
		// database open. The second reaches 0, closes the helper and clears the shared instance,
		// so the next open() builds a new one. The finally block sets a count pushed negative by
		// extra close() calls back to 0.
		if (current <= 0)
		{
			try
			{
				if (sInstance != null)
				{
					mOpenHelper.close();
					sInstance = null;
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}finally {
				current = 0;
			}
		}
	}

	public SQLiteOpenHelper getSQLiteOpenHelper()
	{
		return mOpenHelper;
	}

	/**
	 * Create a write able database which will trigger its
	 * creation if it doesn't already exist.
	 * 
	 * @param isWrite
	 */
	public SQLiteDatabase getDb(boolean isWrite)
	{
		// The first of these calls opens the database file, creating or upgrading it if needed.
		if (isWrite)
			return mOpenHelper.getWritableDatabase();
		else
			return mOpenHelper.getReadableDatabase();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context mCtx)
		{
			super(mCtx, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.d(TAG, "Create Database.");
			createAllTables(db);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.d(TAG, "Upgrade Database.");

			// dropAllTables ignores both version numbers, so every upgrade path ends with empty
			// tables.
			dropAllTables(db, oldVersion, newVersion);

			onCreate(db);
		}
	}

	public static void createAllTables(SQLiteDatabase db)
	{
		Log.d(TAG, "新建数据库表结构.");

		Log.d(TAG, "新建数据库表结构." + "CREATE TABLE chat_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,_uid TEXT  ,senderId TEXT,senderDisplayName TEXT,date INTEGER,readTime TEXT,relayID TEXT,_recieve TEXT,msgType TEXT,finger_print_of_protocal TEXT,text TEXT,_update_time TIMESTAMP default (datetime('now', 'localtime')))");
		db.execSQL("CREATE TABLE chat_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,_uid TEXT  ,senderId TEXT,senderDisplayName TEXT,date INTEGER,readTime TEXT,relayID TEXT,_recieve TEXT,msgType TEXT,finger_print_of_protocal TEXT,text TEXT,_update_time TIMESTAMP default (datetime('now', 'localtime')))");

		db.execSQL("CREATE TABLE alarms_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,alarmType TEXT,dataId TEXT  ,title TEXT,alarm_content TEXT,date INTEGER,flag_num TEXT,extra_string1 TEXT,is_always_top TEXT,_update_time TIMESTAMP default (datetime('now', 'localtime')))");

		db.execSQL(GroupChatHistoryTable.DB_CREATE);

		db.execSQL("CREATE TABLE secret_chat_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,_uid TEXT  ,senderId TEXT,senderDisplayName TEXT,date INTEGER,readTime TEXT,_recieve TEXT,msgType TEXT,finger_print_of_protocal TEXT,text TEXT,_update_time TIMESTAMP default (datetime('now', 'localtime')))");

		db.execSQL("CREATE TABLE secret_alarms_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,alarmType TEXT,dataId TEXT  ,title TEXT,alarm_content TEXT,date INTEGER,flag_num TEXT,extra_string1 TEXT,is_always_top TEXT,_update_time TIMESTAMP default (datetime('now', 'localtime')))");

		db.execSQL(RSAkeyTable.DB_CREATE);
	}

	/**
	 * 升级时需要删除本地现有的数据库，以保证数据一致性.
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public static void dropAllTables(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d(TAG, "开始删除之前的数据库表结构.");

		// 聊天记录
		db.execSQL("DROP TABLE IF EXISTS chat_msg");

		// 提示record
		db.execSQL("DROP TABLE IF EXISTS alarms_history");

		// 群聊聊天记录
		db.execSQL("DROP TABLE IF EXISTS " + GroupChatHistoryTable.TABLE_NAME);

		// 私密聊天记录
		db.execSQL("DROP TABLE IF EXISTS secret_chat_msg");
		
		db.execSQL("DROP TABLE IF EXISTS secret_alarms_history");
		
		db.execSQL("DROP TABLE IF EXISTS " + RSAkeyTable.TABLE_NAME);
	}
}
