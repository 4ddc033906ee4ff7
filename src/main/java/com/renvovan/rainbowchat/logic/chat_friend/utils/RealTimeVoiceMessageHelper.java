/*
 * Sends and reads the voice-call signalling messages, whose whole payload is a uid. Each send
 * calls SendDataHelper.sendMessageImpl with the remote uid as receiver, the local uid as content
 * and a fixed message type. The parse methods return the content as it is, since the sender adds
 * no wrapping. Only the request and reject sends let the caller choose QoS.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;

import com.renvovan.rainbowchat.network.im.SendDataHelper;

/**
 * 实时语音通话的信令消息（IM的typeu 31~35）的发送与解析，消息内容是发起方（或应答方）自己的uid.
 * <p>
 * 31 请求通话、32 取消请求、34 拒绝、35 结束通话；接通由P2P引擎自身完成。
 */
public class RealTimeVoiceMessageHelper
{
	/**
	 * 向remoteUid发起实时语音通话请求（31）.
	 *
	 * @param localUid 自己的uid（即消息内容）
	 * @param QoS 是否需要送达保证
	 * @param chatType P2P通话类型（本请求中不发送，调用者传-1）
	 * @return 0表示发送成功
	 */
	public static int sendRealTimeVoiceRequest$Requestting_from$a(Context context, String remoteUid, String localUid, boolean QoS, int chatType)
	{
		// QoS is passed straight through here, while the cancel message below always asks for it.
		return SendDataHelper.sendMessageImpl(context, remoteUid, localUid, QoS, 31);
	}

	/** 取消自己发起的实时语音通话请求（32），@return 0表示发送成功 */
	public static int sendVideoAndVoiceRequest$Abort_from$a(Context context, String remoteUid, String localUid)
	{
		return SendDataHelper.sendMessageImpl(context, remoteUid, localUid, true, 32);
	}

	/**
	 * 拒绝remoteUid的实时语音通话请求（34）.
	 *
	 * @param chatType P2P通话类型（本应答中不发送，调用者传-1）
	 * @return 0表示发送成功
	 */
	public static int sendVideoAndVoiceRequest$Reject_to$a(Context context, String remoteUid, String localUid, boolean QoS, int chatType)
	{
		return SendDataHelper.sendMessageImpl(context, remoteUid, localUid, QoS, 34);
	}

	/** 解析通话请求（31），返回发起方uid */
	public static String pareseRealTimeVoiceRequest$Requestting_from$a(String dataContentFromSender)
	{
		// Returns its argument unchanged; for example, content "10086" yields the uid "10086", and
		// a null payload comes back as null.
		return dataContentFromSender;
	}

	/** 解析取消请求（32），返回发起方uid */
	public static String pareseRealTimeVoiceRequest$Abort_from$a(String dataContentFromSender)
	{
		return dataContentFromSender;
	}

	/** 解析拒绝应答（34），返回拒绝方uid */
	public static String pareseRealTimeVoiceRequest$Reject_to$a(String dataContentFromSender)
	{
		return dataContentFromSender;
	}

	/** 解析结束通话（35），返回结束方uid */
	public static String pareseRealTimeVoice$EndChatting_from$a(String dataContentFromSender)
	{
		return dataContentFromSender;
	}
}
