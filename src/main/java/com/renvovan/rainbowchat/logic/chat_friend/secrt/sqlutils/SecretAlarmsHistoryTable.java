/*
 * Keeps alarm records in a local SQLite table, one set per logged-in account, using the query,
 * insert, update and delete helpers of TableRoot. Each public method first reads the local user
 * from the application's IM client manager and returns early when there is none: an empty list,
 * -1, or 0 for deleteHistory. Otherwise it scopes its SQL to that user's uid. Within an account, a
 * record is matched by its alarm type and data id. The pinned state is stored as "1" or NULL.
 * findHistory filters on it and replaces each title with the friend's current remarks or nickname.
 * All callers share one lazily built instance.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.sqlite.TableRoot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 告警记录本地数据库。
 *
 */
public class SecretAlarmsHistoryTable extends TableRoot
{
	private static final String TAG = SecretAlarmsHistoryTable.class.getSimpleName();
	
	/** 该表的名称 */
	public static final String TABLE_NAME = "secret_alarms_history";
	
	private static final String COLUMN_KEY_ID = "_id";
	private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	public static final String COLUMN_KEY_ALARM$TYPE = "alarmType";
	public static final String COLUMN_KEY_DATA$ID = "dataId";
	public static final String COLUMN_KEY_TITLE = "title";
	public static final String COLUMN_ALARM$CONTENT = "alarm_content";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_FLAG$NUM = "flag_num";   
	public static final String COLUMN_EXTRA$STRING1 = "extra_string1";
	/**
	 * Pinned flag: "1" marks a pinned record and NULL an unpinned one. findHistory filters on
	 * NULL-ness, so there any non-null value counts as pinned, while only "1" reads back as true.
	 */
	public static final String COLUMN_IS$ALWAYS$TOP = "is_always_top";
	
	
	/**
	 * Filled by the column default only on insert. updateHistory and updateAlwaysTop write it
	 * themselves, because a column default does not apply to UPDATE statements.
	 */
	private static final String COLUMN_KEY_UPDATE$TIME = "_update_time";
	
	/** 默认的$UPDATE$TIME 的默认系统自动更新机制 */
	public static final String DEFAULT_UPDATE_TIME_FUNCTION =  "(datetime('now', 'localtime'))";
	
	/** $UPDATE$TIME 的日期格式 */
	public static final String UPDATE_TIME_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 建表语句.
	 */
	public static final String DB_CREATE = "CREATE TABLE "+TABLE_NAME+" ( "+COLUMN_KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT"
			+","+COLUMN_KEY_ACOUNT$UID+" TEXT  "
			+","+COLUMN_KEY_ALARM$TYPE+" TEXT"
			+","+COLUMN_KEY_DATA$ID+" TEXT  "
			+","+COLUMN_KEY_TITLE+" TEXT"
			+","+COLUMN_ALARM$CONTENT+" TEXT"
			+","+COLUMN_DATE+" INTEGER"
			+","+COLUMN_FLAG$NUM+" TEXT"   
			+","+COLUMN_EXTRA$STRING1+" TEXT"
			+","+COLUMN_IS$ALWAYS$TOP+" TEXT"
			+","+COLUMN_KEY_UPDATE$TIME+" TIMESTAMP default "+DEFAULT_UPDATE_TIME_FUNCTION+")";
			
	private static SecretAlarmsHistoryTable instance = null;
	private String userID;
	
	private SecretAlarmsHistoryTable(Context context)
	{
		super(context);
	}

