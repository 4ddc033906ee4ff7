/*
 * Reuses AlarmsProvider's alarm bookkeeping for secret chats and changes only where it is
 * persisted. findFromDB and saveToDB each open the SecretAlarmsHistoryTable singleton, do one
 * operation and close it in finally. Database errors are logged and swallowed: a failed read
 * returns an empty list, and a failed write is only logged.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.provider;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils.SecretAlarmsHistoryTable;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;

import java.util.ArrayList;

/**
 * 密聊（阅后即焚）会话列表的数据提供者：与{@link AlarmsProvider}相同，数据保存在secret_alarms_history表中.
 */
public class SecretAlarmsProvider extends AlarmsProvider
{
	private static final String TAG = SecretAlarmsProvider.class.getSimpleName();

	public SecretAlarmsProvider(Context context)
	{
		super(context);
	}

	/** 自己发出密聊消息后更新该会话的提醒（未读数不变） */
	public static void addChatMsgAlarmForLocal(Context context, String uid, String name, String avatarFileName, String content, int msgType)
	{
		// The raw content is reduced to a preview with MessageExt.parseMessageContentPreview
		// before it reaches the shared provider instance.
		MyApplication.getInstance(context).getIMClientManager().getSecretAlarmsProvider().addChatMessageAlarm(context, uid, name
				, avatarFileName, MessageExt.parseMessageContentPreview(context, content, msgType), 0);
	}

	/**
	 * 收到（或发出）密聊消息时的提醒.
	 *
	 * @param flagNumToAdd 未读数的增量（正在与他聊天时为0）
	 */
	public void addChatMessageAlarm(Context context, String uid, String name, String avatarFileName, String preview, int flagNumToAdd)
	{
		// Every secret-chat alarm goes through putAlarm with the same fixed type and flags, and
		// only the uid, name, preview, avatar and unread increment change per call.
		putAlarm(4, uid, name, preview, avatarFileName, 0, flagNumToAdd, true, true);
	}

	@Override
	protected ArrayList<AlarmDto> findFromDB(boolean alwaysTop)
	{
		SecretAlarmsHistoryTable t = SecretAlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			// alwaysTop chooses which part of the history comes back: the pinned records or all
			// the others.
			return t.findHistory(alwaysTop ? SecretAlarmsHistoryTable.FindHistotyType.OnlyAlwaysTopRecords : SecretAlarmsHistoryTable.FindHistotyType.OnlyNotAlwaysTopRecords);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return new ArrayList<AlarmDto>();
		}
		finally
		{
			// Closing in finally releases the table even when open or the query throws.
			t.close();
		}
	}

	@Override
	protected void saveToDB(int opr, AlarmDto dto)
	{
		SecretAlarmsHistoryTable t = SecretAlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			// opr selects the table operation: 0 inserts, 1 updates, 2 deletes by alarm type and
			// dataId, and any other value updates only the always-top flag.
			if(opr == 0)
				t.insertHistory(dto);
			else if(opr == 1)
				t.updateHistory(dto);
			else if(opr == 2)
				t.deleteHistory(dto.getAlarmType(), dto.getDataId());
			else
				t.updateAlwaysTop(dto);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
	}
}
