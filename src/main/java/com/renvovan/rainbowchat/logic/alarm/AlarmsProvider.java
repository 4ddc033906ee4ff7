/*
 * Changes go through putAlarm, removeAlarm, setAlwaysTop or the flag methods. Each one edits the
 * observable list first and then writes the same row through saveToDB. loadDatasOnce fills the
 * list from the table on the first lookup, and only once a local user is known. Entries are found
 * by alarmType plus dataId, and positionFor decides where a new or moved entry goes. Observers are
 * told through each call's notify flag, or by an unknow-type update for changes made in place.
 */
package com.renvovan.rainbowchat.logic.alarm;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;

import java.util.ArrayList;
import java.util.Observer;

/**
 * “消息”列表（首页的会话列表）的数据提供者：内存中的列表与本地alarms_history表保持同步.
 * <p>
 * 同一alarmType和dataId只有一条记录。alarmType：1 加好友请求（多个请求合并为一条）、2 加好友被拒绝、
 * 4 好友聊天、8 临时聊天、9 群聊，6、7 为系统定义的提醒（不可删除）。<br>
 * 列表顺序：置顶的在最前，同组内按时间从新到旧。
 */
public class AlarmsProvider
{
	private static final String TAG = AlarmsProvider.class.getSimpleName();

	protected Context context = null;
	/** 列表数据（界面直接观察它） */
	private ArrayListObservable<AlarmDto> alarmsData = new ArrayListObservable<AlarmDto>();
	/** 本地历史是否已读进列表 */
	private boolean loaded = false;
	/** 世界频道（BBS）的最新消息提醒，只在内存中 */
	private BBSAlarmData bbsAlarmData = new BBSAlarmData();

	public AlarmsProvider(Context context)
	{
		this.context = context;
	}

	public ArrayListObservable<AlarmDto> getAlarmsData()
	{
		return alarmsData;
	}

	public BBSAlarmData getBBSAlarmData()
	{
		return bbsAlarmData;
	}

	/** 系统定义的提醒（新闻6、系统通知7）不允许用户删除 */
	public static boolean isSystemDefineAlarm(int alarmType)
	{
		return alarmType == 6 || alarmType == 7;
	}

	/** 登陆后首次使用时把本地历史读进列表（只读一次） */
	public void loadDatasOnce()
	{
		// Until a local user is logged in this does nothing. Lookups before login see an empty
		// list, and the history is read on the first call after login.
		if(!loaded && MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() != null)
			loadAlarmHistory(context, alarmsData);
	}

	/** 从本地数据库重新读出全部提醒放入target（置顶的在前，各组内从新到旧） */
	public void loadAlarmHistory(Context context, ArrayListObservable<AlarmDto> target)
	{
		ArrayList<AlarmDto> list = new ArrayList<AlarmDto>();
		// 查询结果按时间从旧到新，逐条插到最前即成为从新到旧
		for(AlarmDto dto : findFromDB(false))
			list.add(0, dto);
		// Pinned records are read second and also inserted at 0, so they end up ahead of all
		// others. For example, unpinned n1, n2 and then pinned t1 give t1, n2, n1.
		for(AlarmDto dto : findFromDB(true))
			list.add(0, dto);
		// Marks the history as read so loadDatasOnce never reads it again; a direct call here
		// still reloads.
		loaded = true;
		target.putDataList(list, true);
	}

	/** @return 指定类型和dataId的提醒在列表中的索引，没有时返回-1 */
	public int getAlarmIndex(int alarmType, String dataId)
	{
		loadDatasOnce();
		ArrayList<AlarmDto> l = alarmsData.getDataList();
		// A linear scan. A null dataId never matches, so it gives -1 and putAlarm then adds a new
		// entry.
		for(int i = 0; i < l.size(); i++)
		{
			if(l.get(i).getAlarmType() == alarmType && dataId != null && dataId.equals(l.get(i).getDataId()))
				return i;
		}
		return -1;
	}

	/** 全部提醒的未读数之和 */
	public int getTotalFlagNum()
	{
		int total = 0;
		for(AlarmDto dto : alarmsData.getDataList())
			total += CommonUtils.getIntValue(dto.getFlagNum(), 0);
		return total;
	}