	/**
	 * Builds the shared instance from the first context passed. Later calls return that same
	 * instance whatever context they give.
	 */
	public static SecretAlarmsHistoryTable getInstance(Context context)
	{
		if(instance == null)
			instance = new SecretAlarmsHistoryTable(context);
		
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
		return query(new String[]{COLUMN_KEY_ALARM$TYPE	// 0
					, COLUMN_KEY_DATA$ID				// 1
					, COLUMN_KEY_TITLE					// 2
					, COLUMN_ALARM$CONTENT 				// 3
					, COLUMN_DATE						// 4
					, COLUMN_FLAG$NUM					// 5
					, COLUMN_EXTRA$STRING1				// 6
					, COLUMN_IS$ALWAYS$TOP				// 7
					}
				, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id) +
					(fillterCondition==null?"":(" and " + fillterCondition))
		);
	}

	public enum FindHistotyType
	{
		/**
		 * 只查询置顶记录。
		 */
		OnlyAlwaysTopRecords,
		/**
		 * 只查询非置顶记录。
		 */
		OnlyNotAlwaysTopRecords,
		/**
		 * 置顶的、还是非置顶的全部都查询出来。
		 */
		IncludeAll;
	}
	
	/**
	 * 把告警记录列表查询出来。
	 * 
	 * @param type 要查询的数据类型
	 * @return 按日期时间从小到大排序的告警记录
	 */
	public ArrayList<AlarmDto> findHistory(FindHistotyType type)
	{
		// Returned empty when nobody is logged in, so callers always get a list and never null.
		ArrayList<AlarmDto> data = new ArrayList<AlarmDto>();
	
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null)
			return data;
		String user_id = localUserInfo.getUser_uid();
		
		String filterCondition = "";
		// Each filter string carries its own "order by date asc". queryHistoryImpl appends it
		// after the account condition with " and ", so the ordering ends up at the end of the
		// WHERE text.
		switch(type)
		{
			case OnlyAlwaysTopRecords:
				filterCondition = COLUMN_IS$ALWAYS$TOP + " is not null order by date asc";
				break;
			case OnlyNotAlwaysTopRecords:
				filterCondition = COLUMN_IS$ALWAYS$TOP + " is null order by date asc";
				break;
			case IncludeAll:
				// 1=1 adds no restriction but keeps the " and " join in queryHistoryImpl valid.
				filterCondition = " 1=1 order by date asc";
				break; 
			default:
				break;
		}

		Cursor c = queryHistoryImpl(user_id, filterCondition );

		// The column indexes read below follow the projection order in queryHistoryImpl (0 alarm
		// type through 7 pinned flag). Reordering either side breaks the mapping.
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			try
			{
				AlarmDto dto = new AlarmDto();	
				
				// Alarm type is stored as text, e.g. 3 is written as "3" by String.valueOf. It is
				// parsed back with 0 passed as the fallback value.
				dto.setAlarmType(CommonUtils.getIntValue(c.getString(0), 0));
				dto.setDataId(c.getString(1));
				dto.setTitle(c.getString(2));
				dto.setAlarmContent(c.getString(3));
				dto.setDate(c.getLong(4));
				dto.setFlagNum(c.getString(5));
				dto.setExtraString1(c.getString(6));
				dto.setAlwaysTop("1".equals(c.getString(7)));
				// The record is added before the title refresh. If the friend lookup or the title
				// comparison throws, the catch below keeps the record with its stored title.
				data.add(dto);
				
				// 好友的备注或昵称可能已变，用当前的显示名替换存储的标题
				RosterElementEntity friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(dto.getDataId());
				// Remarks take priority over the nickname. For example, null remarks and a
				// nickname "X" make the title "X".
				if(!dto.getTitle().equals(friendInfo.getRemarks() != null ? friendInfo.getRemarks() : friendInfo.getNickname()))
				{
					dto.setTitle(friendInfo.getRemarks() != null ? friendInfo.getRemarks() : friendInfo.getNickname());
				}
			
				Log.i(TAG, dto.toString());
			}
			catch (Exception e)
			{
				// A failing row is logged and the loop still moves on through the moveToNext
				// below, so one bad row does not stop the rest.
				Log.e(TAG, e.getMessage(), e);
			}
			
			c.moveToNext();
		}

		c.close();
		
		return data;
	}

	/**
	 * 将一条全新的告警记录插入到本地数据库。
	 * 
	 * @param dto
	 * @return
	 */
	public long insertHistory(AlarmDto dto)
	{
		// Returns -1 both when no user is logged in and when dto is null.
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null)
			return -1L;		
		String user_id = localUserInfo.getUser_uid();
		
		if(dto != null)
		{
			// The int alarm type is written as decimal text, the same String.valueOf form that
			// constructUpdateCondition and deleteHistory compare against.
			return insertHistory(user_id, String.valueOf(dto.getAlarmType())
									, dto.getDataId(), dto.getTitle(), dto.getAlarmContent()
									, dto.getDate(), dto.getFlagNum(), dto.getExtraString1());
		}
		else
			return -1;
	}
	
	private long insertHistory(String user_id, String alarmType, String dataId, String title
			, String alarmContent, long date, String flagNum, String extraString1)
	{
		// The pinned column is not set, so a new row starts unpinned (NULL) until updateHistory or
		// updateAlwaysTop changes it.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(COLUMN_KEY_ACOUNT$UID, user_id);
		initialValues.put(COLUMN_KEY_ALARM$TYPE, alarmType);
		initialValues.put(COLUMN_KEY_DATA$ID, dataId);
		initialValues.put(COLUMN_KEY_TITLE, title);
		initialValues.put(COLUMN_ALARM$CONTENT, alarmContent);
		initialValues.put(COLUMN_DATE, date);
		initialValues.put(COLUMN_FLAG$NUM, flagNum);
		initialValues.put(COLUMN_EXTRA$STRING1, extraString1);
	
		return super.insert(TABLE_NAME, null, initialValues);
	}
	
	/**
	 * 更新一条告警记录信息。
	 * 
	 * @param dto
	 * @return
	 */
	public long updateHistory(AlarmDto dto)
	{
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null)
			return -1L;		
		String user_id = localUserInfo.getUser_uid();
		if(dto != null)
		{
			// Alarm type and data id are not rewritten. Together with the account uid they only
			// select which rows change.
			return updateHistory(user_id, dto.getTitle(), dto.getAlarmContent(), dto.getDate(), dto.getFlagNum()
					, dto.getExtraString1(), dto.isAlwaysTop()
					, String.valueOf(dto.getAlarmType()), dto.getDataId());
		}
		else
			return -1;
	}
	
	private long updateHistory(String user_id, String title, String alarmContent, long date, String flagNum
			, String extraString1, boolean isAlwaysTop
			, String alarmType, String dataId)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(COLUMN_KEY_TITLE, title);
		initialValues.put(COLUMN_ALARM$CONTENT, alarmContent);
		initialValues.put(COLUMN_DATE, date);
		initialValues.put(COLUMN_FLAG$NUM, flagNum);
		initialValues.put(COLUMN_EXTRA$STRING1, extraString1);
		// False is written as NULL, not "0", because the unpinned filter in findHistory tests for
		// NULL.
		initialValues.put(COLUMN_IS$ALWAYS$TOP, isAlwaysTop?"1":null);
		// Local time in the same text pattern as the column's datetime('now','localtime') default,
		// so inserted and updated values compare the same way.
		initialValues.put(COLUMN_KEY_UPDATE$TIME, new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN).format(new Date()));
	
		return super.update(TABLE_NAME, initialValues
				, constructUpdateCondition(user_id, alarmType, dataId));
	}
	
	private String constructUpdateCondition(String user_id, String alarmType, String dataId)
	{
		// Every row of this account with the same alarm type and data id matches. If duplicates
		// were inserted, all of them change together.
		return COLUMN_KEY_ACOUNT$UID + "="+sqlValue(user_id)
				+ " and " 
				+ COLUMN_KEY_ALARM$TYPE + "="+sqlValue(alarmType)
				+ " and " 
				+ COLUMN_KEY_DATA$ID + "="+sqlValue(dataId)
				;
	}
	
	private static String sqlValue(String value)
	{
		// String.valueOf turns null into the text "null", so a null argument matches the literal
		// 'null' rather than SQL NULL. sqlEscapeString wraps the value in single quotes and
		// doubles any quote inside it.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	
	/**
	 * 更新一条告警记录信息的置顶状态。
	 * 
	 * @param dto
	 * @return
	 */
	public long updateAlwaysTop(AlarmDto dto)
	{
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null)
			return -1L;		
		String user_id = localUserInfo.getUser_uid();
		if(dto != null)
		{
			// Only the pinned flag and the update time change. Title, content and date stay as
			// stored.
			return updateAlwaysTop(user_id, dto.isAlwaysTop()
					, String.valueOf(dto.getAlarmType()), dto.getDataId());
		}
		else
			return -1;
	}
	
	private long updateAlwaysTop(String user_id, boolean isAlwaysTop, String alarmType, String dataId)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(COLUMN_IS$ALWAYS$TOP, isAlwaysTop?"1":null);
		initialValues.put(COLUMN_KEY_UPDATE$TIME, new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN).format(new Date()));
	
		return super.update(TABLE_NAME, initialValues
				, constructUpdateCondition(user_id, alarmType, dataId));
	}
	
	/**
	 * 从本地数据数据中删除指定的告警记录信息。
	 * 
	 * @param alarmType
	 * @param dataId
	 * @return
	 */
	public long deleteHistory(int alarmType, String dataId)
	{
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Returns 0 here, not the -1 the other writers use, when no user is logged in.
		if(localUserInfo == null)
			return 0;
	
		// Removes every row of this account with that type and data id, so duplicates are deleted
		// together.
		return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "="+sqlValue(localUserInfo.getUser_uid())+" "
											+"and " 
											+COLUMN_KEY_ALARM$TYPE + "="+sqlValue(String.valueOf(alarmType))+" "
											+"and " 
											+COLUMN_KEY_DATA$ID + "="+sqlValue(dataId)+" ");
	}
	
	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}
	
}
