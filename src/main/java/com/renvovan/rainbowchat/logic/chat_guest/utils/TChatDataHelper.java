/*
 * Records temporary-chat messages in the shared message provider reached through MyApplication's
 * IM client manager. Incoming messages are stored under the sender's uid, may trigger a sound,
 * vibration and status-bar notification, and always add an entry to the alarms provider. Outgoing
 * messages are stored under the recipient's uid, so both directions share the same per-uid
 * conversation key.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 临时聊天页面的聊天记录操作帮助类。
 */
public class TChatDataHelper {
	private static final String TAG = TChatDataHelper.class.getSimpleName();
	
	// ############################### 接收消息部分的数据操作接口 ################################ Start
	/**
	 * 增加一个收到的聊天信息到消息和未读提示列表数据中并自动加以通知。
	 * 
	 * @param context 上下文对象
	 * @param message_fromServer 消息对象
	 * @param timestamp 消息时的时间戳
	 * @param showNotification 是否显示状态栏上的未读消息通知
	 * @param playPrompt 是否播放提示音等
	 */
	public static void addChatMessageData_incoming(Context context, MsgBody4Guest message_fromServer, long timestamp, boolean showNotification, boolean playPrompt) {
		//## 首先保存聊天记录: 按对方的id作为key存进去
		Message m = MessageExt.prepareChatMessageData_incoming(message_fromServer.getF()
            , message_fromServer.getNickName()
            , message_fromServer.getM(), context
            , timestamp > 0 ?timestamp:ToolKits.getTimeStamp()
        , message_fromServer.getTy());

		// A null entity is just not stored, but the prompt and the alarm below still run, so the
		// message still produces a list entry.
		if(m != null)
		{
			// 构造了聊天记录的实体已经具备，就直接保存好了
			MyApplication.getInstance(context).getIMClientManager().getMessagesProvider()
				.putMessage(context, message_fromServer.getF(), m);
		}
        
		// The prompt plays even when the sender's chat is in front; only the notification and the
		// unread count depend on the check below.
		if (playPrompt) {
            // 播放一次提示音和震动
            PromtHelper.messagePromt(context);
		}

        // 如果当前正在临时聊天界面中的人正好是此条消息的发送者，则不计未读，也不弹出状态栏通知
        // （此时用户正在看着他和对方的聊天记录，弹出通知必然会弄巧成拙）
        int unreadCount;
        // For example, with front chat uid "100" and sender "100" the count is 0 and no
        // notification is shown. Any other sender, or no front chat (null), gives a count of 1.
        if(MyApplication.getInstance(context).getIMClientManager().getCurrentFrontTempChattingUserUID() != null
                && MyApplication.getInstance(context).getIMClientManager().getCurrentFrontTempChattingUserUID()
                	.equals(message_fromServer.getF()))
            unreadCount = 0;
        else
        {
            //** 让状态栏通知未读消息
            if(showNotification) {
				NotificationPromptHelper.showATempChatMsgNotivication(context, message_fromServer.getTy(), message_fromServer.getM()
						, message_fromServer.getF(), message_fromServer.getNickName());
            }
            unreadCount = 1;
        }

        // 让"消息"列表中产生一个未读提示气泡
        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addATempChatMsgAlarm(context,
                message_fromServer.getTy()
                , message_fromServer.getF()
                , message_fromServer.getNickName()
                , message_fromServer.getUserAvatarFileName()
                , message_fromServer.getM()
                , timestamp
                , unreadCount);
	}
	// ############################### 接收消息部分的数据操作接口 ################################ End
	
	
	// ############################### 发送消息部分的数据操作接口 ################################ Start
	/**
	 * 增加一个发送出去的聊天信息到消息列表数据中。
	 * 
	 * @param context 上下文对象
	 * @param toUserUid 对方的uid
	 * @param message 消息
	 * @return 增加的Message对象实例
	 */
	public static Message addChatMessageData_outgoing(Context context, String toUserUid, Message message)
	{
		// The message is stored under toUserUid, the same key incoming messages from that user
		// use. The same instance is returned so the caller can keep using it.
		MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, toUserUid, message);
		return message;
	}
	// ############################### 发送消息部分的数据操作接口 ################################ End
}
