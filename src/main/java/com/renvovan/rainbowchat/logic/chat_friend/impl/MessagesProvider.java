/*
 * Keeps per-friend, observable in-memory message lists for normal chats and for burn-after-read
 * (secret) chats, each list backed by its own local SQLite table. A list is loaded lazily the
 * first time a friend's uid is asked for: expired rows are purged, the rest are read and put in
 * chronological order, and the list is then cached by uid. putMessage and putSecretMessage set the
 * new message's time-header flag against the current last message, append it, and persist it. Sent
 * messages carrying a protocol fingerprint are also held in one shared map until
 * friendReceivedMessage or sendToFriendFaild removes them.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils.SecretChatHisrtoryTable;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.NewMsgType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提供与好友的聊天消息的容器。此类作用：当前活动意图退出后，聊天数据依然存在做到与活动意图无关。
 * 此类目前是提供给好友聊天界面的与活动的数据源使用。
 */
public class MessagesProvider
{
	private static final String TAG = MessagesProvider.class.getSimpleName();
	
	/** 消息容器，key为与之聊天的好友的user_uid，value为要显示在聊天界面中的消息容器 */
	private HashMap<String, ArrayListObservable<Message>> allFriendsMessages = new HashMap<String, ArrayListObservable<Message>>();
	
	/** 阅后即焚，秘密聊天与会话容器 */
	private HashMap<String, ArrayListObservable<Message>> secret = new HashMap<String, ArrayListObservable<Message>>();
	
	
	
	/** 元素为未收到对方“收到”应答信息的消息指纹与消息对象键值对，此指纹特指：聊天消息和群聊消息 */
	private HashMap<String, Message> allFriendsMessagesGhostForNoReceived = new HashMap<String, Message>();
	
    /**
     * 将传入的消息添加到聊天记录列队中以便界面加载它并更新界面数据。更新某个人的聊天消息记录必须使用此唯一方法，不要直接getMessages().add方式是非常错误的.
     * 此方法内部会调用ArrayListObservable的add方法，这样做可保证ArrayListObservable中的notify方法也能够被正常调用到. 
     * 

     * @param context
     * @param user_uid
     * @param message
     */
    public void putMessage(Context context, String user_uid, Message message)
    {
        // Call-status messages have their text rewritten in place before storage, so the database
        // keeps the localized text. Any exception here (text without the "time" marker,
        // non-numeric text, null text) is swallowed before setText runs, so the message goes on
        // with its text unchanged.
        try 
         {
            // 77/78：视频通话消息，66/68：语音通话消息，文本中的结束时长或挂断类型替换为本地化文字
            if(message.getMsgType()==NewMsgType.TYPE_REAL_VIDEO||message.getMsgType()==NewMsgType.TYPE_REAL_VIDEO_SUCCESS)
            {
                if(message.getMsgType()==NewMsgType.TYPE_REAL_VIDEO_SUCCESS)
                {
                    // Splits on the literal "time" and replaces the part before it with the
                    // localized ending text. For example, "xtime12:30" gives ["x", "12:30"] and
                    // ends as the localized string followed by "12:30". Only the first two pieces
                    // are joined.
                    String tmp[]=message.getText().split("time");
                    tmp[0]=context.getString(R.string.vedio_call_end);
                    message.setText(tmp[0]+tmp[1]);
                }
                else
                {
                    // Codes other than 1, 2 and 3 fall through the switch and leave the text as
                    // received.
                    int hangup_type=Integer.parseInt(message.getText());
                    switch(hangup_type)
                    {
                        case 1:message.setText(context.getString(R.string.refuse));break;
                        case 2:message.setText(context.getString(R.string.cancelled));break;
                        case 3:message.setText(context.getString(R.string.vedio_call_hint));break;
                    }
                }
            }
            if(message.getMsgType()==NewMsgType.TYPE_REAL_VOICE||message.getMsgType()==NewMsgType.TYPE_REAL_VOICE_SUCCESS)
            {
                if(message.getMsgType()==NewMsgType.TYPE_REAL_VOICE_SUCCESS)
                {
                    String tmp[]=message.getText().split("time");
                    tmp[0]=context.getString(R.string.vedio_call_end);
                    message.setText(tmp[0]+tmp[1]);
                }
                else
                {
                    int hangup_type=Integer.parseInt(message.getText());
                    switch(hangup_type)
                    {
                        case 1:message.setText(context.getString(R.string.real_time_chat_request_be_refused));break;
                        case 2:message.setText(context.getString(R.string.voice_cancelled));break;
                        case 3:message.setText(context.getString(R.string.voice_call_time_out));break;
                    }
                }
            }
            
         } 
         catch (Exception e) 
        {
         }
		
		// getMessages loads and caches the stored history on first use, so the new message is
		// compared against, and appended after, the friend's existing history rather than an empty
		// list.
		ArrayListObservable<Message> al = getMessages(context, user_uid);
		if(al != null){
			Message lastMsg = null;
			// 取出最后一个（最近的）消息记录（取出后判断该消息记录是否是超过了显示头部时间的，如果是则更新之）
			int count = al.getDataList().size();
			// With an empty list lastMsg stays null, so setMessageShowTopTime always flags the new
			// message to show its time.
			if(count > 0){
				lastMsg = al.get(count - 1);
			}
			
			// The flag is set before the add so the message enters the list already in its final
			// state.
			setMessageShowTopTime(message, lastMsg);
			al.add(message);
			
				Log.e(TAG, "【QoS------------A0】fingerPrint=回复消息ID" + message.getRelayID());
		}
		

		
		// 当消息已发出时才会有指纹码，此时就应该将它by指纹码作为key放入到未收到“收到”应答的容器中了，这样才能在消息发送
		// ”正常送达“服务器的情况下就可以更早地保证消息可以在对方接收到消息时就已保存到本地数据库
		if(message.getFingerPrintOfProtocal() != null)
		{
			// Fingerprints are keys, so putting a message whose fingerprint is already tracked
			// replaces the earlier entry. This map is shared with putSecretMessage.
			allFriendsMessagesGhostForNoReceived.put(message.getFingerPrintOfProtocal(), message);
			
			Log.w(TAG, "【QoS------------A0】fingerPrint=" + message.getFingerPrintOfProtocal()
        			+ "已发出，正在放入ghost列表中哦." + allFriendsMessagesGhostForNoReceived.size());
		}
		
		// Persisting happens after the in-memory add, and save failures are only logged, so the
		// list can hold a message that never reached the database.
		saveToSqlite(context, user_uid, message);
	}
	
