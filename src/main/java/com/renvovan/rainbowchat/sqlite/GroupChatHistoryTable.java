/*
 * Stores and reads group chat messages in the groupchat_msg SQLite table, keyed by the owning
 * account id and the group id. findHistory reads through queryHistoryImpl, which adds the account
 * filter, and turns each row into a Message. insertHistory adds rows, and the two delete methods
 * remove either rows older than a fixed cutoff or all of a group's rows. Every call uses the
 * inherited database handle, which TableRoot only sets in open(), so open() must run first.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

public class GroupChatHistoryTable extends TableRoot
{
	public final static String TABLE_NAME = "groupchat_msg";

	/** 用于帐号id的数据库字段名 */
	private final static String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	public final static String COLUMN_KEY_GID = "_gid";
	public final static String COLUMN_KEY_UID = "senderId";// 这个名字是为了与api.putMessage()等接口定义兼容命名，否则名字为"_uid"更合适
	public final static String COLUMN_KEY_SENDER_DISPLAY_NAME = "senderDisplayName";
	public final static String COLUMN_KEY_TEXT = "text";
	public final static String COLUMN_KEY_DATE = "date";
	public final static String COLUMN_KEY_MSG$TYPE = "msgType";
	public final static String COLUMN_FINGER$PRINT$OF$PROTOCAL = "finger_print_of_protocal";
	private final static String COLUMN_KEY_ID = "_id";

	public final static String COLUMN_KEY_UPDATE$TIME = "_update_time";

	/**
	 * _update_time is never set on insert, so SQLite fills it with the local time of insertion;
	 * the age tests in findHistory and deleteOldHistory compare against this column, not against
	 * date.
	 */
	public final static String DB_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+ COLUMN_KEY_ACOUNT$UID + " TEXT "+" ," + COLUMN_KEY_GID +" TEXT"+ 
			" ," + COLUMN_KEY_UID + " TEXT"+ " ," + COLUMN_KEY_SENDER_DISPLAY_NAME + " TEXT" 
			+ "," + COLUMN_KEY_DATE + " INTEGER" + "," + COLUMN_KEY_MSG$TYPE + " TEXT" 
			+ "," + COLUMN_FINGER$PRINT$OF$PROTOCAL + " TEXT" 
			+ "," + COLUMN_KEY_TEXT + " TEXT" + "," 
			+ COLUMN_KEY_UPDATE$TIME+" TIMESTAMP default (datetime('now', 'localtime'))" 
			+ ")";

	private static GroupChatHistoryTable instance = null;

	/**
	 * Built on first use; the context from the first call is kept and later contexts are ignored.
	 */
	public static GroupChatHistoryTable getInstance(Context context)
	{
		if (instance == null)
			instance = new GroupChatHistoryTable(context);
		return instance;
	}

	private GroupChatHistoryTable(Context context)
	{
		super(context);
	}

	/**
	 * Each read is limited to one account: the account condition, with its quotes doubled by
	 * escape, comes first and the caller's selection is ANDed after it. The projection order fixes
	 * the column indexes 0 to 5 that findHistory reads.
	 */
	private Cursor queryHistoryImpl(String acountUid, String selection)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(COLUMN_KEY_ACOUNT$UID).append("='").append(escape(acountUid)).append("'");
		if(selection != null)
		{
			sb.append(" and ").append(selection);
		}

		return query(new String[] { COLUMN_KEY_UID , COLUMN_KEY_SENDER_DISPLAY_NAME
									,COLUMN_KEY_DATE , COLUMN_KEY_TEXT , COLUMN_FINGER$PRINT$OF$PROTOCAL,COLUMN_KEY_MSG$TYPE}, sb.toString());
	}

	public ArrayList<Message> findHistory(String acountUid , String gid)
	{
		ArrayList<Message> returnValue = new ArrayList<Message>();

		//10万天的数据
		String whereClause = "_gid='"+escape(gid)+"' and "+COLUMN_KEY_UPDATE$TIME+">datetime('"+ToolKits.getDate()+"','-100000 day') "
				+ " order by date desc"
				+""
				;
		
		
		Cursor c = queryHistoryImpl(acountUid , whereClause);
		c.moveToFirst();

		while (!c.isAfterLast())
		{
			Message msg = new Message();
			msg.setSenderId(c.getString(0));
			msg.setSenderDisplayName(c.getString(1));
			msg.setDate(c.getLong(2));
			msg.setText(c.getString(3));
			msg.setFingerPrintOfProtocal(c.getString(4));
			msg.setMsgType(CommonUtils.getIntValue(c.getString(5), -1));// 没有取到则返回-1

			msg.setSendStatus(1);// 历史记录中，发送状态一定成功，否则就不会被保存到数据库中去
			msg.setSendStatusSecondary(0);
			msg.getDownloadStatus().setStatus(0);

			returnValue.add(msg);

			c.moveToNext();
		}
		c.close();
		return returnValue;
	}

	public long insertHistory(String acountUid , String gid , Message c)
	{
		// A null message is logged and returns -1, as does text that is not a String; null text is
		// stored as null. The type is stored as text, e.g. 3 becomes "3", and findHistory parses
		// it back.
		if (c != null && (c.getText() == null || (c.getText() instanceof String)))
			return insertHistory(acountUid , gid , c.getSenderId(), c.getSenderDisplayName(), c.getDate(), c.getText(), c.getMsgType()+"", c.getFingerPrintOfProtocal());
		Log.w(GroupChatHistoryTable.class.getSimpleName() , "未知的text类型："+(c == null ? null : c.getText()));
		return -1;
	}

	private long insertHistory(String acountUid , String gid , String senderId, String senderDisplayName, long date,
			String text, String msgType , String fingerPrintOfProtocal)
	{
		ContentValues args = new ContentValues();
		args.put(COLUMN_KEY_ACOUNT$UID, acountUid);// 别忘了加入当前用户的id
		args.put(COLUMN_KEY_GID, gid);
		
		args.put(COLUMN_KEY_UID, senderId);
		args.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
		args.put(COLUMN_KEY_DATE, date);
		args.put(COLUMN_KEY_TEXT, text);
		args.put(COLUMN_KEY_MSG$TYPE, msgType);
		args.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfProtocal);

		// Returns the new row id, or -1 if the insert fails.
		return super.insert(TABLE_NAME, null, args);
	}

	/**
	 * 删除指定帐号在指定群中早于10万天前的历史记录.
	 * 
	 * @param acountUid
	 * @param gid
	 */
	public long deleteOldHistory(String acountUid, String gid)
	{
		return super.delete(TABLE_NAME , COLUMN_KEY_ACOUNT$UID+"='"+escape(acountUid)+"' and "+COLUMN_KEY_GID+"='"+escape(gid)+"' and "+COLUMN_KEY_UPDATE$TIME+"<=datetime('"+ToolKits.getDate()+"','-100000 day')");
	}
	
	/**
	 * Removes every row of this account in this group, whatever its age, and returns the number
	 * deleted.
	 */
	public long deleteHistory(String acountUid, String gid)
	{
		return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID+"='"+escape(acountUid)+"' and "+COLUMN_KEY_GID+"='"+escape(gid)+"'");
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}
}
