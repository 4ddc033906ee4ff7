/*
 * Stores group chat history in the local SQLite table by overriding the friend message provider's
 * save, load and delete hooks, with the group id as the key. Each hook first gets the table
 * through open, which returns null when there is no logged-in user. In that case nothing is read
 * or written. Each hook closes the table when it is done.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;

import java.util.ArrayList;

/**
 * 群聊消息的容器：与{@link MessagesProvider}相同，key为群id（gid），聊天记录保存在groupchat_msg表中.
 */
public class GroupsMessagesProvider extends MessagesProvider
{
	private static final String TAG = GroupsMessagesProvider.class.getSimpleName();

	/** 保存一条群聊消息到本地数据库 */
	@Override
	protected void saveToSqlite(Context context, String gid, Message message)
	{
		GroupChatHistoryTable t = open(context);
		if(t != null)
		{
			// Insert errors are only logged, so the table is still closed below.
			try
			{
				t.insertHistory(localUid(context), gid, message);
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			t.close();
		}
	}

	/** 读出本群的历史聊天记录（先删除超出存储期限的） */
	@Override
	protected void loadChatMessageHistory(Context context, ArrayListObservable<Message> objects, String gid)
	{
		// A null target list skips the database entirely.
		GroupChatHistoryTable t = objects == null ? null : open(context);
		if(t != null)
		{
			try
			{
				t.deleteOldHistory(localUid(context), gid);
				// 查询结果是从新到旧的
				ArrayList<Message> result = t.findHistory(localUid(context), gid);
				// Walks from the oldest message to the newest, passing each one the message sent
				// just before it (null for the oldest) so setMessageShowTopTime sees each
				// neighbouring pair.
				for(int index = result.size() - 1; index >= 0; index--)
					setMessageShowTopTime(result.get(index), index == result.size() - 1 ? null : result.get(index + 1));
				// Inserting each newest-first result at index 0 leaves them oldest first, ahead of
				// any existing items. For C,B,A the list grows as C, then B,C, then A,B,C.
				for(Message m : result)
					objects.add(0, m, false);
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			t.close();
		}
	}

	/** 删除本群的全部本地聊天记录 */
	@Override
	protected void deleteChatMessageHistory(Context context, String gid)
	{
		GroupChatHistoryTable t = gid == null ? null : open(context);
		if(t != null)
		{
			t.deleteHistory(localUid(context), gid);
			t.close();
		}
	}

	/** @return 已打开的表，没有本地用户时返回null */
	private static GroupChatHistoryTable open(Context context)
	{
		if(localUid(context) == null)
			return null;
		GroupChatHistoryTable t = GroupChatHistoryTable.getInstance(context);
		t.open();
		return t;
	}

	private static String localUid(Context context)
	{
		RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		return u == null ? null : u.getUser_uid();
	}
}
