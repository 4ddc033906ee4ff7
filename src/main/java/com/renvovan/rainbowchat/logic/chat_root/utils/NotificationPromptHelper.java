/*
 * Posts status-bar notifications for chat events. Each public method only picks a tag, a target
 * intent, a title and a text. show turns the tag's hashCode into both the notification id and the
 * PendingIntent request code, so a repeated tag replaces the earlier notification and its intent.
 * Tags join a kind prefix with a user or group id. New-friend and friend-message notifications
 * share the "friend" prefix, so they replace each other.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selsatec.android.NotificationHelper;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 状态栏通知的辅助类：新消息、加好友、实时语音和视频通话请求等，点通知打开相应界面.
 * <p>
 * 同一会话（或同一个人的同一类请求）只保留一条通知，新的替换旧的。
 */
public class NotificationPromptHelper
{
	/** 取消本应用的全部通知 */
	public static void cancalAllNotification(Context context)
	{
		// Clears every notification this app has shown through the manager, including ones not
		// posted by this class.
		NotificationHelper.NotificationCreator.getNotificationManager(context).cancelAll();
	}

	/** 收到好友消息 */
	public static void showRecievedFriendMessageNotivication(Context context, String uid, String nickName, String text)
	{
		// The tag is friend plus the uid, for example friend400 for uid 400.
		// showNewFriendAddSucessNotivication uses the same tag.
		show(context, "friend" + uid, IntentFactory.createChatIntent(context, uid), nickName, text);
	}

	/** 收到密聊消息（标题和内容由调用者给出，不显示真实内容） */
	public static void showRecievedSecretMessageNotivication(Context context, String uid, String title, String text)
	{
		show(context, "secret" + uid, IntentFactory.createSecretChatIntent(context, uid), title, text);
	}

	/** 收到临时聊天（陌生人）消息 */
	public static void showATempChatMsgNotivication(Context context, int msgType, String message, String uid, String nickName)
	{
		// The preview text is derived here from the raw message and its type.
		show(context, "temp" + uid, IntentFactory.createTempChatIntent(context, uid, nickName), nickName
				, MessageExt.parseMessageContentPreview(context, message, msgType));
	}

	/** 收到群消息 */
	public static void showAGroupChatMsgNotivication(Context context, String gid, String gname, String text)
	{
		show(context, "group" + gid, IntentFactory.createGroupChatIntent(context, gid, gname), gname, text);
	}

	/** 收到加好友请求 */
	public static void showAddFriendRequestNotivication(Context context, RosterElementEntity requester)
	{
		// The tag has no uid, so a newer request from anyone replaces the previous one.
		show(context, "addreq", IntentFactory.createVerificationRemindersActivityIntent(context), context.getString(R.string.alarm_add_friend_request_title)
				, context.getString(R.string.alarm_add_friend_request, requester.getNickname()));
	}

	/** 自己的加好友请求被拒绝了 */
	public static void showAddFriendBeRejectNotivication(Context context, RosterElementEntity friend)
	{
		show(context, "addrej" + friend.getUser_uid(), IntentFactory.createPortalIntent(context), friend.getNickname()
				, context.getString(R.string.alarm_add_friend_be_reject));
	}

	/** 加好友请求出错了（服务端的说明） */
	public static void showAddFriendRequest_RESPONSE$FOR$ERROR_SERVER$TO$ANotivication(Context context, String errorMsg)
	{
		// Fixed tag, so only the latest server error is kept.
		show(context, "adderr", IntentFactory.createPortalIntent(context), context.getString(R.string.app_name), errorMsg);
	}

	/** 新好友加好了 */
	public static void showNewFriendAddSucessNotivication(Context context, String nickName, String uid)
	{
		show(context, "friend" + uid, IntentFactory.createChatIntent(context, uid), nickName, context.getString(R.string.alarm_add_friend_success));
	}

	/** 收到实时语音通话请求（不在可应答的界面时），点通知进入与他的聊天界面应答 */
	public static void showRealTimeVoiceRequestNotivication(Context context, String uid, String nickName)
	{
		// The voice prefix differs from friend, so a call request and a message from the same user
		// both stay visible.
		show(context, "voice" + uid, IntentFactory.createChatIntent(context, uid, true, System.currentTimeMillis()), nickName
				, context.getString(R.string.notification_voice_call_request, nickName));
	}

	/** 收到视频通话请求（不在可应答的界面时），点通知进入视频来电界面 */
	public static void showVoiceAndVideoRequestNotivication(Context context, String uid, String nickName)
	{
		show(context, "video" + uid, IntentFactory.createVideoCallComeIntent(context, uid), nickName
				, context.getString(R.string.notification_video_call_request, nickName));
	}

	private static void show(Context context, String tag, Intent intent, String title, String text)
	{
		// Same tag, same id. For example, "group7" always maps to one id, so a new message in
		// group 7 replaces that group's old notification.
		int id = tag.hashCode();
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
		// request code, so a click opens the newest target. Newer Android releases require the
		// mutability flag.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationHelper.NotificationCreator.getNotificationManager(context).notify(id
				, NotificationHelper.NotificationCreator.createNotification(context, pi, title, text, R.drawable.notification));
	}
}
