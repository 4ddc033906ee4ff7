/*
 * Stores alarm history rows in the SQLite table alarms_history through TableRoot's query, insert,
 * update and delete helpers. Every read and write is scoped to the current account uid, taken from
 * the IM client's local user info; findHistory alone falls back to the stored "UserID" preference.
 * Update and delete find a row by the triple of account uid, alarm type and data id. Pinned rows
 * hold "1" in is_always_top and all others hold null, which is how findHistory separates them.
 * When read back, titles are refreshed from the friends list.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.chenzhou.qx.library.PreferencesUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class AlarmsHistoryTable extends TableRoot
{
    private static final String TAG = AlarmsHistoryTable.class.getSimpleName();

    public static final String TABLE_NAME = "alarms_history";
    private static final String COLUMN_KEY_ID = "_id";
    private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
    public static final String COLUMN_KEY_ALARM$TYPE = "alarmType";
    public static final String COLUMN_KEY_DATA$ID = "dataId";
    public static final String COLUMN_KEY_TITLE = "title";
    public static final String COLUMN_ALARM$CONTENT = "alarm_content";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_FLAG$NUM = "flag_num";
    public static final String COLUMN_EXTRA$STRING1 = "extra_string1";
    public static final String COLUMN_IS$ALWAYS$TOP = "is_always_top";
    private static final String COLUMN_KEY_UPDATE$TIME = "_update_time";

    /**
     * SQLite evaluates this expression when a row is inserted, so _update_time holds the local
     * time of creation unless an update overwrites it.
     */
    public static final String DEFAULT_UPDATE_TIME_FUNCTION = "(datetime('now', 'localtime'))";
    /**
     * Update methods format the current time with this pattern so that a Java-written _update_time
     * has the same text shape as what datetime() produces.
     */
    public static final String UPDATE_TIME_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * date is stored as INTEGER from the dto's long, while alarmType is TEXT. Writers therefore
     * convert the type with String.valueOf, and findHistory parses it back to an int.
     */
    public static final String DB_CREATE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_KEY_ACOUNT$UID + " TEXT  ,"
            + COLUMN_KEY_ALARM$TYPE + " TEXT,"
            + COLUMN_KEY_DATA$ID + " TEXT  ,"
            + COLUMN_KEY_TITLE + " TEXT,"
            + COLUMN_ALARM$CONTENT + " TEXT,"
            + COLUMN_DATE + " INTEGER,"
            + COLUMN_FLAG$NUM + " TEXT,"
            + COLUMN_EXTRA$STRING1 + " TEXT,"
            + COLUMN_IS$ALWAYS$TOP + " TEXT,"
            + COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default " + DEFAULT_UPDATE_TIME_FUNCTION
            + ")";


    /**
     * The first getInstance call creates the singleton with its own context; contexts passed on
     * later calls are ignored.
     */
    private static AlarmsHistoryTable instance = null;
    private ArrayList<AlarmDto>  cpList;

    private String userID;
    private AlarmsHistoryTable(Context context)
    {
        super(context);
    }
    public static AlarmsHistoryTable getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AlarmsHistoryTable(context);
        }
        return instance;
    }
    /**
     * Builds the WHERE text from the escaped account uid and appends more after " and ". Example:
     * uid u1 with " 1=1 order by date asc" gives "_acount_uid='u1' and  1=1 order by date asc".
     * The selected column order is the index order that findHistory reads, positions 0 to 7.
     */
    private Cursor queryHistoryImpl(String paramAcountUid, String more) {
        String condition = "_acount_uid="+toSqlLiteral(paramAcountUid) + (more != null ? " and " + more: "");

        Log.e(TAG, "loadAlarmHistory: "+condition );
        return query(new String[]
                {COLUMN_KEY_ALARM$TYPE, COLUMN_KEY_DATA$ID, COLUMN_KEY_TITLE, COLUMN_ALARM$CONTENT, COLUMN_DATE, COLUMN_FLAG$NUM, COLUMN_EXTRA$STRING1, COLUMN_IS$ALWAYS$TOP}
                , condition);
    }

    /**
     * Selects rows by whether is_always_top is non-null (pinned), null (not pinned), or either.
     */
    public enum FindHistotyType
    {
        OnlyAlwaysTopRecords
        , OnlyNotAlwaysTopRecords
        , IncludeAll
    };
    /**
     * Resolves the account uid. If none is found, it logs out without confirmation and returns an
     * empty list. Otherwise it queries the rows matching searchType, oldest date first, and turns
     * each into an AlarmDto. A failure on one row is logged and the loop moves on to the next row.
     */
    public ArrayList<AlarmDto> findHistory(FindHistotyType searchType)
    {
        ArrayList<AlarmDto> localCpList = new ArrayList<>();
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        Log.e(TAG, "loadAlarmHistory:--用户ID--" + (localUserInfo != null ? localUserInfo.getVv_id() : null) );
        String user_uid;
        if (localUserInfo == null) {
            user_uid = PreferencesUtils.getString(context, "UserID");
        } else {
            user_uid = localUserInfo.getUser_uid();
        }
        String condition = "";

        if (user_uid == null || user_uid.equals("")) {
            // The observer runs when logout completes: it turns off auto-login and opens the
            // offline login screen in a new task, which is needed because context may not be an
            // activity.
            LoginActivity.doLogoutNoConfirm(context, false, new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    PreferencesToolkits.setAutoLogin(context, false);
                    Intent mIntent = IntentFactory.createOfflineLoginIntent(context, "Log-in disabled");
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
            });
            return localCpList;
        }

        switch (searchType)
        {
            case OnlyAlwaysTopRecords:
            {
                condition = " "+COLUMN_IS$ALWAYS$TOP+" is not null order by " + COLUMN_DATE + " asc";
            }
            break;
            case OnlyNotAlwaysTopRecords:
            {
                condition = " "+COLUMN_IS$ALWAYS$TOP+" is null order by " + COLUMN_DATE + " asc";
            }
            break;
            case IncludeAll:
            {
                // "1=1" is used because queryHistoryImpl always joins more with " and ", so
                // IncludeAll still needs a condition that matches every row.
                condition = " 1=1 order by " + COLUMN_DATE + " asc";
            }
            break;
        }

        Cursor mCursor = queryHistoryImpl(user_uid, condition);
        Log.e(TAG, "loadAlarmHistory:数据库查询结果---- "+mCursor+"-------"+user_uid+"----condition----"+condition );
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            Log.e(TAG, "loadAlarmHistory:mCursor光标位置---- "+mCursor.getCount() );
            AlarmDto dto = null;
            try{
                dto = new AlarmDto();
                // The type is stored as text and parsed back, with 0 passed as the default.
                dto.setAlarmType(CommonUtils.getIntValue(mCursor.getString(0), 0));
                dto.setDataId(mCursor.getString(1));
                dto.setTitle(mCursor.getString(2));
                dto.setAlarmContent(mCursor.getString(3));
                dto.setDate(mCursor.getLong(4));
                dto.setFlagNum(mCursor.getString(5));
                Log.e(TAG, "loadAlarmHistory:mCursor---- "+dto.getTitle()+"-----"+mCursor.getCount() );
                dto.setExtraString1(mCursor.getString(6));
                // Only the stored text "1" counts as pinned; null reads as not pinned.
                dto.setAlwaysTop("1".equals(mCursor.getString(7)));

                RosterElementEntity re = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(dto.getDataId());

                // The dto is added before the title step, so an exception thrown below still
                // leaves the row in the list with its stored title.
                localCpList.add(dto);

                if (re != null)
                {
                    // The title is replaced only when it differs from the friend's nickname, and
                    // remarks win over the nickname. Example: stored "Bob", nickname "Robert": no
                    // remarks gives "Robert", remarks "Boss" gives "Boss". A stored title equal to
                    // the nickname is kept even if remarks exist.
                    if (!dto.getTitle().equals(re.getNickname()))
                    dto.setTitle(re.getRemarks() != null ? re.getRemarks() : re.getNickname());
                }
                Log.i(TAG, dto.toString());
            }
            catch (Exception e){
                Log.e(TAG, "loadAlarmHistory:数据库查询“消息”报错原因： "+e.getMessage(),e);
                Log.e(TAG, e.getMessage(),e);
            }
            mCursor.moveToNext();
        }
        mCursor.close();
        return localCpList;
    }

    /**
     * Returns -1 when there is no local user or dto is null; otherwise returns TableRoot.insert's
     * result. is_always_top is not written, so new rows start unpinned, and _update_time gets the
     * column default.
     */
    public long insertHistory(AlarmDto dto){

        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if (localUserInfo == null) {
            return -1L;
        }
        String paramAcountUid = localUserInfo.getUser_uid();

        if(dto != null) {
            return insertHistory(paramAcountUid, String.valueOf(dto.getAlarmType())
                    , dto.getDataId(), dto.getTitle(), dto.getAlarmContent(), dto.getDate()
                    , dto.getFlagNum(), dto.getExtraString1()
            );
        }

        return -1;
    }
    private long insertHistory(String paramAcountUid, String type, String dataId, String title, String content
            , long date, String flag_num, String extra) {
        ContentValues mInitalValues = new ContentValues();
        mInitalValues.put(COLUMN_KEY_ACOUNT$UID, paramAcountUid);
        mInitalValues.put(COLUMN_KEY_ALARM$TYPE, type);
        mInitalValues.put(COLUMN_KEY_DATA$ID, dataId);
        mInitalValues.put(COLUMN_KEY_TITLE, title);
        mInitalValues.put(COLUMN_ALARM$CONTENT, content);
        mInitalValues.put(COLUMN_DATE, date);
        mInitalValues.put(COLUMN_FLAG$NUM, flag_num);
        mInitalValues.put(COLUMN_EXTRA$STRING1, extra);
        return super.insert(TABLE_NAME, null, mInitalValues);
    }

    public long updateHistory(AlarmDto dto)
    {
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if (localUserInfo == null) {
            return -1L;
        }
        String paramAcountUid = localUserInfo.getUser_uid();

        if(dto != null) {
            return updateHistory(paramAcountUid, dto.getTitle(), dto.getAlarmContent()
                    , dto.getDate(), dto.getFlagNum(), dto.getExtraString1()
                    , dto.isAlwaysTop(), String.valueOf(dto.getAlarmType()), dto.getDataId());
        }

        return -1;
    }
    /**
     * Overwrites the content fields, the pin flag and _update_time on the rows matched by account,
     * type and data id, and returns TableRoot.update's result.
     */
    private long updateHistory(String paramAcountUid,String title, String content
            , long date, String flag_num, String extra1, boolean isAlwaysTop, String type, String dataId)
    {
        ContentValues mUpdateValues = new ContentValues();
        mUpdateValues.put(COLUMN_KEY_TITLE, title);
        mUpdateValues.put(COLUMN_ALARM$CONTENT, content);
        mUpdateValues.put(COLUMN_DATE, date);
        mUpdateValues.put(COLUMN_FLAG$NUM, flag_num);
        mUpdateValues.put(COLUMN_EXTRA$STRING1, extra1);
        // Null rather than "0" clears the pin, because findHistory tests the column with "is
        // null".
        mUpdateValues.put(COLUMN_IS$ALWAYS$TOP, isAlwaysTop?"1":null);
        mUpdateValues.put(COLUMN_KEY_UPDATE$TIME, new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN).format(new Date()));
        return super.update(TABLE_NAME, mUpdateValues, constructUpdateCondition(paramAcountUid,type, dataId));
    }
    /**
     * All three values are escaped. The type is compared as text, matching how insertHistory
     * stored it.
     */
    private String constructUpdateCondition(String paramAcountUid,String alarmType,String dataId)
    {
        return COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid)+" and "+COLUMN_KEY_ALARM$TYPE+"="+toSqlLiteral(alarmType)+" and "+COLUMN_KEY_DATA$ID+"="+toSqlLiteral(dataId);
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any inner quote, so O'Neil
     * becomes 'O''Neil'. String.valueOf turns a null into the text "null", giving the literal
     * 'null'.
     */
    private static String toSqlLiteral(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Changes only the pin flag and _update_time, leaving the content fields as they are. It
     * returns -1 when there is no local user or dto is null.
     */
    public long updateAlwaysTop(AlarmDto dto)
    {
        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if (localUserInfo == null) {
            return -1L;
        }
        String paramAcountUid = localUserInfo.getUser_uid();

        if(dto != null) {
            return updateAlwaysTop(paramAcountUid, dto.isAlwaysTop()
                    , String.valueOf(dto.getAlarmType()), dto.getDataId());
        }

        return -1;
    }
    private long updateAlwaysTop(String paramAcountUid, boolean isAlwaysTop, String type, String dataId)
    {
        ContentValues mUpdateValues = new ContentValues();
        mUpdateValues.put(COLUMN_IS$ALWAYS$TOP, isAlwaysTop?"1":null);
        mUpdateValues.put(COLUMN_KEY_UPDATE$TIME, new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN).format(new Date()));
        return super.update(TABLE_NAME, mUpdateValues, constructUpdateCondition(paramAcountUid,type, dataId));
    }

    /**
     * Returns 0 rather than -1 when there is no local user. The int type is converted to text to
     * match the TEXT alarmType column.
     */
    public long deleteHistory(int type, String dataId) {

        RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if (localUserInfo == null) {
            return 0L;
        }
        String paramAcountUid = localUserInfo.getUser_uid();

        return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID+"="+toSqlLiteral(paramAcountUid)+" and "+ COLUMN_KEY_ALARM$TYPE + "="
                + toSqlLiteral(String.valueOf(type)) + " and "+ COLUMN_KEY_DATA$ID + "=" + toSqlLiteral(dataId));
    }

    public String getTableName()
    {
        return TABLE_NAME;
    }
}