	/** 与好友uid聊天的未读数 */
	public int getChatMessageFlagNum(String uid)
	{
		// Only friend chats, type 4, are looked up here.
		int index = getAlarmIndex(4, uid);
		return index < 0 ? 0 : CommonUtils.getIntValue(alarmsData.get(index).getFlagNum(), 0);
	}

	/** 设置指定提醒的未读数 */
	public void resetFlagNum(int alarmType, String dataId, int flagNum, boolean notify)
	{
		// A missing entry is ignored: nothing is created or saved.
		int index = getAlarmIndex(alarmType, dataId);
		if(index >= 0)
		{
			AlarmDto dto = alarmsData.get(index);
			dto.setFlagNum(String.valueOf(flagNum));
			saveToDB(1, dto);
			if(notify)
				notifyChanged(dto);
		}
	}

	/** 标为已读（未读数清0）或未读（未读数为1） */
	public void setupReadOrUnread(Context context, AlarmDto dto, boolean read)
	{
		// Marking as unread always sets 1, whatever the count was before.
		dto.setFlagNum(read ? "0" : "1");
		saveToDB(1, dto);
		notifyChanged(dto);
	}

	/** 置顶或取消置顶，并把它移到相应位置 */
	public void setAlwaysTop(Context context, boolean alwaysTop, AlarmDto dto)
	{
		dto.setAlwaysTop(alwaysTop);
		// Moved only if it is in the list. It is removed without notifying and re-inserted where
		// positionFor, now seeing the new flag, puts it, so a pinned entry goes ahead of every
		// unpinned one.
		if(alarmsData.remove(dto, false))
			alarmsData.add(positionFor(dto), dto, false);
		// opr 3 writes only the pinned flag.
		saveToDB(3, dto);
		notifyChanged(dto);
	}

	/** 删除第index条提醒（同时从本地数据库删除，聊天记录保留） */
	public void removeAlarm(Context context, int index, boolean notify)
	{
		removeAlarm(context, index, notify, true, false);
	}

	/**
	 * 删除第index条提醒.
	 *
	 * @param deleteFromDB 是否同时从本地数据库删除
	 * @param alsoDeleteChatting 是否同时清除该会话（好友、临时或群聊天）的聊天记录
	 */
	public void removeAlarm(Context context, int index, boolean notify, boolean deleteFromDB, boolean alsoDeleteChatting)
	{
		// An out-of-range index is ignored without notice.
		if(index < 0 || index >= alarmsData.getDataList().size())
			return;
		AlarmDto dto = alarmsData.remove(index, notify);
		if(deleteFromDB)
			saveToDB(2, dto);
		if(alsoDeleteChatting)
		{
			IMClientManager im = MyApplication.getInstance(context).getIMClientManager();
			int t = dto.getAlarmType();
			// Groups (9) clear the group message store, and friend and temporary chats (4, 8) the
			// friend message store; other types have no chat to clear.
			MessagesProvider mp = t == 9 ? im.getGroupsMessagesProvider() : (t == 4 || t == 8 ? im.getMessagesProvider() : null);
			if(mp != null)
				mp.removeMessages(context, dto.getDataId(), true);
		}
	}

	/**
	 * 收到好友消息时的提醒.
	 *
	 * @param callFrom 0表示正在与他聊天（未读数不增加），其它值表示未读数加1
	 */
	public void addChatMessageAlarm(Context context, String uid, String name, String avatarFileName, String preview, int callFrom, long date)
	{
		// Keyed by the friend's uid, so every message from one friend updates the same entry and
		// moves it to the front of its group.
		putAlarm(4, uid, name, preview, avatarFileName, date, callFrom == 0 ? 0 : 1, true, true);
	}

	/** 自己发出好友消息后更新该会话的提醒（未读数不变） */
	public static void addChatMsgAlarmForLocal(Context context, String uid, String name, String avatarFileName, String content, int msgType, long date)
	{
		// Goes through the provider held by the IM client manager, so the update reaches the list
		// the screens observe.
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().putAlarm(4, uid, name
				, MessageExt.parseMessageContentPreview(context, content, msgType), avatarFileName, date, 0, true, true);
	}

