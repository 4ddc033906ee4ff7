/*
 * Turns group messages into stored history and alarm entries. An incoming message is built by
 * MessageExt, stored through the groups message provider and may play a tone. It then either
 * updates the world channel's BBS alarm and stops, or adds a group alarm whose unread count
 * depends on whether the group is the one open on screen. Outgoing messages are only stored.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.content.Context;

import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

/**
 * 群聊天记录的操作帮助类（与临时聊天的TChatDataHelper相对应）。
 */
public class GChatDataHelper
{
	/**
	 * 增加一条收到的群聊消息到群聊记录和“消息”列表中.
	 *
	 * @param gid 群id
	 * @param gname 群名称（显示在“消息”列表中）
	 * @param msgBody 消息内容
	 * @param timestamp 消息时间戳，非正数时取当前时间
	 * @param showNotification 是否显示状态栏通知（不在该群聊天界面且应用在后台时）
	 * @param playPrompt 是否播放提示音（该群未设为免打扰时）
	 */
	public static void addChatMessageData_incoming(Context context, String gid, String gname, MsgBody4Group msgBody
			, long timestamp, boolean showNotification, boolean playPrompt)
	{
		IMClientManager im = MyApplication.getInstance(context).getIMClientManager();
		Message m = MessageExt.prepareChatMessageData_incoming(msgBody.getF(), msgBody.getNickName(), msgBody.getM(), context, timestamp, msgBody.getTy());
		// A null result from MessageExt is not stored, but the tone and alarm steps still run.
		if(m != null)
			im.getGroupsMessagesProvider().putMessage(context, gid, m);

		boolean toneOpen = PreferencesToolkits.isGroupMsgToneOpen(context, gid);
		if(playPrompt && toneOpen)
			PromtHelper.messagePromt(context);

		// 世界频道的消息只更新BBS提醒
		if(GroupEntity.isWorldChat(gid))
		{
			AlarmDto dto = new AlarmDto();
			dto.setAlarmType(9);
			dto.setDataId(gid);
			dto.setTitle(msgBody.getNickName());
			dto.setAlarmContent(MessageExt.parseMessageContentPreview(context, msgBody.getM(), msgBody.getTy()));
			// Without a stored message, the alarm takes the current time.
			dto.setDate(m != null ? m.getDate() : System.currentTimeMillis());
			im.getAlarmsProvider().getBBSAlarmData().update(dto);
			return;
		}

		// 正在看该群的聊天时不计未读，也不弹通知
		int unreadCount = 0;
		// gid must not be null here. The group chat screen sets the front group id on resume and
		// clears it on pause, so a message for the open group adds 0 unread and shows no
		// notification.
		if(!gid.equals(im.getCurrentFrontGroupChattingGroupID()))
		{
			unreadCount = 1;
			if(showNotification && toneOpen && MyApplication.isBackground(context))
				NotificationPromptHelper.showAGroupChatMsgNotivication(context, gid, gname
						, msgBody.getNickName() + ": " + MessageExt.parseMessageContentPreview(context, msgBody.getM(), msgBody.getTy()));
		}
		// For message type 90 the sender nickname is passed as null.
		im.getAlarmsProvider().addAGroupChatMsgAlarm(context, msgBody.getTy(), gid, gname
				, msgBody.getTy() == 90 ? null : msgBody.getNickName(), msgBody.getM(), timestamp, unreadCount);
	}

	/**
	 * 增加一条发出的群聊消息到群聊记录中.
	 *
	 * @return 传入的消息对象
	 */
	public static Message addChatMessageData_outgoing(Context context, String gid, Message message)
	{
		MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().putMessage(context, gid, message);
		return message;
	}
}