   /**
    * 将传入的消息添加到聊天记录列队中以便界面加载它并更新界面数据。更新某个人的聊天消息记录必须使用此唯一方法，不要直接getMessages().add方式是非常错误的.
    * 此方法内部会调用ArrayListObservable的add方法，这样做可保证ArrayListObservable中的notify方法也能够被正常调用到. 
    * 

    * @param context
    * @param user_uid
    * @param message
    */
   public void putSecretMessage(Context context, String user_uid, Message message)
   {
	   // Secret counterpart of putMessage: the same time-flag, append and ghost-tracking steps,
	   // but no call-text rewrite, and the list and table are the secret ones.
	   ArrayListObservable<Message> al = getSecretMessages(context, user_uid);
	   if(al != null){
			Message lastMsg = null;
			// 取出最后一个（最近的）消息记录（取出后判断该消息记录是否是超过了显示头部时间的，如果是则更新之）
			int count = al.getDataList().size();
			if(count > 0){
				lastMsg = al.get(count - 1);
			}
			
		   setMessageShowTopTime(message, lastMsg);
		   al.add(message);
	   }
	
	   
		// 当消息已发出时才会有指纹码，此时就应该将它by指纹码作为key放入到未收到“收到”应答的容器中了，这样才能在消息发送
		// ”正常送达“服务器的情况下就可以更早地保证消息可以在对方接收到消息时就已保存到本地数据库
     	if(message.getFingerPrintOfProtocal() != null)
		{
     		// Secret messages share the same pending-receipt map as normal ones, so
     		// friendReceivedMessage and sendToFriendFaild clear both kinds.
     		allFriendsMessagesGhostForNoReceived.put(message.getFingerPrintOfProtocal(), message);
     		
     		Log.w(TAG, "【QoS------------A0】fingerPrint=" + message.getFingerPrintOfProtocal()
        			+ "已发出，正在放入ghost列表中哦." + allFriendsMessagesGhostForNoReceived.size());
		}
	   
    	// Writes to the secret history table, not ChatHistoryTable.
    	saveSecretToSqlite(context, user_uid, message);
   }
   
