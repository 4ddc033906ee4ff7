package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Vector;

/**
 * 此抽象类是操作数据表的父类.
 * <p>
 * 因为 手机上和 服务器上
 * 的表结构有所不同，此类则将本地数据表中出现的公共方法抽象，为了保持良好的数据库一致性，强烈建议各操作数据库类继承此类.
 * 
 * 
 */
public abstract class TableRoot
{
	/**
	 * Null until open() is called. Every data method uses it, so open() must come first.
	 */
	protected MyDataBase db;
	/**
	 * Running total of inserts minus deleted rows. deleteDatas resets it to zero.
	 */
	private long count = 0L;
	protected Context context;

	public TableRoot(Context context)
	{
		this.context = context;
	}

	/**
	 * 获取数据表名.
	 * 
	 * @return 数据表名 如："tb_user"
	 */
	abstract public String getTableName();

	/**
	 * 此方法将一组数据插入指定的表中.
	 * 
	 * @param v
	 *            VEctor 数组一维表示为数据表的行数 二维为数据表的列数
	 */
	public long insertRow(Vector v)
	{
		return -1;
	}

	/**
	 * 此方法 将一些列数据插入表,此方法处理了使用事务处理.
	 * 
	 * @param v
	 *            VEctor 数组一维表示为数据表的行数 二维为数据表的列数
	 */
	public void insertRows(Vector<Vector> v)
	{
		// The base insertRow writes nothing and returns -1, so rows are stored only if a subclass
		// overrides it. The transaction commits whatever the results of the rows.
		SQLiteDatabase sqldb = db.getDb(true);

		sqldb.beginTransaction();

		for (int i = 0; i < v.size(); i++)
		{
			insertRow(v.elementAt(i));
		}

		sqldb.setTransactionSuccessful();
		sqldb.endTransaction();
	}

	/**
	 * 此方法 将删除当前表中所有数据.
	 * 
	 */
	public boolean deleteDatas()
	{
		count = 0;
		// A null where clause deletes every row, and delete then returns the number removed.
		int i = db.getDb(true).delete(getTableName(), null, null);
		return (i > 0);
	}

	/**
	 * 此方法打开指定数据表.
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException
	{
		db = MyDataBase.open(context);
	}

	/**
	 * 此方法关闭指定表.
	 */
	public void close()
	{
		// Each call decrements the count shared by all tables, so call it once per open().
		if (db != null)
			db.close();
	}

	/**
	 * 此方法将查询数据.
	 * 
	 * @param columns
	 *            需要查询的字段 如：{KEY_ID, KEY_DUSER_NAME} 如需查询全部字段，需设置为 null
	 * @param condition
	 *            字段查询条件 如：KEY_ID+"="+id 如需查询整张表则设置为 null
	 * @return 数据集合
	 */
	public Cursor query(String[] columns, String condition)
	{
		Log.e("loadAlarmHistory" , "条数类型-----query: "+condition);
		SQLiteDatabase sqldb = db.getDb(false);
		return sqldb.query(getTableName(), columns, condition, null, null, null, null);
	}

	/**
	 * 此方法 将向指定表插入一条数据.
	 * 
	 * @param table
	 *            表名
	 * @param key
	 *            可以为"null"
	 * @param value
	 *            数据集合
	 * @return long 新插入行的id，出错时为-1
	 */
	public long insert(String table, String key, ContentValues value)
	{
		count++;
		return db.getDb(true).insert(table, key, value);
	}

	/**
	 * 此方法将删除指定表的一条数据.
	 * 
	 * @param table
	 *            表名
	 * @param before
	 *            where的语句。
	 * @return long 删除的数据条数
	 */
	public long delete(String table, String before)
	{
		long i = db.getDb(true).delete(table, before, null);
		// Subtracts the rows actually deleted, which may be zero.
		count = count - i;
		Log.e("TAG", "delete: "+before );
		return i;
	}

	/*
	 * 此方法将更新指定表中的一条数据
	 * @param table 表名
	 * @param args 数据集合
	 * @param before where后的语句
	 * @return long 更新的条数
	 */
	public long update(String table, ContentValues args, String before)
	{
		SQLiteDatabase sqldb = db.getDb(true);
		return sqldb.update(table, args, before, null);
	}

	/**
	 * 转义放入单引号SQL字符串中的值（null按"null"处理）.
	 */
	protected static String escape(String value)
	{
		// Doubles each quote, so ab'c becomes ab''c. A null value becomes the text null, which
		// matches only stored text 'null' and never SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}
}
