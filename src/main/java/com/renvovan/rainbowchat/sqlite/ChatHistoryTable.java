/*
 * Stores chat messages per account in the SQLite table chat_msg. Each row belongs to an owner
 * account uid and a conversation uid (_uid), and a single message is located by its protocol
 * fingerprint. All reads go through queryHistoryImpl, whose column order setMessage reads by
 * index, so the two must change together. Messages read back are marked as sent, with download
 * status 0. deleteOldHistory prunes rows by _update_time, using a day count from preferences.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

public class ChatHistoryTable extends TableRoot
{
	public static final String TABLE_NAME = "chat_msg";
	private static final String COLUMN_KEY_ID = "_id";

	private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	public static final String COLUMN_KEY_UID = "_uid";
	public static final String COLUMN_KEY_SENDER_ID = "senderId";
	public static final String COLUMN_KEY_SENDER_DISPLAY_NAME = "senderDisplayName";
	public static final String COLUMN_KEY_DATE = "date";
	public static final String COLUMN_KEY_TEXT = "text";
	public static final String COLUMN_KEY_READ$TIME = "readTime";
	public static final String COLUMN_KEY_RELAY$ID = "relayID";
	public static final String COLUMN_KEY_RECIEVE$TIME = "_recieve";
	public static final String COLUMN_KEY_MSG$TYPE = "msgType";
	public static final String COLUMN_FINGER$PRINT$OF$PROTOCAL="finger_print_of_protocal";
	public static final String COLUMN_KEY_UPDATE$TIME = "_update_time";


	/**
	 * _update_time reuses the alarm table's default, so it holds the local insert time; the
	 * history queries and deleteOldHistory compare against it.
	 */
	public static final String DB_CREATE = "CREATE TABLE " + TABLE_NAME + " ( "
			+ COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_KEY_ACOUNT$UID + " TEXT  ,"
			+ COLUMN_KEY_UID + " TEXT  ,"
			+ COLUMN_KEY_SENDER_ID + " TEXT,"
			+ COLUMN_KEY_SENDER_DISPLAY_NAME + " TEXT,"
			+ COLUMN_KEY_DATE + " INTEGER,"
			+ COLUMN_KEY_READ$TIME + " TEXT,"
			+ COLUMN_KEY_RELAY$ID + " TEXT,"
			+ COLUMN_KEY_RECIEVE$TIME + " TEXT,"
			+ COLUMN_KEY_MSG$TYPE + " TEXT,"
			+ COLUMN_FINGER$PRINT$OF$PROTOCAL + " TEXT,"
			+ COLUMN_KEY_TEXT + " TEXT,"
			+ COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default " + AlarmsHistoryTable.DEFAULT_UPDATE_TIME_FUNCTION
			+ ")";

	/**
	 * Created by the first getInstance call with that call's context; contexts passed later are
	 * ignored.
	 */
	private static ChatHistoryTable instance = null;


	private ChatHistoryTable(Context context)
	{
		super(context);
	}


	public static ChatHistoryTable getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ChatHistoryTable(context);
		}
		return instance;
	}


	/**
	 * Returns rows for one account; more is appended after " and " and may carry order and limit
	 * clauses. Positions 0 to 8 here are the indexes setMessage reads.
	 */
	private Cursor	queryHistoryImpl(String paramAcountUid,String more)
	{
		String[] outputColumns = {COLUMN_KEY_SENDER_ID
				, COLUMN_KEY_SENDER_DISPLAY_NAME
				, COLUMN_KEY_DATE
				, COLUMN_KEY_TEXT
				, COLUMN_FINGER$PRINT$OF$PROTOCAL
				, COLUMN_KEY_READ$TIME
				, COLUMN_KEY_RELAY$ID
				, COLUMN_KEY_RECIEVE$TIME
				, COLUMN_KEY_MSG$TYPE
		};

		String condition = COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid) + (more != null ? " and " + more: "");
		return query(outputColumns, condition);
	}

	private static String toSqlLiteral(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * When no row has this fingerprint it returns an empty new Message, not null, so a miss shows
	 * up as unset fields.
	 */
	public Message queryMessage(String paramAcountUid,String finger){
		Log.e("", "queryMessage getMessage: "+finger);
		Cursor mCursor = queryHistoryImpl(paramAcountUid,COLUMN_FINGER$PRINT$OF$PROTOCAL+"=" + toSqlLiteral(finger));
		Message mCurrentMessage = new Message();
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			setMessage(mCurrentMessage,mCursor);
		}
		mCursor.close();

		return mCurrentMessage;
	}
	public ArrayList<Message> findHistory(String paramAcountUid, String uid)
	{
		ArrayList<Message> cpList = new ArrayList<Message>();
		
		// The cutoff is 100000 days, about 274 years, before the ToolKits.getDate() value, so in
		// practice the _update_time filter keeps all rows.
		final String timeFeature = "datetime('"+ToolKits.getDate()+"','-100000 day')";

		Log.e("findHistory", "findHistory: "+paramAcountUid+"-----"+uid );
		// The conversation's messages come back newest first by date.
		Cursor mCursor = queryHistoryImpl(paramAcountUid,COLUMN_KEY_UID+"=" + toSqlLiteral(uid) + " and "+ COLUMN_KEY_UPDATE$TIME + ">" + timeFeature  + " " + " order by "+COLUMN_KEY_DATE+" desc");
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast())
		{
			Message mCurrentMessage = new Message();
			setMessage(mCurrentMessage, mCursor);
			mCurrentMessage.setSendStatus(0x01);
			mCurrentMessage.setSendStatusSecondary(0x00);
			mCurrentMessage.getDownloadStatus().setStatus(0x0);
			cpList.add(mCurrentMessage);
			mCursor.moveToNext();
		}
		mCursor.close();
		return cpList;
	}

	/**
	 * Page numbers start at 0, and the offset is page times size. Example: Count "20", CurrentPage
	 * "2" gives limit 20 offset 40, the 41st to 60th newest messages. Non-numeric input throws
	 * NumberFormatException. Unlike the other history reads, there is no _update_time filter here.
	 */
	public ArrayList<Message> findRefreshChatMessageHistory(String paramAcountUid,String uid,String CurrentPage,String Count){
		int PageSize = Integer.parseInt(Count);
		int currentPageNum = Integer.parseInt(CurrentPage);
		int pageOffset=PageSize*(currentPageNum);

		ArrayList<Message> cpList = new ArrayList<>();

		Cursor mCursor = queryHistoryImpl(paramAcountUid,COLUMN_KEY_UID+"=" + toSqlLiteral(uid) + "  order by "+COLUMN_KEY_DATE+" desc limit "+PageSize+" OFFSET "+pageOffset);

		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			Message mCurrentMessage = new Message();
			setMessage(mCurrentMessage, mCursor);
			mCurrentMessage.setSendStatus(0x01);
			mCurrentMessage.setSendStatusSecondary(0x00);
			mCurrentMessage.getDownloadStatus().setStatus(0x0);
			cpList.add(mCurrentMessage);
			mCursor.moveToNext();

		}
		mCursor.close();
		return cpList;

	}
	/**
	 * offset and limit are raw row counts. They are parsed to int before being placed in the SQL,
	 * so non-numeric input throws NumberFormatException before any query runs.
	 */
	public ArrayList<Message> findRefreshHistory(String paramAcountUid,String uid,String offset,String limit)
	{
		ArrayList<Message> cpList = new ArrayList<>();
		
		final String timeFeature = "datetime('"+ToolKits.getDate()+"','-100000 day')";

		Cursor mCursor = queryHistoryImpl(paramAcountUid,COLUMN_KEY_UID+"=" + toSqlLiteral(uid) + " and "+ COLUMN_KEY_UPDATE$TIME + ">" + timeFeature  + " " + " order by "+COLUMN_KEY_DATE+" desc "+" limit "+Integer.parseInt(limit)+" offset "+Integer.parseInt(offset));
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			Message mCurrentMessage = new Message();
			setMessage(mCurrentMessage, mCursor);
			mCurrentMessage.setSendStatus(0x01);
			mCurrentMessage.setSendStatusSecondary(0x00);
			mCurrentMessage.getDownloadStatus().setStatus(0x0);
			cpList.add(mCurrentMessage);
			mCursor.moveToNext();

		}
		mCursor.close();
		return cpList;

	}

	public long insertHistory(String paramAcountUid, String uid, Message msg) {
	
		// The message is stored only when it is non-null and its text is null or a String;
		// otherwise nothing is written and -1 is returned.
		if (msg != null && (msg.getText() == null || msg.getText() instanceof String))
			return insertHistory(paramAcountUid, uid, msg.getSenderId(), msg.getSenderDisplayName(), msg.getDate(), msg.getText()
					, String.valueOf(msg.getReadTime()), msg.isReceive, String.valueOf(msg.getMsgType()), msg.getFingerPrintOfProtocal()
					, msg.getRelayID());
		
		return -1;
	}
	private long insertHistory(String paramAcountUid, String uid, String senderId, String senderDisplayName, long date
			, String text, String readTime, boolean recieveTime, String msgType, String fingerPrintOfProtocal, String relayID)
	{
		ContentValues mInitalValues = new ContentValues();
		mInitalValues.put(COLUMN_KEY_ACOUNT$UID, paramAcountUid);
		mInitalValues.put(COLUMN_KEY_UID, uid);
		mInitalValues.put(COLUMN_KEY_SENDER_ID, senderId);
		mInitalValues.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
		mInitalValues.put(COLUMN_KEY_DATE, date);
		mInitalValues.put(COLUMN_KEY_TEXT, text);
		mInitalValues.put(COLUMN_KEY_READ$TIME, readTime);
		// The receive flag is written as 1 or 0 into a TEXT column, and setMessage reads it back
		// with getInt and compares it with 1.
		mInitalValues.put(COLUMN_KEY_RECIEVE$TIME, recieveTime?1:0);
		mInitalValues.put(COLUMN_KEY_MSG$TYPE, msgType);
		mInitalValues.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfProtocal);
		mInitalValues.put(COLUMN_KEY_RELAY$ID, relayID);
		return super.insert(TABLE_NAME, null, mInitalValues);
	}

	/**
	 * The day count comes from the "chat_date" preference, or "100000" when that is unset. Rows of
	 * this conversation whose _update_time is at or before the ToolKits.getDate() value minus that
	 * many days are deleted. Example: chat_date "30" gives "<=datetime('<date>','-30 day')".
	 */
	public long deleteOldHistory(String paramAcountUid, String uid) {
		String chatdata = "";
		if (PreferencesUtils.getString(context, "chat_date") != null) {
			chatdata = PreferencesUtils.getString(context, "chat_date");
		}else {
			chatdata = "100000";
		}

		Log.e("deleteOldHistory", "deleteOldHistory: "+chatdata );
		return super.delete(TABLE_NAME,COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid)+" and "+ COLUMN_KEY_UID + "="
				+ toSqlLiteral(uid) +" and "+ COLUMN_KEY_UPDATE$TIME + "<=datetime('"+ToolKits.getDate()+"','-"+chatdata+" day')");
	}
	
	public long deleteHistory(String paramAcountUid, String uid) {
		return super.delete(TABLE_NAME,COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid)+" and "+ COLUMN_KEY_UID + "="
				+ toSqlLiteral(uid));
	}
	
	/**
	 * Removes a single message of the conversation, chosen by its protocol fingerprint.
	 */
	public long deleteHistory(String paramAcountUid, String uid, String fingerPrithOfProtocal) {
		return super.delete(TABLE_NAME,COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid)+" and "+ COLUMN_KEY_UID + "="
				+ toSqlLiteral(uid) +" and "+COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+toSqlLiteral(fingerPrithOfProtocal));
	}

	/**
	 * Matches on account and fingerprint only, not on conversation uid, so every row of the
	 * account with that fingerprint is updated.
	 */
	public long updateReadTime(String paramAcountUid,long readTime, String fingerPrithOfProtocal) {
		ContentValues mUpdateValues = new ContentValues();
		mUpdateValues.put(COLUMN_KEY_READ$TIME, String.valueOf(readTime));
		return super.update(TABLE_NAME, mUpdateValues, COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid)+" and "+COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+toSqlLiteral(fingerPrithOfProtocal));
	}
	

	public long updateReceive(String paramAcountUid,boolean recieveTime, String fingerPrithOfProtocal) {
		ContentValues mUpdateValues = new ContentValues();
		mUpdateValues.put(COLUMN_KEY_RECIEVE$TIME, (recieveTime?1:0));
		return super.update(TABLE_NAME, mUpdateValues, COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid)+" and "+COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+toSqlLiteral(fingerPrithOfProtocal));
	}

	/**
	 * Fills msg from a row in queryHistoryImpl's column order. Long.parseLong throws if readTime
	 * is null or non-numeric, and msgType falls back to the default -1 passed to getIntValue.
	 */
	private void setMessage(Message msg, Cursor mCursor) {
		msg.setSenderId(mCursor.getString(0));
		msg.setSenderDisplayName(mCursor.getString(1));
		msg.setDate(mCursor.getLong(2));
		msg.setText(mCursor.getString(3));
		msg.setFingerPrintOfProtocal(mCursor.getString(4));
	
		msg.setReadTime(Long.parseLong(mCursor.getString(5)));
		msg.setRelayID(mCursor.getString(6));
		msg.setReceive(mCursor.getInt(7) == 1?true:false);
		msg.setMsgType(CommonUtils.getIntValue(mCursor.getString(8), -1));
		msg.setSendStatus(0x01);
		msg.setSendStatusSecondary(0x00);
		msg.getDownloadStatus().setStatus(0x0);
	}

	public String getTableName()
	{
		return TABLE_NAME;
	}
}