   //获取阅后即焚用户会话数据
   public ArrayListObservable<Message> getSecretMessages(Context context, String friendUid){
		// First access for this uid loads secret history from the database; later calls return the
		// cached list without touching the database.
		if(secret.get(friendUid) == null){
			ArrayListObservable<Message> messages = new ArrayListObservable<Message>();
			loadSecretChatMessageHistory(context, messages, friendUid);
			secret.put(friendUid, messages);
		}
		return secret.get(friendUid);
	}
   
   /**
    * Behaves exactly like getMessages: lazy load on first access, cached list afterwards.
    */
   public ArrayListObservable<Message> getNewMessages(Context context, String friendUid){
		if(allFriendsMessages.get(friendUid) == null){
			ArrayListObservable<Message> messages = new ArrayListObservable<Message>();
			loadChatMessageHistory(context, messages, friendUid);
			allFriendsMessages.put(friendUid, messages);
		}
		return allFriendsMessages.get(friendUid);
		
	}
   
   /**
    * Returns the live map, so callers' changes affect this provider's state directly.
    */
   public HashMap<String, ArrayListObservable<Message>> getSecret(){
	   return secret;
   }
    
	/**
	 * 获取指定uid的与之聊天消息记录。只有与之聊天的“个人”或“群”id（user_uid或gid）才会有聊天记录，其它id一律不会有此记录.
	 * <b>此方法只应保证返回容器对象，但并不保证该容器对象的数据是有效的</b>
	 * @param context
	 * @param friendUid 要获取与之聊天消息记录的uid
	 * @return 返回和指定的uid之间的聊天记录集合对象
	 */
	public ArrayListObservable<Message> getMessages(Context context, String friendUid)
	{
		// A list emptied by removeMessages keeps its map entry, so this check passes and stored
		// history is not reloaded.
		if(allFriendsMessages.get(friendUid) == null){
			//将已持久化在数据库中的历史聊天记录读取出来并放到内存中来（可放到线程中执行）
			ArrayListObservable<Message> messages = new ArrayListObservable<Message>();
			loadChatMessageHistory(context, messages, friendUid);
			allFriendsMessages.put(friendUid, messages);
		}
		return allFriendsMessages.get(friendUid);
	}
	
	/**
	 * nickname and remark only reach the refresh query when no list is cached yet; once cached,
	 * the existing list is returned and they are ignored.
	 */
	public ArrayListObservable<Message> getRefreshMessages(Context context, String friendUid,String nickname,String remark){
		if(allFriendsMessages.get(friendUid) == null){
			//将已持久化在数据库中的历史聊天记录读取出来并放到内存中来（可放到线程中执行）
			ArrayListObservable<Message> messages = new ArrayListObservable<Message>();
			loadRefreshChatMessageHistory(context, messages, friendUid, nickname, remark);
			allFriendsMessages.put(friendUid, messages);
		}
		return allFriendsMessages.get(friendUid);
	}
	
	//删除一条用户间的会话信息
	 public void delSecretMessages(Context context, String friendUid,String fingerprint){
		 // Loads the list first if needed, so the search also covers stored history.
		 if(secret.get(friendUid) == null){
				ArrayListObservable<Message> messages = new ArrayListObservable<Message>();
				loadSecretChatMessageHistory(context, messages, friendUid);
				secret.put(friendUid, messages);
			}
		 // Removes only the first message with a matching fingerprint, working directly on
		 // getDataList(). The database row is not deleted, so a reload would bring the message
		 // back.
		 for(int i = 0;i < secret.get(friendUid).getDataList().size();i++)
		  {
			  if(secret.get(friendUid).getDataList().get(i).getFingerPrintOfProtocal().equals(fingerprint))
			  {
				   secret.get(friendUid).getDataList().remove(i);
				   break;
			  }
			  
		  }
	  }
	
