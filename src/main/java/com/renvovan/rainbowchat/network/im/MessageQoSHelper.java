/*
 * Maps delivery results from the IM layer onto pending outgoing messages in either the one-to-one
 * or the group message provider. The four public entry points only choose the provider.
 * processMessagesLost and processMessagesBeReceived look each fingerprint up in that provider's
 * map of messages still awaiting receipt, set the message's send status, tell the provider, and
 * then notify its observers.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * QoS（消息送达保证）事件的应用层处理：把IM层通知的“未送达”和“已送达”反映到待应答消息的发送状态上.
 * <p>
 * 一对一聊天（含密聊）的消息在MessagesProvider中，群聊消息在GroupsMessagesProvider中。
 */
public class MessageQoSHelper
{
	private static final String TAG = MessageQoSHelper.class.getSimpleName();

	/** 一对一聊天中未能送达的消息标为发送失败，处理过的从lostMessages中移除 */
	public static void processMessagesLost_forLoverChat(Context context, ArrayList<Protocal> lostMessages)
	{
		processMessagesLost(MyApplication.getInstance(context).getIMClientManager().getMessagesProvider(), lostMessages);
	}

	/** 群聊中未能送达的消息标为发送失败，处理过的从lostMessages中移除 */
	public static void processMessagesLost_forGroupChat(Context context, ArrayList<Protocal> lostMessages)
	{
		processMessagesLost(MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider(), lostMessages);
	}

	/** @return true表示该应答属于一对一聊天的消息并已处理 */
	public static boolean processMessagesBeReceived_forLoverChat(Context context, String theFingerPrint)
	{
		return processMessagesBeReceived(MyApplication.getInstance(context).getIMClientManager().getMessagesProvider(), theFingerPrint);
	}

	/** @return true表示该应答属于群聊的消息并已处理 */
	public static boolean processMessagesBeReceived_forGroupChat(Context context, String theFingerPrint)
	{
		return processMessagesBeReceived(MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider(), theFingerPrint);
	}

	/**
	 * A null provider leaves lostMessages untouched. Matched entries are removed through the
	 * iterator, which avoids ConcurrentModificationException, so the list left behind holds only
	 * fingerprints this provider did not know.
	 */
	private static void processMessagesLost(MessagesProvider mp, ArrayList<Protocal> lostMessages)
	{
		if(mp == null)
			return;
		boolean changed = false;
		for(Iterator<Protocal> it = lostMessages.iterator(); it.hasNext(); )
		{
			String fp = it.next().getFp();
			Message m = mp.getAllFriendsMessagesGhostForNoReceived().get(fp);
			if(m != null)
			{
				Log.d(TAG, "【QoS】指纹为" + fp + "的消息未能送达。");
				m.setSendStatus(Message.SendStatus.sendFaild);
				mp.sendToFriendFaild(fp);
				it.remove();
				changed = true;
			}
		}
		// Observers are notified once per batch, and not at all when nothing matched.
		if(changed)
			mp.notifyAllObserver();
	}

	private static boolean processMessagesBeReceived(MessagesProvider mp, String fp)
	{
		// Returns false for a null provider or an unknown fingerprint, so the caller can try the
		// other provider's variant.
		Message m = mp == null ? null : mp.getAllFriendsMessagesGhostForNoReceived().get(fp);
		if(m == null)
			return false;
		m.setSendStatus(Message.SendStatus.beReceived);
		mp.friendReceivedMessage(fp);
		mp.notifyAllObserver();
		return true;
	}
}
