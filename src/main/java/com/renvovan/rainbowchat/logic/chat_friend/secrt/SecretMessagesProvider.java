/*
 * Keeps each friend's chat messages in memory as observable lists, loading a friend's list from
 * SQLite on first use and writing every new message to SQLite as well. putMessage sends a message
 * through getMessages, the time-header rule and saveToSqlite. It also records the message by
 * fingerprint in a pending map until friendReceivedMessage or sendToFriendFaild drops it.
 * delMessages and removeMessages work on the in-memory list, and only removeMessages can also
 * clear the stored history. Each database helper opens the table, logs any exception and closes it
 * in a finally block.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;

import java.util.ArrayList;
import java.util.HashMap;

public class SecretMessagesProvider {
	private final static String TAG = SecretMessagesProvider.class.getSimpleName();

	/**
	 * 所有好友的聊天历史记录。
	 * 非常重要：好友uid为key,好友的Message列表为value
	 */
	private HashMap<String, ArrayListObservable<Message>> allFriendsMessages = new HashMap<String, ArrayListObservable<Message>>();

	/** 用于临时存放与好友间的未收到应答的消息。本Map中的消息的key=指纹特征码，value=消息本身*/
	private HashMap<String, Message> allFriendsMessagesGhostForNoReceived = new HashMap<String, Message>();

	/**
	 * Appends msg to the friend's list after deciding whether it shows a time header against the
	 * current last message, then saves it. If this friend has not been touched yet, the list is
	 * loaded from SQLite first.
	 */
	public void putMessage(Context context, String friendUid, Message msg)
	{
		ArrayListObservable<Message> list = getMessages(context, friendUid);
		if(list != null)
		{
			// With an empty list lastMsg stays null, so the first message in a conversation gets
			// the time header.
			Message lastMsg = null;
			if(list.getDataList().size() > 0)
				lastMsg = list.get(list.getDataList().size()-1);

			SecretMessagesProvider.setMessageShowTopTime(msg, lastMsg);
			list.add(msg);
		}

		// 保存到内存
		if(msg.getFingerPrintOfProtocal() != null)
		{
			// A message with the same fingerprint replaces the earlier entry; messages without a
			// fingerprint are saved but never tracked as pending.
			this.allFriendsMessagesGhostForNoReceived.put(msg.getFingerPrintOfProtocal(), msg);

			Log.w(TAG, "【QoS------------A0】fingerPrint="+msg.getFingerPrintOfProtocal()+"已发出，正在放入ghost列表中哦."+this.allFriendsMessagesGhostForNoReceived.size());
		}

		// 保存到数据库
		saveToSqlite(context, friendUid, msg);
	}

	/**
	 * The first call for a uid builds the list from SQLite and caches it. Later calls return the
	 * cached list without touching the database, so new rows only reach it through putMessage.
	 */
	public ArrayListObservable<Message> getMessages(Context context, String friendUid)
	{
		// 当前用户在内存中没有聊天记录
		if(allFriendsMessages.get(friendUid) == null)
		{
			// 构造新的以friendUid为索引的聊天记录存放区
			ArrayListObservable<Message> aDataList = new ArrayListObservable<Message>();
			// 从数据库中为这个用户取出对应的聊天记录
			loadChatMessageHistory(context, aDataList, friendUid);
			// 把新聊天记录加入到内存中
			allFriendsMessages.put(friendUid, aDataList);
		}
		return allFriendsMessages.get(friendUid);
	}

	/**
	 * 从内存中删除与好友聊天记录中指纹码为fingerPrint的第一条消息。
	 *
	 * @param context
	 * @param friendUid 好友的uid
	 * @param fingerPrint 待删除消息的指纹码
	 */
	public void delMessages(Context context, String friendUid, String fingerPrint)
	{
		// 当前用户在内存中没有聊天记录时先从数据库加载
		if(allFriendsMessages.get(friendUid) == null)
		{
			ArrayListObservable<Message> aDataList = new ArrayListObservable<Message>();
			loadChatMessageHistory(context, aDataList, friendUid);
			allFriendsMessages.put(friendUid, aDataList);
		}

		// Removes only the first match and only from memory; the SQLite row is not touched here.
		for(int i = 0; i < allFriendsMessages.get(friendUid).getDataList().size(); i++)
		{
			String fp = allFriendsMessages.get(friendUid).getDataList().get(i).getFingerPrintOfProtocal();
			if(fp != null && fp.equals(fingerPrint))
			{
				allFriendsMessages.get(friendUid).getDataList().remove(i);
				break;
			}
		}
	}

	/**
	 * 清空与当前聊天好友的聊天记录。
	 *
	 * @param context
	 * @param friendUid 好友的uid
	 * @param includingHistroy '禁用'表示仅清空内存中的聊天记录，'启用'表示清空内存和SQLIte中的聊天记录
	 */
	public void removeMessages(Context context, String friendUid, boolean includingHistroy)
	{
		// A friend never loaded is skipped, so nothing is read from SQLite just to be cleared. The
		// cleared list stays in the map, so getMessages will not reload it.
		ArrayListObservable<Message> aDataList = allFriendsMessages.get(friendUid);
		if(aDataList != null)
		{
			aDataList.clear();
		}

		// 根据需要同时从sqlite中删除聊天记录
		if(includingHistroy)
		{
			deleteChatMessageHistory(context, friendUid);
		}
	}

	/**
	 * 给所有聊天记录列表的观察者们发通知.
	 */
	public void notifyAllObserver()
	{
		// Only friends already loaded into memory are notified; each gets an update of type unknow
		// with no data.
		for(String k : allFriendsMessages.keySet())
		{
			ArrayListObservable<Message> v = allFriendsMessages.get(k);
			if(v != null)
				v.notifyObservers(new ArrayListObservable.UpdateDataToObserver<Message>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
		}
	}

	/**
	 * Only ever sets the flag to true, never clears it. Example: dates 600,000 and 690,000 differ
	 * by 90,000 ms, over the 60,000 ms limit, so msg shows its time; a gap of exactly 60,000 ms
	 * does not.
	 */
	public static void setMessageShowTopTime(Message msg, Message lastMsg)
	{
		if(msg != null)
		{
			if(lastMsg == null)
			{
				msg.setShowTopTime(true);
			}
			else
			{
				if(msg.getDate() - lastMsg.getDate() > 1000 * 60)
				{
					msg.setShowTopTime(true);
				}
			}
		}
	}

	/**
	 * 保存一条聊天消息到SQLite中。本方法由putMessage()方法内部调用。
	 * @param context
	 * @param friendUid 好友uid
	 * @param msg 待存储到SQLite的消息对象
	 */
	protected void saveToSqlite(Context context, String friendUid, Message msg)
	{
		// 本地用户信息不正常，直接返回
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Without a local user there is no owner uid for the row, so the message stays only in
		// memory.
		if(localUserInfo == null)
			return;
		
		ChatHistoryTable dbo = null; 
		try
		{
			//根据上下文得到dbo对象
			dbo = ChatHistoryTable.getInstance(context);
			//打开数据库操作对象dbo:为获取数据表中的数据做准备
			dbo.open();
			
			// Rows are keyed by the local user's uid plus the friend's uid, so each account keeps
			// its own history per friend.
			dbo.insertHistory(localUserInfo.getUser_uid(), friendUid, msg);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			if(dbo != null)
			{
				try
				{
					//关闭SQLite数据库操作对象
					dbo.close();
				}
				catch (Exception e2)
				{}
			}
		}
	}
	
	/**
	 * 从SQLite中获得一个好友对应的历史聊天记录。本方法由getMessages()和delMessages()方法内部调用。
	 */
	protected void loadChatMessageHistory(Context context, ArrayListObservable<Message> aDataList, String friendUid)
	{
		if(aDataList == null)
			return;
		
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null)
			return;

		ChatHistoryTable dbo = null; 
		try
		{
			//根据上下文得到dbo对象
			dbo = ChatHistoryTable.getInstance(context);
			//打开数据库操作对象dbo:为获取数据表中的数据做准备
			dbo.open();
			
			// 先删除超出存储期限的老聊天消息
			long delCount = dbo.deleteOldHistory(localUserInfo.getUser_uid(), friendUid);
			Log.i(TAG, "删除与uid:"+friendUid+"的超出存储期限的老聊天消息完成，影响的行数为："+ delCount);
			
			// Expired rows were just deleted, so only messages still within the storage period are
			// read.
			ArrayList<Message> histories = dbo.findHistory(localUserInfo.getUser_uid(), friendUid);
			if(histories != null && histories.size() > 0)
			{
				// 显示时间“开关”计算
				for(int i = histories.size() - 1; i >= 0; i--)
				{
					/* 注意：最后一条没有后一条可比较，防止histories.get(i+1)数组越界 */
					SecretMessagesProvider.setMessageShowTopTime(histories.get(i), i == histories.size()-1 ? null : histories.get(i+1));
				}

				// 逐条插入到列表头部，顺序与数据库中取出的顺序相反
				for(Message m : histories)
				{
					// Inserting each at index 0 reverses the query order, so histories.get(i+1)
					// ends up directly before histories.get(i) in the list. That is why the
					// time-header pass above compares each message with the next index. For query
					// order A, B, C the list becomes C, B, A.
					aDataList.add(0, m, false);
				}

				Log.i(TAG, "与uid:"+friendUid+"本地历史记录读取完成，读取的行数为："+ histories.size());
			}
			else
			{
				Log.i(TAG, "与uid:"+friendUid+"本地历史记录读取完成，但没有数据记录.");
			}
		}
		catch (Exception e)
		{
			// A database error leaves aDataList holding whatever was added so far, and getMessages
			// still caches it.
			Log.w(TAG, e);
		}
		finally
		{
			if(dbo != null)
			{
				try
				{
					//关闭SQLite数据库操作对象
					dbo.close();
				}
				catch (Exception e2)
				{}
			}
		}
	}
	
	public void putDelToMsg(ArrayListObservable<Message> totalArray){
	}

	/**
	 * 删除一个好友对应的历史聊天记录。本方法主要由removeMessages()方法内部被调用。
	 * 
	 * @param context
	 * @param friendUid 好友uid
	 */
	protected void deleteChatMessageHistory(Context context, String friendUid)
	{
		// A null friend uid or a missing local user skips the delete entirely. When called from
		// removeMessages, the in-memory list has already been cleared by then.
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null || friendUid == null)
			return;
		
		ChatHistoryTable dbo = null; 
		try
		{
			//根据上下文得到dbo对象
			dbo = ChatHistoryTable.getInstance(context);
			//打开数据库操作对象dbo:为获取数据表中的数据做准备
			dbo.open();
			//执行删除
			dbo.deleteHistory(localUserInfo.getUser_uid(), friendUid);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			if(dbo != null)
			{
				try
				{
					//关闭SQLite数据库操作对象
					dbo.close();
				}
				catch (Exception e2)
				{}
			}
		}	
	}

	/**
	 * 收到对方对消息“已到达”状态的反馈时，根据反馈回来的fp标识将该消息从未收到应答的消息列表中清除掉。
	 *
	 * @param fp
	 */
	public void friendReceivedMessage(String fp) {
		if (fp != null) {
			// 内存中如查到了这条标识在未收到应答的消息，则直接将其内存中数据清除
			Message deletFriendReceivedMessage = null;
			// remove returns null for a fingerprint that was never tracked or was already dropped,
			// and in that case nothing is logged.
			deletFriendReceivedMessage = this.allFriendsMessagesGhostForNoReceived.remove(fp);
			if (deletFriendReceivedMessage != null)
				Log.w(TAG, "【QoS------------R1】fingerPrint=" + fp + "已收到应答，已从ghost中删除！" + this.allFriendsMessagesGhostForNoReceived.size());
		}
	}

	/**
	 * 获得用于临时存放与好友间的未收到应答的消息列表。
	 *
	 * @return
	 */
	public HashMap<String, Message> getAllFriendsMessagesGhostForNoReceived() {
		// Returns the live map rather than a copy, so callers that change it change the pending
		// set used by the methods above.
		return this.allFriendsMessagesGhostForNoReceived;
	}

	/**
	 * 当消息因超时无法送达时，需要从未收到应答的消息列表中移除。
	 *
	 * @param fp
	 */
	public void sendToFriendFaild(String fp) {
		if (fp != null) {
			// Unlike friendReceivedMessage, this logs even when the fingerprint was not pending.
			this.allFriendsMessagesGhostForNoReceived.remove(fp);
			Log.w(TAG, "【QoS------------R2】fingerPrint=" + fp + "未收到应答且超时了，已从ghost中删除！" + this.allFriendsMessagesGhostForNoReceived.size());
		}
	}

}