	//删除一条信信息
	 public void delMessages(Context context, String friendUid,String fingerprint){
		 if(allFriendsMessages.get(friendUid) == null){
				ArrayListObservable<Message> messages = new ArrayListObservable<Message>();
				loadChatMessageHistory(context, messages, friendUid);
				allFriendsMessages.put(friendUid, messages);
			}
		 for(int i = 0;i < allFriendsMessages.get(friendUid).getDataList().size();i++)
		  {
			  // Same first-match, memory-only removal as delSecretMessages, applied to the normal
			  // chat list.
			  if(allFriendsMessages.get(friendUid).getDataList().get(i).getFingerPrintOfProtocal().equals(fingerprint))
			  {
				  allFriendsMessages.get(friendUid).getDataList().remove(i);
				  break;
			  }
			  
		  }
	}
	
	/**
	 * 将指定好友的聊天记录（内存中的、持久化在sqlite中的）都清空. <br>
	 * <b>请注意不要直接allFriendsMessages.get(user_uid).getDataList().clear();方式去
	 * 清除聊天记录，因为这样做无法做到完全清除（应为本地数据库中的内容无法清除.</b>
	 * @param context Context上下文对象
	 * @param friendUid 好友的user_uid
	 * @param alsoDeleteHistory true表示要同时清除本地sqlite数据库中的与之聊天的历史消息，否则为仅仅清除活动意图的聊天记录
	 */
	public void removeMessages(Context context, String friendUid, boolean alsoDeleteHistory)
	{
		// Clearing leaves the emptied list mapped to the uid rather than removing the key, so
		// views holding this list keep the same object.
		ArrayListObservable<Message> aom = allFriendsMessages.get(friendUid);
		if(aom != null){
			// 从内存中删除应该就可以实现彻底回收 ArrayListObservable<Message> objects 对象了吧？
			aom.clear();
		}
		
		// Only ChatHistoryTable is purged; secret lists and the secret table are never touched by
		// this method.
		if(alsoDeleteHistory){
			// 将持久化在数据库中的历史聊天记录也删除了
			deleteChatMessageHistory(context, friendUid);
		}
	}
	
