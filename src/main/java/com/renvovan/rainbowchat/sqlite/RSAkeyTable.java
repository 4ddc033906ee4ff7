/*
 * Keeps one RSA key pair per account in the rsa_key table and, on lookup, loads the stored pair
 * into RSAEncrypt. find reads the pair through a private query overload that adds the escaped
 * account condition, insert adds a row, and delete removes all of the account's rows.
 */
package com.renvovan.rainbowchat.sqlite;

import RSA.RSAEncrypt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class RSAkeyTable extends TableRoot
{
	public final static String TABLE_NAME = "rsa_key";

	private final static String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	public final static String COLUMN_KEY_PRIVATEKEY = "_pri";
	public final static String COLUMN_KEY_PUBLICKEY = "_pub";

	private final static String COLUMN_KEY_ID = "_id";

	public final static String COLUMN_KEY_UPDATE$TIME = "_update_time";

	public final static String DB_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ COLUMN_KEY_ACOUNT$UID + " TEXT "+" ," + COLUMN_KEY_PRIVATEKEY +" TEXT "+ 
			" ," + COLUMN_KEY_PUBLICKEY + " TEXT"+ "," + COLUMN_KEY_UPDATE$TIME+" TIMESTAMP default (datetime('now', 'localtime'))" + ")";

	private static RSAkeyTable instance = null;

	public static RSAkeyTable getInstance(Context context)
	{
		if (instance == null)
			instance = new RSAkeyTable(context);
		return instance;
	}

	private RSAkeyTable(Context context)
	{
		super(context);
	}

	/**
	 * 此方法将查询出属于指定帐号的私钥和公钥
	 * 
	 * @param acountUid
	 *            帐号id
	 * @param selection
	 * @return 数据集合
	 */
	private Cursor query(String acountUid, String selection)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(COLUMN_KEY_ACOUNT$UID).append("='").append(escape(acountUid)).append("'");
		if(selection != null)
		{
			sb.append(" and ").append(selection);
		}

		// This call resolves to the inherited query(String[], String), not to this overload;
		// column 0 is the private key and column 1 the public key.
		return query(new String[] { COLUMN_KEY_PRIVATEKEY , COLUMN_KEY_PUBLICKEY}, sb.toString());
	}

	public boolean find(String acountUid)
	{
		try
		{
			Cursor c = query(acountUid , null);
			// Only the first matching row is used. With no row, reading the cursor throws and the
			// catch returns false, as it also does for a row that lacks either key.
			c.moveToFirst();
			String pri = c.getString(0);
			String pub = c.getString(1);
			if(pub == null || pri == null)// 脏数据处理
				c.close();
			else
			{
				RSAEncrypt.setKeyMap(pub , pri);
				return true;
			}
		}catch (Exception e) {}
		return false;
	}

	/**
	 * The public key comes before the private key here, the reverse of the column order in the
	 * table.
	 */
	public long insert(String acountUid , String publickey, String privatekey)
	{
		ContentValues args = new ContentValues();
		args.put(COLUMN_KEY_ACOUNT$UID, acountUid);// 别忘了加入当前用户的id
		args.put(COLUMN_KEY_PRIVATEKEY, privatekey);
		args.put(COLUMN_KEY_PUBLICKEY, publickey);

		return super.insert(TABLE_NAME, null, args);
	}

	public long delete(String acountUid)
	{
		return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID+"='"+escape(acountUid)+"'");
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}
}
