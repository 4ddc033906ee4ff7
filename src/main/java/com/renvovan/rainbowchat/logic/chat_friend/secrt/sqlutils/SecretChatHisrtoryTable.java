/*
 * Stores chat messages in a local SQLite table, keyed by the account uid and the peer uid that
 * callers pass in, and by a protocol fingerprint for single messages. Reads return a conversation
 * newest first and rebuild Message objects with fixed send and download states. updateReadTime,
 * the private insert and every delete catch any exception, run DB_CREATE through the db handle and
 * retry once, so the table can be created on first write. findHistory and updateReceive have no
 * such fallback. Reads and the old-record delete share one cutoff, so one side of it is listed and
 * the other side is purged.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.sqlite.TableRoot;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 私聊消息的本地DataHelper，主要实现本地聊天消息的本地化功能。
 *
 */
public class SecretChatHisrtoryTable extends TableRoot
{
	public static final String TABLE_NAME = "secret_chat_msg";
	
	private static final String COLUMN_KEY_ID = "_id";
	private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	
	/**
	 * Peer user uid. Together with the account uid it selects one conversation.
	 */
	public static final String COLUMN_KEY_UID = "_uid";
	public static final String COLUMN_KEY_SENDER_ID = "senderId";
	public static final String COLUMN_KEY_SENDER_DISPLAY_NAME = "senderDisplayName";
	public static final String COLUMN_KEY_DATE = "date";

	public static final String COLUMN_KEY_UPDATE$TIME = "_update_time";
	
	public static final String COLUMN_KEY_TEXT = "text";
	public static final String COLUMN_KEY_MSG$TYPE = "msgType";
	public static final String COLUMN_KEY_READ$TIME = "readTime";
	/**
	 * Despite its name, this column holds the delivered flag written from a boolean, not a time.
	 */
	public static final String COLUMN_KEY_RECIEVE$TIME = "_recieve";
	
	/**
	 * Per-message key. updateReadTime, updateReceive and the single-message delete match a row by
	 * it plus the account uid.
	 */
	public static final String COLUMN_FINGER$PRINT$OF$PROTOCAL = "finger_print_of_protocal";
	
	
	/**
	 * 建表语句.
	 */
	public static final String DB_CREATE = "CREATE TABLE "+TABLE_NAME+" ( "+COLUMN_KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"
			+","+COLUMN_KEY_ACOUNT$UID+" TEXT  "
			+","+COLUMN_KEY_UID+" TEXT  "
			+","+COLUMN_KEY_SENDER_ID+" TEXT"
			+","+COLUMN_KEY_SENDER_DISPLAY_NAME+" TEXT"
			+","+COLUMN_KEY_DATE+" INTEGER"
			+","+COLUMN_KEY_READ$TIME+" TEXT" 
			+","+COLUMN_KEY_RECIEVE$TIME+" TEXT"
			+","+COLUMN_KEY_MSG$TYPE+" TEXT"
			+","+COLUMN_FINGER$PRINT$OF$PROTOCAL+" TEXT"
			+","+COLUMN_KEY_TEXT+" TEXT"
			+","+COLUMN_KEY_UPDATE$TIME+" TIMESTAMP default (datetime('now', 'localtime'))"+")";

	private static SecretChatHisrtoryTable instance = null;
	
	private SecretChatHisrtoryTable(Context context)
	{
		super(context);
	}
	
	/**
	 * Lazily creates the shared instance with the first context. Later contexts are ignored.
	 */
	public static SecretChatHisrtoryTable getInstance(Context context)
	{
		if(instance == null)
			instance = new SecretChatHisrtoryTable(context);
		
		return instance;
	}
	