	/**
	 * 通知所有观察者，有数据变化了．
	 */
	public void notifyAllObserver()
	{
		// Sends an update of type unknow with null data to every cached list, normal first and
		// then secret, so observers must refresh as a whole rather than apply a delta.
		for(String key:allFriendsMessages.keySet())
		{
			ArrayListObservable<Message> ao = allFriendsMessages.get(key);
			if(ao != null){
				ao.notifyObservers(new ArrayListObservable.UpdateDataToObserver<Message>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
			}
		}
		
		for(String key:secret.keySet())
		{
			ArrayListObservable<Message> ao = secret.get(key);
			if(ao != null){
				ao.notifyObservers(new ArrayListObservable.UpdateDataToObserver<Message>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
			}
		}
	}
	
	/**
	 * @return 返回所有内存中的与之聊天的好友们的消息内容集合容器的引用，该对象的key为各个好友的user_uid，value为与之聊天记录内容集合容器
	 */
	public HashMap<String, ArrayListObservable<Message>> getAllFriendsMessages() {
		return allFriendsMessages;
	}

	/**
	 * 检查传入的消息是否要显示时间戳：没有前一条消息，或与前一条消息时间相差超过1分钟时，就会被标记为显示时间戳
	 * @param newer 要判断的消息，其是否显示时间戳的属性会被本方法更新
	 * @param older 前一条消息，作为判断的参照物
	 */
	public static void setMessageShowTopTime(Message newer, Message older)
	{
		// Null newer is ignored. The flag is only ever set to true, never cleared. Example: older
		// at 1000 ms and newer at 62000 ms differ by 61000 > 60000, so the time shows; a gap of
		// exactly 60000 ms does not set it.
		if(newer != null){
			if(older == null)
				newer.setShowTopTime(true);
			else if(newer.getDate() - older.getDate() > (60*1000))
				newer.setShowTopTime(true);
		}
	}
	
	/**
	 * 保存一条聊天消息到本地数据库中，以便下次进行读取. 所有的调用最好都保证在UI线程中（避免线程安全问题）.
	 * 
	 * @param context Context对象
	 * @param friend_uid　消息发给哪个人,人的uid
	 * @param message 要保存的聊天信息
	 */
	 public void saveSecretToSqlite(Context context, String friend_uid, 
			Message message)
	  {
	        // 将与好友之间的聊天信息以持久化方式保存起来，方便下次聊天界面的时候初始为信息数据
            RosterElementEntity user=MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			// Without a logged-in local user the message is silently not persisted, though it may
			// already be in the in-memory list.
			if(user == null)
				return;
			
			SecretChatHisrtoryTable sqlc = null;
			try{
				sqlc = SecretChatHisrtoryTable.getInstance(context);
				sqlc.open();
				
				// The local user's uid and the friend's uid together scope the row, matching the
				// pair used by the load and delete methods.
				sqlc.insertHistory(user.getUser_uid(), friend_uid, message);
			}catch(Exception e){
				Log.w(TAG, e);
			}finally{
				try {
					if(sqlc != null){
						sqlc.close();
						sqlc = null;
					}
				} catch (Exception e2) { }
			}
	  }
	
	/**
	 * 加载指定好友的历史聊天记录数据并显示到界面上.
	 * 
	 * @param context
	 *            Context对象
	 * @param objects
	 *            要放入聊天记录的容器
	 * @param friend_uid
	 *            查询与该id的聊天记录.
	 */
	public void loadSecretChatMessageHistory(Context context, ArrayListObservable<Message> objects
			, String friend_uid)
	{
		// A null container makes the whole load a no-op, including the purge of expired rows.
		if (objects != null)
		{
			RosterElementEntity user=MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			if(user == null)
				return;

			
			SecretChatHisrtoryTable sqlc = null;
			try
			{
				// 删除超出显示存储期限事件外的老聊天消息记录
				sqlc = SecretChatHisrtoryTable.getInstance(context);
				sqlc.open();
				// Expired rows are deleted before reading, so the query below only returns
				// messages still within the retention period.
				long deleteCount= sqlc.deleteOldHistory(user.getUser_uid(), friend_uid);
				Log.i(TAG, "删除与uid:"+friend_uid+"的超出存储期限的老聊天消息完成，影响的行数为："+deleteCount);


				// 根据好友id查相对应的聊天记录
				ArrayList<Message> result = sqlc.findHistory(user.getUser_uid(), friend_uid);
				if (result != null && result.size() > 0)
				{
					// Rows arrive newest first, so index + 1 is the previous (older) message and
					// the last index, the oldest, gets null and always shows its time. Example:
					// result [C, B, A] with C newest compares A to null, B to A, then C to B.
					for(int index = result.size() - 1; index >=0; index--)
					{
						// 查询到的是倒序，这里要处理一下，否则用户聊天界面中的记录顺序就倒置了
						setMessageShowTopTime(result.get(index)
								, index == result.size() - 1?null:result.get(index + 1));
					}
					
					// Each message is inserted at index 0 in newest-first order, so the list ends
					// oldest first: [C] then [B, C] then [A, B, C].
					for (Message m : result)
					{
						// 为 好友uid"的聊天记录容器添加记录数据
						objects.add(0, m, false);
					}
					
					Log.i(TAG, "initToFriend---与uid:"+friend_uid+"本地历史记录读取完成，读取的行数为："
							+result.size()+"---"+objects.getDataList().size());
				}
				else
				{
					// 流程到此处说明，与该好友之间一条历史聊天记录都没有
					Log.i(TAG, "与uid:" + friend_uid + "本地历史记录读取完成，但没有数据记录.");
				}
			}
			catch (Exception ex)
			{
				// Any database failure is logged and swallowed; the caller still caches the
				// container, which may be empty, so the failed load is not retried for this uid.
				Log.w(TAG, ex);
			}
			finally
			{
				// The table is closed on every path, and any failure while closing is ignored.
				try
				{
					if (sqlc != null)
					{
						sqlc.close();
						sqlc = null;
					}
				}
				catch (Exception eee) { }
			}
		}
	}
	
	/**
	 * 保存一条聊天消息到本地数据库中，以便下次进行读取. 所有的调用最好都保证在UI线程中（避免线程安全问题）.
	 * 
	 * @param context Context对象
	 * @param friend_uid　消息发给哪个人,人的uid
	 * @param message 要保存的聊天信息
	 */
	protected void saveToSqlite(Context context, String friend_uid, 
			Message message)
	  {
	        // 将与好友之间的聊天信息以持久化方式保存起来，方便下次聊天界面的时候初始为信息数据
            RosterElementEntity user=MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			if(user == null)
				return;
			
			ChatHistoryTable sqlc = null;
			try{
				sqlc = ChatHistoryTable.getInstance(context);
				sqlc.open();
				
				// Same persistence as saveSecretToSqlite, but into ChatHistoryTable, and reached
				// from putMessage.
				sqlc.insertHistory(user.getUser_uid(), friend_uid, message);
			}catch(Exception e){
				Log.w(TAG, e);
			}finally{
				try {
					if(sqlc != null){
						sqlc.close();
						sqlc = null;
					}
				} catch (Exception e2) { }
			}
	  }
	
	/**
	 * 加载指定好友的历史聊天记录数据并显示到界面上.
	 * 
	 * @param context
	 *            Context对象
	 * @param objects
	 *            要放入聊天记录的容器
	 * @param friend_uid
	 *            查询与该id的聊天记录.
	 */
	protected void loadChatMessageHistory(Context context, ArrayListObservable<Message> objects
			, String friend_uid)
	{
		if (objects != null)
		{
			RosterElementEntity user=MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			if(user == null)
				return;

			
			ChatHistoryTable sqlc = null;
			try
			{
				// 删除超出显示存储期限事件外的老聊天消息记录
				sqlc = ChatHistoryTable.getInstance(context);
				sqlc.open();
				// As in the secret loader, expired rows for this user and friend pair are purged
				// before the read.
				long deleteCount= sqlc.deleteOldHistory(user.getUser_uid(), friend_uid);
				Log.i(TAG, "删除与uid:"+friend_uid+"的超出存储期限的老聊天消息完成，影响的行数为："+deleteCount);


				// 根据好友id查相对应的聊天记录
				ArrayList<Message> result = sqlc.findHistory(user.getUser_uid(), friend_uid);
				if (result != null && result.size() > 0)
				{
					// Same newest-first time-flag pass as in loadSecretChatMessageHistory.
					for(int index = result.size() - 1; index >=0; index--)
					{
						// 查询到的是倒序，这里要处理一下，否则用户聊天界面中的记录顺序就倒置了
						setMessageShowTopTime(result.get(index)
								, index == result.size() - 1?null:result.get(index + 1));
					}
					
					// Prepending in query order reverses the newest-first rows into chronological
					// order for display.
					for (Message m : result)
					{
						// 为 好友uid"的聊天记录容器添加记录数据
						objects.add(0, m, false);
					}
					
					Log.i(TAG, "与uid:"+friend_uid+"本地历史记录读取完成，读取的行数为："+result.size() );
				}
				else
				{
					// 流程到此处说明，与该好友之间一条历史聊天记录都没有
					Log.i(TAG, "与uid:" + friend_uid + "本地历史记录读取完成，但没有数据记录.");
				}
			}
			catch (Exception ex)
			{
				Log.w(TAG, ex);
			}
			finally
			{
				try
				{
					if (sqlc != null)
					{
						sqlc.close();
						sqlc = null;
					}
				}
				catch (Exception eee) { }
			}
		}
	}
	
	/**
	 * 加载指定登录用户的好友的刷新的聊天记录数据并显示到界面上.
	 * 
	 * @param context
	 *            Context对象
	 * @param objects
	 *            要放入聊天记录的容器
	 * @param friend_uid
	 *            查询与该id的聊天记录.
	 */
	protected void loadRefreshChatMessageHistory(Context context, ArrayListObservable<Message> objects
			, String friend_uid,String nickname,String remark)
	{
		if (objects != null)
		{
			// Differs from loadChatMessageHistory only in the query, which also takes the nickname
			// and remark.
			RosterElementEntity user=MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			if(user == null)
				return;

			
			ChatHistoryTable sqlc = null;
			try
			{
				// 删除超出显示存储期限事件外的老聊天消息记录
				sqlc = ChatHistoryTable.getInstance(context);
				sqlc.open();
				long deleteCount= sqlc.deleteOldHistory(user.getUser_uid(), friend_uid);
				Log.i(TAG, "删除与uid:"+friend_uid+"的超出存储期限的老聊天消息完成，影响的行数为："+deleteCount);


				// 根据好友id查相对应的聊天记录
				ArrayList<Message> result = sqlc.findRefreshChatMessageHistory(user.getUser_uid(), friend_uid,nickname,remark);
				if (result != null && result.size() > 0)
				{
					// Same newest-first time-flag pass as the other loaders.
					for(int index = result.size() - 1; index >=0; index--)
					{
						// 查询到的是倒序，这里要处理一下，否则用户聊天界面中的记录顺序就倒置了
						setMessageShowTopTime(result.get(index)
								, index == result.size() - 1?null:result.get(index + 1));
					}
					
					// Same prepending reversal into chronological order.
					for (Message m : result)
					{
						// 为 好友uid"的聊天记录容器添加记录数据
						objects.add(0, m, false);
					}
					
					Log.i(TAG, "与uid:"+friend_uid+"本地历史记录读取完成，读取的行数为："+result.size() );
				}
				else
				{
					// 流程到此处说明，与该好友之间一条历史聊天记录都没有
					Log.i(TAG, "与uid:" + friend_uid + "本地历史记录读取完成，但没有数据记录.");
				}
			}
			catch (Exception ex)
			{
				Log.w(TAG, ex);
			}
			finally
			{
				try
				{
					if (sqlc != null)
					{
						sqlc.close();
						sqlc = null;
					}
				}
				catch (Exception eee) { }
			}
		}
	}
	
	/**
	 * 删除与好友user_uid　的的聊天记录．
	 * 
	 * @param context　Context对象
	 * @param friend_uid　聊天对象的uid
	 */
	protected void deleteChatMessageHistory(Context context, String friend_uid)
	{
		RosterElementEntity user=MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Returns with nothing deleted when there is no local user or the uid is null.
		if(user == null || friend_uid == null){
			return;
		}
		
		ChatHistoryTable sqlc = null;
		try
		{
			sqlc = ChatHistoryTable.getInstance(context);
			sqlc.open();
			// Removes every stored row for this user and friend pair; the in-memory list is
			// handled separately by removeMessages.
			sqlc.deleteHistory(user.getUser_uid(), friend_uid);
		}
		catch (Exception ex)
		{
			Log.w(TAG, ex);
		}
		finally
		{
			try
			{
				if (sqlc != null)
				{
					sqlc.close();
					sqlc = null;
				}
			}
			catch (Exception eee) { }
		}
	}
	
	/**
	 * 告知“好友”已收到本地所发出的消息.
	 * @param fingerPrint
	 */
	public void friendReceivedMessage(String fingerPrint)
	{
		if(fingerPrint != null){
			// remove returns null for an unknown or already removed fingerprint, so the log line
			// is written only when an entry was actually dropped.
			if(allFriendsMessagesGhostForNoReceived.remove(fingerPrint) != null)
	    		Log.w(TAG, "【QoS------------R1】fingerPrint=" + fingerPrint
	        			+ "已收到应答，已从ghost中删除！" + allFriendsMessagesGhostForNoReceived.size());
		}
	}

	/**
	 * 获得尚未收到“收到”应答（消息送达）的待送达消息指纹与消息内容对用的容器对象.<br>
	 * ！请注意，本方法只应该在内部需要判断“某条指纹对应的消息对象是否真的应该被删除（还是重发）”的地层调用！
	 * @return
	 */
	public HashMap<String, Message> getAllFriendsMessagesGhostForNoReceived()
	{
		// Returns the live map, not a copy; entries removed through it are no longer tracked here.
		return allFriendsMessagesGhostForNoReceived;
	}

	/**
	 * “发送消息给好友”的操作发生了失败（本次消息没有发送到“消息服务器”则就更不可能送到“好友”那里）.
	 * @param fingerPrint 要标记为发送送达失败的消息指纹id
	 */
	public void sendToFriendFaild(String fingerPrint)
	{
		if(fingerPrint != null){
			// Unlike friendReceivedMessage, this logs even when the fingerprint was not in the
			// map.
			allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
	    	Log.w(TAG, "【QoS------------R2】fingerPrint=" + fingerPrint
	        			+ "未收到应答且超时了，已从ghost中删除！" + allFriendsMessagesGhostForNoReceived.size());
		}
	}

}
