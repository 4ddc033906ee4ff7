package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

/**
 * 群聊消息辅助类。
 */
public class GMessageHelper
{
	private static final String TAG = "GMessageHelper";

	/** 是否发送加密消息的标识 */
	private static String isSecret = "0";
	
	/**
	 * 服务端发来的群聊聊天信息内容对象解析方法。
	 * <p>
	 * 本类直接使用GSON来解析JSON文本数据。
	 * 
	 * <b>本方法专用于解析服务端发过来的群聊信息。</b>
	 * 
	 * @param content 服务端发过来的群聊消息JSON文本数据。
	 * @return JSON解析后的消息对象实体
	 * */
	public static MsgBody4Group parseGroupChatMsg_SERVER$TO$B_Message(String content)
	{
		System.out.println("!!!!!!收到服务端发过来的群聊聊天信息："+content);
		// Gson returns null for null or empty content, so callers must handle a null body.
		// Malformed JSON throws instead of returning null.
		return new Gson().fromJson(content, MsgBody4Group.class);
	}
	
	/**
	 * 服务端发来的“自己被邀请入群”指令内容解析方法。
	 * <p>
	 * 见：{@link CMDBody4MyselfBeInvitedGroupResponse}。
	 * 
	 * <b>本方法专用于解析服务端发过来的群聊信息。</b>
	 * 
	 * @param content 服务端发过来的be_invited指令JSON文本
	 * @return JSON解析后的指令对象实体
	 */
	public static CMDBody4MyselfBeInvitedGroupResponse parseResponse4GroupSysCMD4MyselfBeInvited(String content)
	{
		System.out.println("!!!!!!收到服务端发过来的群聊指令be_invited："+content);
		// Behaves like the chat message parser above on null, empty or malformed content.
		return new Gson().fromJson(content, CMDBody4MyselfBeInvitedGroupResponse.class);
	}
	
	/**
	 * 服务端发来的群名称更改通知指令内容解析方法。
	 * <p>
	 * 见：{@link CMDBody4GroupNameChangedNotification}。
	 * 
	 * <b>本方法专用于解析服务端发过来的群聊信息。</b>
	 * 
	 * @param content 服务端发过来的gname_changed指令JSON文本
	 * @return JSON解析后的指令对象实体
	 */
	public static CMDBody4GroupNameChangedNotification parseResponse4GroupSysCMD4GroupNameChanged(String content)
	{
		System.out.println("!!!!!!收到服务端发过来的群聊指令gname_changed："+content);
		return new Gson().fromJson(content, CMDBody4GroupNameChangedNotification.class);
	}