	/**
	 * 执行查询历史消息的SQL语句，方便外层的查询实现用到了本方法。
	 * 
	 * @param fillterCondition 附加的查询条件（可包含order by子句），为null时不附加
	 * @return
	 */
	private Cursor queryHistoryImpl(String user_id, String fillterCondition)
	{
		// 分页时增加：limit num offset start，
		return query(new String[]{COLUMN_KEY_SENDER_ID
					, COLUMN_KEY_SENDER_DISPLAY_NAME
					, COLUMN_KEY_DATE	// long值
					, COLUMN_KEY_TEXT 
					, COLUMN_FINGER$PRINT$OF$PROTOCAL
					, COLUMN_KEY_READ$TIME
					, COLUMN_KEY_RECIEVE$TIME
					, COLUMN_KEY_MSG$TYPE}
				, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id) +
					(fillterCondition==null?"":(" and " + fillterCondition))
		);
	}
	
	private static String sqlValue(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	
	/**
	 * 查询指定用户之间的聊天消息历史记录。
	 * 
	 * @param user_id
	 * @param uid
	 * @return
	 */
	public ArrayList<Message> findHistory(String user_id, String uid)
	{
		ArrayList<Message> data = new ArrayList<Message>();
		
		Cursor c = queryHistoryImpl(user_id, COLUMN_KEY_UID + "="+sqlValue(uid)+" and "
							+ COLUMN_KEY_UPDATE$TIME+ ">"+"datetime('"+ToolKits.getDate()+"','-100000 day') "// 查询出此用户本地 100000 天内的记录
						+ " order by date desc" );	// 按日期降序
		
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			Message m = new Message();
			
			// The indexes follow the projection order in queryHistoryImpl: 0 sender id, 1 display
			// name, 2 date, 3 text, 4 fingerprint, 5 read time, 6 delivered flag, 7 message type.
			m.setSenderId(c.getString(0));
			m.setSenderDisplayName(c.getString(1));
			m.setDate(c.getLong(2));
			m.setText(c.getString(3));
			m.setFingerPrintOfProtocal(c.getString(4));
			// Read time must be stored as decimal text. insertHistory and updateReadTime both
			// write String.valueOf of a long, e.g. "0".
			m.setReadTime(Long.valueOf(c.getString(5)));
			// A boolean written through ContentValues is stored as 1 or 0, so it reads back as
			// "1". The text form "true" is accepted as well.
			m.setReceive("1".equals(c.getString(6)) || Boolean.parseBoolean(c.getString(6)));
			// Message type is parsed from text, with -1 passed as the fallback.
			m.setMsgType(CommonUtils.getIntValue(c.getString(7), -1));
			
			// Status fields are not stored. Every loaded message gets the same fixed send,
			// secondary and download status values.
			m.setSendStatus(1);// 本地记录按发送成功显示
			m.setSendStatusSecondary(0);
			m.getDownloadStatus().setStatus(0);
			
			data.add(m);
			
			c.moveToNext();
		}
		
		c.close();
		
		return data;
	}
	
	
	/**
	 * 将一条聊天记录添加到本地数据库。
	 * 
	 * @param user_id
	 * @param uid
	 * @param m
	 * @return
	 */
	public long insertHistory(String user_id, String uid, Message m)
	{
		// Returns -1 for a null message or a non-String text. Null text passes the check and is
		// stored as NULL.
		if(m == null)
			return -1;
		
		// 目前本地数据库中只存储文本消息
		if(m.getText() != null && !(m.getText() instanceof String))
			Log.w(SecretChatHisrtoryTable.class.getSimpleName(), "未知的text类型："+m.getText());
		else
		{
			// Read time and message type go in as decimal text, which is the form findHistory
			// parses back.
			return insertHistory(user_id, uid, m.getSenderId(), m.getSenderDisplayName()
					, m.getDate(), m.getText(), String.valueOf(m.getMsgType()), String.valueOf(m.getReadTime())
					, m.isReceive, m.getFingerPrintOfProtocal(), m.getMsgID());
		}
		
		return -1;
	}
	
	/**
	 * 更新数据库中一条聊天记录的已读时间。
	 */
	public long updateReadTime(String user_id, long readTime, String fingerPrintOfProtocal)
	{
		// Matches only the account uid and the fingerprint, not the peer uid, so any row of this
		// account with that fingerprint is updated.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(COLUMN_KEY_READ$TIME, String.valueOf(readTime));
		
		String where = COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and "+COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+sqlValue(fingerPrintOfProtocal);
		
		try
		{
			return super.update(TABLE_NAME, initialValues, where);
		}
		catch(Exception e)
		{
			// 表可能还不存在：建表后重试
			this.db.getDb(true).execSQL(DB_CREATE);
			return super.update(TABLE_NAME, initialValues, where);
		}
	}
	
	
	private long insertHistory(String user_id, String uid, String sendId, String sendDisplayName
			, long date, String text, String msgType 
			, String readTime, boolean receive, String fingerPrintOfProtocal, String msgID) 
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(COLUMN_KEY_ACOUNT$UID, user_id);
		initialValues.put(COLUMN_KEY_UID, uid);

		initialValues.put(COLUMN_KEY_SENDER_ID, sendId);
		initialValues.put(COLUMN_KEY_SENDER_DISPLAY_NAME, sendDisplayName);
		initialValues.put(COLUMN_KEY_DATE, date);
		initialValues.put(COLUMN_KEY_TEXT, text);

		initialValues.put(COLUMN_KEY_MSG$TYPE, msgType);
		
		initialValues.put(COLUMN_KEY_READ$TIME, readTime);
		// Stored as 1 or 0, which findHistory reads back through the "1" check.
		initialValues.put(COLUMN_KEY_RECIEVE$TIME, receive);

		initialValues.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfProtocal);
		
		try
		{
			return super.insert(TABLE_NAME, null, initialValues);
		}
		catch(Exception e)
		{
			this.db.getDb(true).execSQL(DB_CREATE);
			return super.insert(TABLE_NAME, null, initialValues);
		}
	}
	
	
	/**
	 * 从本地数据数据中删除指定2个用户之间早于保留期限的聊天记录。
	 * 
	 * @param user_id
	 * @param uid
	 * @return
	 */
	public long deleteOldHistory(String user_id, String uid)
	{
		try
		{
			// Deletes this conversation's rows whose update time is at or before the cutoff that
			// findHistory reads after. The two sets of rows never overlap.
			return super.delete(TABLE_NAME
					, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and "
							+ COLUMN_KEY_UID + "="+sqlValue(uid)+" and "
							+ COLUMN_KEY_UPDATE$TIME+ "<="+"datetime('"+ToolKits.getDate()+"','-100000 day') ");
		}
		catch(Exception e)
		{
			this.db.getDb(true).execSQL(DB_CREATE);
			return super.delete(TABLE_NAME
					, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and "
							+ COLUMN_KEY_UID + "="+sqlValue(uid)+" and "
							+ COLUMN_KEY_UPDATE$TIME+ "<="+"datetime('"+ToolKits.getDate()+"','-100000 day') ");
		}
	}
	
	/**
	 * 从本地数据数据中删除指定用户的聊天记录。
	 * 
	 * @param user_id
	 * @param to_user_id
	 * @return
	 */
	public long deleteHistory(String user_id, String to_user_id)
	{
		try
		{
			// 此处没有时间过滤
			return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and " 
					  		+COLUMN_KEY_UID + "="+sqlValue(to_user_id)+" ");
		}
		catch(Exception e)
		{
			this.db.getDb(true).execSQL(DB_CREATE);
			// 此处没有时间过滤
			return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and " 
			  		+COLUMN_KEY_UID + "="+sqlValue(to_user_id)+" ");
		}
		
	}
	

	/**
	 * 从本地数据数据中删除指定2个用户的某一条聊天记录
	 * 
	 * @param user_id
	 * @param to_user_id
	 * @param fingerPrintOfProtocal
	 * @return
	 */
	public long deleteHistory(String user_id, String to_user_id, String fingerPrintOfProtocal)
	{
		try
		{
			// 此处没有时间过滤
			return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and " 
					  		+COLUMN_KEY_UID + "="+sqlValue(to_user_id)+" and "
					  		+ COLUMN_FINGER$PRINT$OF$PROTOCAL +"="+sqlValue(fingerPrintOfProtocal)+" ");
		}
		catch(Exception e)
		{
			this.db.getDb(true).execSQL(DB_CREATE);
			// 此处没有时间过滤
			return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and " 
			  		+COLUMN_KEY_UID + "="+sqlValue(to_user_id)+" and "
			  		+ COLUMN_FINGER$PRINT$OF$PROTOCAL +"="+sqlValue(fingerPrintOfProtocal)+" ");
		}
	}
	

	/**
	 * 更新数据库中一条聊天记录的送达状态。
	 */
	public long updateReceive(String user_id, boolean receive, String fingerPrintOfProtocal)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(COLUMN_KEY_RECIEVE$TIME, receive);
		
		// Unlike updateReadTime, this update is not wrapped in the create-and-retry fallback.
		return super.update(TABLE_NAME, initialValues
				, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)+" and "
					  		+ COLUMN_FINGER$PRINT$OF$PROTOCAL +"="+sqlValue(fingerPrintOfProtocal)+" ");
	}

	
	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}
}