	/** 新加的好友：在列表中生成与他的会话 */
	public void addChatMsgAlarmForAddSuccess(Context context, String uid, String nickName, String avatarFileName, long date)
	{
		// Starts the new conversation with one unread.
		putAlarm(4, uid, nickName, context.getString(R.string.alarm_add_friend_success), avatarFileName, date, 1, true, true);
	}

	/** 自己的加好友请求被uid拒绝了 */
	public void addAddFriendBeRejectAlarm(String uid, String nickName)
	{
		// A date of 0 makes putAlarm stamp the current time, and a null avatar keeps any earlier
		// one.
		putAlarm(2, uid, nickName, context.getString(R.string.alarm_add_friend_be_reject), null, 0, 1, true, true);
	}

	/**
	 * 收到加好友请求：所有请求合并为一条提醒（dataId为最近的请求者），未读数累加.
	 * 不晚于已合并的最近请求的（如每次登陆都会再查到的未处理的离线请求）不再计入.
	 *
	 * @param flagNumToAdd 本次要增加的未读数
	 * @param saveToDB 是否写入本地数据库
	 * @param notify 是否通知列表观察者（批量加入时可只在最后一条通知）
	 */
	public void addAddFriendReqMergeAlarm(String uid, String nickName, long date, int flagNumToAdd, boolean saveToDB, boolean notify)
	{
		loadDatasOnce();
		for(AlarmDto dto : alarmsData.getDataList())
		{
			if(dto.getAlarmType() != 1)
				continue;
			// An existing request entry at or after date ends the whole call, so an older or
			// repeated request adds nothing. A date of 0 or less skips this check.
			if(date > 0 && dto.getDate() >= date)
				return;
			// 之前别人的请求提醒并入本条
			if(!uid.equals(dto.getDataId()))
			{
				alarmsData.remove(dto, false);
				if(saveToDB)
					saveToDB(2, dto);
				// The removed entry's count carries over. For example, an entry for A with 3
				// unread, then a request from B adding 1, leaves one entry for B with 4.
				flagNumToAdd += CommonUtils.getIntValue(dto.getFlagNum(), 0);
				// If the request entry already belongs to uid, the loop goes on instead, and
				// putAlarm below adds flagNumToAdd to that entry.
				break;
			}
		}
		// The title is fixed and the content names the requester, so the merged entry shows the
		// latest requester.
		putAlarm(1, uid, context.getString(R.string.alarm_add_friend_request_title)
				, context.getString(R.string.alarm_add_friend_request, nickName), null, date, flagNumToAdd, saveToDB, notify);
	}

	/** 收到临时聊天（陌生人）消息时的提醒 */
	public void addATempChatMsgAlarm(Context context, int msgType, String uid, String nickName, String avatarFileName, String message, long date, int flagNumToAdd)
	{
		putAlarm(8, uid, nickName, MessageExt.parseMessageContentPreview(context, message, msgType), avatarFileName, date, flagNumToAdd, true, true);
	}

	/** 自己发出临时聊天消息后更新该会话的提醒（未读数不变） */
	public static void addATempChatMsgAlarmForLocal(Context context, int msgType, String uid, String nickName, String avatarFileName, String message)
	{
		// A date of 0 stamps the current time, and 0 unread leaves the count as it was.
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addATempChatMsgAlarm(context, msgType, uid, nickName, avatarFileName, message, 0, 0);
	}

	/**
	 * 收到群消息（或群通知）时的提醒.
	 *
	 * @param nickName 发送者在群中的昵称，为null时只显示内容
	 */
	public void addAGroupChatMsgAlarm(Context context, int msgType, String gid, String gname, String nickName, String message, long date, int flagNumToAdd)
	{
		String preview = MessageExt.parseMessageContentPreview(context, message, msgType);
		// With a sender nickname the preview reads as "nick: text"; the local path passes null and
		// gets the plain text.
		putAlarm(9, gid, gname, nickName == null ? preview : nickName + ": " + preview, null, date, flagNumToAdd, true, true);
	}