	/**
	 * 发送群聊文本消息（异步）。
	 * <p>
	 * 发送成功后将消息构建为{@link MessageExt}实体并加入到聊天数据中。
	 * 
	 * <b>本方法专用于发送群聊文本消息.</b>
	 *
	 * @param a 执行上下文
	 * @param gid 消息目的地gid（本次群聊时所群聊的gid）
	 * @param message 要发送的消息内容
	 * @param sucessObsExtra 此消息发送成功后，会执行此回调
	 */
	public static void sendPlainTextMessageAsync(final Activity a, final String gid, final String message, final Observer sucessObsExtra)
	{
		// These are two separate ids. fp identifies the message on the wire for QoS, and finalUDID
		// is only the local message id. Both are fixed before sending, so the stored entity
		// carries the same fp that was sent.
		final String fp = Protocal.genFingerPrint(); //本次消息发送的指纹ID
		final String finalUDID = Protocal.genFingerPrint(); //本地先生成的消息ID
		
		// Type 0 is text. The local record is written only in the success callback, so a failed or
		// rejected send leaves nothing in the chat data.
		sendMessageAsync(a, gid, 0, message, fp, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{				
				//** 把该消息加入到聊天信息(Database)提供者中 Begin
				GChatDataHelper.addChatMessageData_outgoing(a, gid
						, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fp, finalUDID, isSecret));	
				// ** 把该消息加入到聊天信息(Database)提供者中 End

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);			
			}
		});			
	}
	
	/**
	 * 发送群聊图片消息（异步）。
	 * <p>
	 * 本方法仅执行实际的（非UI显示的）IM发送，UI显示由上层调用处负责。
	 * 
	 * <b>本方法专用于发送群聊图片消息.</b>
	 *
	 * @param a 执行上下文
	 * @param gid 消息目的地gid
	 * @param message 要发送的消息内容
	 * @param updImgFileName 本次消息发送的指纹ID
	 * @param sucessObsExtra 此消息发送成功后，会执行此回调
	 */
	public static void sendImageMessageAsync(final Activity a, final String gid, final String message, String updImgFileName, final Observer sucessObsExtra)
	{
		// Type 1 is image. The caller's file name is used as the fingerprint, and no local record
		// is written here.
		sendMessageAsync(a, gid, 1, message, updImgFileName
				, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});			
	}
	
	/**
	 * 发送群聊语音消息（异步）。
	 * <p>
	 * 本方法仅执行实际的（非UI显示的）IM发送，UI显示由上层调用处负责。
	 * 
	 * <b>本方法专用于发送群聊语音消息.</b>
	 *
	 * @param a 执行上下文
	 * @param gid 消息目的地gid
	 * @param message 要发送的消息内容
	 * @param updAudioFileName 本次消息发送的指纹ID
	 * @param sucessObsExtra 此消息发送成功后，会执行此回调
	 */
	public static void sendVoiceMessageAsync(final Activity a, final String gid, final String message, String updAudioFileName, final Observer sucessObsExtra)
	{
		// Type 2 is voice. As with images, the file name is used as the fingerprint and nothing is
		// stored locally.
		sendMessageAsync(a, gid, 2, message, updAudioFileName
				, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);	
			}
		});			
	}
	
	/**
	 * 发送群聊文件消息（异步）。
	 * <p>
	 * 本方法仅执行实际的（非UI显示的）IM发送，UI显示由上层调用处负责。
	 *
	 * <b>本方法专用于发送群聊文件消息.</b>
	 * 
	 * @param a 执行上下文
	 * @param gid 消息目的地gid
	 * @param fileMs 文件元消息对象
	 * @param fingerPring 本次消息发送的指纹ID
	 * @param sucessObsExtra 此消息发送成功后，会执行此回调
	 */
	public static void sendFileMessageAsync(final Activity a, final String gid, final FileMeta fileMs
			, final String fingerPring, final Observer sucessObsExtra)
	{
		Observer o = new Observer()
		{			
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		
		// Type 5 is file. The FileMeta travels as its JSON form in the message content.
		sendMessageAsync(a, gid , 5, new Gson().toJson(fileMs), fingerPring, o);			
	}

	/**
	 * 发送群聊短视频消息（异步）。
	 * <p>
	 * 本方法与sendFileMessageAsync()的实现相同，仅消息类型不同。
	 *
	 * @param a 执行上下文
	 * @param gid 消息目的地gid
	 * @param fileMs 文件元消息对象
	 * @param fingerPring 本次消息发送的指纹ID
	 * @param sucessObsExtra 此消息发送成功后，会执行此回调
	 * @see #sendFileMessageAsync(Activity, String, FileMeta, String, Observer)
	 */
	public static void sendShortVideoMessageAsync(final Activity a, final String gid, final FileMeta fileMs
			, final String fingerPring, final Observer sucessObsExtra)
	{
		Observer o = new Observer()
		{			
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		
		// Type 6 is short video. Apart from the type, it takes the same path as files.
		sendMessageAsync(a, gid , 6, new Gson().toJson(fileMs), fingerPring, o);			
	}

	/**
	 * 发送群聊名片消息（异步）。
	 *
	 * <b>本方法专用于发送群聊名片消息.</b>
	 *
	 * @param a 执行上下文
	 * @param gid 消息目的地gid
	 * @param content 名片元消息对象
	 * @param sucessObsExtra 此消息发送成功后，会执行此回调
	 */
	public static void sendContactMessageAsync(final Activity a, final String gid, final ContactMeta content, final Observer sucessObsExtra)
	{
		final String fp = Protocal.genFingerPrint(); //本次消息发送的指纹ID
		final String finalUDID = Protocal.genFingerPrint(); //本地先生成的消息ID

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				//** 把该消息加入到聊天信息(Database)提供者中 Begin
				GChatDataHelper.addChatMessageData_outgoing(a, gid
						, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fp, finalUDID, isSecret));
				// ** 把该消息加入到聊天信息(Database)提供者中 End

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// Type 7 is contact card. The content is serialized here separately from the entity that
		// is stored on success.
		sendMessageAsync(a, gid , 7, new Gson().toJson(content), fp, o);
	}

	/**
	 * 发送群聊位置消息（异步）。
	 *
	 * <b>本方法专用于发送群聊位置消息.</b>
	 *
	 * @param a 执行上下文
	 * @param gid 消息目的地gid
	 * @param content 位置元消息对象
	 * @param sucessObsExtra 此消息发送成功后，会执行此回调
	 */
	public static void sendLocationMessageAsync(final Activity a, final String gid, final LocationMeta content, final Observer sucessObsExtra)
	{
		final String fp = Protocal.genFingerPrint(); //本次消息发送的指纹ID
		final String finalUDID = Protocal.genFingerPrint(); //本地先生成的消息ID

		Observer o = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				//** 把该消息加入到聊天信息(Database)提供者中 Begin
				GChatDataHelper.addChatMessageData_outgoing(a, gid
						, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content, fp, finalUDID, isSecret));
				// ** 把该消息加入到聊天信息(Database)提供者中 End

				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// Type 8 is location. The storing and callback order is the same as for contact cards.
		sendMessageAsync(a, gid , 8, new Gson().toJson(content), fp, o);
	}

	/**
	 * 发送群聊消息（异步），通过回调告知上层业务发送成功。
	 *
	 * @param a 执行上下文
	 * @param gid 消息目的地gid（本次群聊时所群聊的gid）
	 * @param messageType 本次要发送的消息类型
	 * @param message 要发送的消息内容
	 * @param fingerPring 本次消息发送的指纹ID
	 * @param sucessObsExtra 此消息发送成功后会执行的回调
	 */
	private static void sendMessageAsync(final Activity a, final String gid, final int messageType, final String message, final String fingerPring, final Observer sucessObsExtra)
	{
		///////////// 预先验证 Begin /////////////
		if(message == null || message.length() <= 0) {
			// Null or empty content is dropped silently, with no toast, no callback and no alarm.
			return;
		}

		// The group is looked up on the calling thread before the task starts, and the same object
		// is reused after the send for the group name. World chat may have no entry, which is
		// allowed here.
		final GroupEntity currentChattingGe = MyApplication.getInstance(a).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);

		// 非世界聊天室时，自己必须仍在该群中才能发送消息
		if(!GroupEntity.isWorldChat(gid) && currentChattingGe == null) {
			WidgetUtils.showToastLong(a, "您已不在该群组中，无法发送消息哦！", WidgetUtils.ToastType.WARN);
			// Sending to a group the user no longer belongs to stops here, before any network
			// work.
			return;
		}
		///////////// 预先验证 End /////////////

		new AsyncTask<Object, Integer, Integer>()
		{
			// This is filled from execute's argument in doInBackground and read in onPostExecute.
			// AsyncTask orders those two calls, so no extra synchronization is added.
			private Observer sucessObs = null;

			@Override
			protected Integer doInBackground(Object... sucessObsParams)
			{
				if(sucessObsParams != null)
					sucessObs = (Observer)sucessObsParams[0];

				// 聊天消息真实的发送方法调用
				return GMessageHelper.sendChatMessage(a, messageType, gid, message, fingerPring);
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				// Only code 0 counts as success. The success callback runs on the UI thread before
				// the alarm update. The alarm is skipped for world chat, which also avoids reading
				// a name from a null group entity.
				if(code == 0)
				{
					if(sucessObs != null)
						sucessObs.update(null, null);

					// 如果不是世界聊天室，则将此次发送的消息并入到对应的通知Alarm中
					if(!GroupEntity.isWorldChat(gid))
						AlarmsProvider.addAGroupChatMsgAlarmForLocal(a, messageType, gid, currentChattingGe.getG_name(), message);
				}
				else
				{
					// On failure the success callback is never called, so the toast is the only
					// signal.
					Log.e(TAG, "网络发送数据失败，错误码：code="+code);
					WidgetUtils.showToast(a, a.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
				}
			}
		}.execute(sucessObsExtra);
	}

	/**
	 * 自己给服务器发送一条群聊信息（调用IM真的发送出去，带QoS）。
	 * @param context 执行上下文
	 * @param messageType 消息类型
	 * @param gid 群id
	 * @param msg 要发送的信息
	 * @param fingerPrintOfProtocal 本消息的指纹
	 * @return 0表示发送成功，否则为错误码
	 */
	private static int sendChatMessage(Context context, int messageType, String gid, String msg, String fingerPrintOfProtocal)
	{
		// Group chat messages are always sent with QoS enabled.
		return sendBBSChatMsg_A$TO$SERVER_Message(context, messageType,  gid, msg, true, fingerPrintOfProtocal);
	}
	
	/**
	 * 自己给服务器（群）发送一条聊天信息（直接调用IM发送消息）。
	 * 
	 * @param context 运行上下文
	 * @param messageType 消息类型
	 * @param gid 群id
	 * @param msg 要发送的信息
	 * @param QoS 是否需要QoS支持
	 * @param fingerPrintOfProtocal 本消息的指纹
	 * @return 0表示发送成功，否则为错误码
	 */
	private static int sendBBSChatMsg_A$TO$SERVER_Message(Context context, int messageType, String gid, String msg, boolean QoS, String fingerPrintOfProtocal)
	{
		// The body is built with the local user's uid and their nickname in this group, next to
		// the content.
		return sendBBSChatMsg_A$TO$SERVER_Message(context, constructGroupChatMsgBodyForSend(context, messageType, gid, msg), QoS, fingerPrintOfProtocal); 
	}
	
	/**
	 * 群聊消息真正的IM发送消息处理。
	 *
	 * @param context 执行上下文
	 * @param msgBody 消息内容实体（服务端需要的消息内容对象）
	 * @param QoS 是否需要QoS支持
	 * @param fingerPrintOfProtocal 本消息的指纹（QoS机制下需要此指纹来做重复性处理）
	 * @return 0表示发送成功，否则为错误码
	 */
	private static int sendBBSChatMsg_A$TO$SERVER_Message(Context context, MsgBody4Group msgBody, boolean QoS, String fingerPrintOfProtocal)
	{
		// Every group chat kind shares protocol type 44, and the per-kind messageType travels
		// inside the JSON body.
		return sendMessage(context, new Gson().toJson(msgBody), QoS, fingerPrintOfProtocal, 44);
	}
	
	/**
	 * 真正执行IM发送消息处理。
	 * 
	 * @param context 执行上下文
	 * @param msgContent 消息内容（JSON文本）
	 * @param QoS 是否需要QoS支持
	 * @param fingerPrintOfProtocal 本消息的指纹（QoS机制下需要此指纹来做重复性处理）
	 * @param type 消息类型
	 * @return 本次调用情况：0表示本次消息成功发送，否则表示发送失败
	 */
	private static int sendMessage(Context context, String msgContent, boolean QoS, String fingerPrintOfProtocal, int type)
	{
		// 调用底层IM接口进行真实的消息发送（目标为"0"，即发给服务端）
		return SendDataHelper.sendMessageImpl(context, "0", msgContent, QoS, fingerPrintOfProtocal, type);

	}
	
	/**
	 * 构建群聊信息内容对象{@link MsgBody4Group}实体并返回。
	 * 
	 * @param a 执行上下文
	 * @param messageType 消息类型
	 * @param gid 群id
	 * @param sendText 要发送的消息内容
	 * @return 填充好消息内容的MsgBody4Group对象实体
	 */			
	private static MsgBody4Group constructGroupChatMsgBodyForSend(Context a, int messageType, String gid, String sendText)
	{	
		// The user info and group nickname are read at send time on the background thread, not
		// when the message was composed.
		return MsgBody4Group.constructGroupChatMsgBody(messageType
				, MyApplication.getInstance(a).getIMClientManager().getLocalUserInfo().getUser_uid()
				, GroupsProvider.getMyNickNameInGroupEx(a, gid)
				, gid, sendText);
	}
}