	/** 自己发出群消息后更新该群的提醒（未读数不变） */
	public static void addAGroupChatMsgAlarmForLocal(Context context, int msgType, String gid, String gname, String message)
	{
		MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(context, msgType, gid, gname, null, message, 0, 0);
	}

	/**
	 * 新增或更新一条提醒，并把它移到应在的位置.
	 *
	 * @param extraString1 头像文件名，为null时保留原值
	 * @param date 时间戳，非正数时取当前时间
	 * @param flagNumToAdd 未读数的增量
	 */
	protected AlarmDto putAlarm(int alarmType, String dataId, String title, String content, String extraString1
			, long date, int flagNumToAdd, boolean saveToDB, boolean notify)
	{
		// getAlarmIndex also triggers the one-time history load, so an existing entry is found
		// even on first use.
		int index = getAlarmIndex(alarmType, dataId);
		// An existing entry is taken out without notice and added again below, so observers see
		// only the re-insert, and only when notify is true.
		AlarmDto dto = index >= 0 ? alarmsData.remove(index, false) : new AlarmDto();
		dto.setAlarmType(alarmType);
		dto.setDataId(dataId);
		dto.setTitle(title);
		dto.setAlarmContent(content);
		if(extraString1 != null)
			dto.setExtraString1(extraString1);
		dto.setDate(date > 0 ? date : System.currentTimeMillis());
		// Adds to the old count, read with a default of 0. For example, "2" plus 1 gives "3".
		dto.setFlagNum(String.valueOf(CommonUtils.getIntValue(dto.getFlagNum(), 0) + flagNumToAdd));
		alarmsData.add(positionFor(dto), dto, notify);
		if(saveToDB)
			saveToDB(index >= 0 ? 1 : 0, dto);
		return dto;
	}

	/** dto应在列表中的位置：置顶的排在前面，同组内按时间从新到旧 */
	private int positionFor(AlarmDto dto)
	{
		ArrayList<AlarmDto> l = alarmsData.getDataList();
		int i = 0;
		// Skips pinned entries when dto is unpinned, and newer entries in the same group. An equal
		// date stops the scan, so the newcomer goes ahead of it. For example, with pinned P(50)
		// then unpinned U(90) and U(30), a new unpinned entry at 60 lands at index 2.
		while(i < l.size() && ((l.get(i).isAlwaysTop() && !dto.isAlwaysTop())
				|| (l.get(i).isAlwaysTop() == dto.isAlwaysTop() && l.get(i).getDate() > dto.getDate())))
			i++;
		return i;
	}

	private void notifyChanged(AlarmDto dto)
	{
		// Sends one unknow-type update carrying dto, for changes made without a list notification.
		alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmDto>(ArrayListObservable.UpdateTypeToObserver.unknow, dto));
	}

	/** 从本地数据库读出置顶（或非置顶）的提醒，按时间从旧到新 */
	protected ArrayList<AlarmDto> findFromDB(boolean alwaysTop)
	{
		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			return t.findHistory(alwaysTop ? AlarmsHistoryTable.FindHistotyType.OnlyAlwaysTopRecords : AlarmsHistoryTable.FindHistotyType.OnlyNotAlwaysTopRecords);
		}
		catch (Exception e)
		{
			// A failed read gives an empty list, so the list shows nothing instead of failing.
			Log.w(TAG, e);
			return new ArrayList<AlarmDto>();
		}
		finally
		{
			// Each call opens the table and closes it again in every case.
			t.close();
		}
	}

	/**
	 * 把一条提醒写入本地数据库.
	 *
	 * @param opr 0 插入、1 更新、2 删除、3 只更新置顶状态
	 */
	protected void saveToDB(int opr, AlarmDto dto)
	{
		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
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
			// Write errors are only logged, and the list keeps the change.
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
	}

	/** 世界频道（BBS）的最新消息提醒：有新消息时把AlarmDto交给观察者 */
	public static class BBSAlarmData
	{
		private Observer observer = null;

		public void setObserver(Observer observer)
		{
			this.observer = observer;
		}

		public void update(AlarmDto dto)
		{
			// Without an observer the update is dropped, because nothing here stores it.
			if(observer != null)
				observer.update(null, dto);
		}
	}
}
