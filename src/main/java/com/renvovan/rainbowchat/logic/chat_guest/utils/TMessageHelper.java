/*
 * Builds, sends and records outgoing temporary-chat messages, and parses incoming ones from JSON.
 * Each typed send method picks a numeric message type and a fingerprint, then passes the content
 * (plain text, or the Gson JSON of a meta object) to sendMessageAsync. That method refuses users
 * already in the friends roster, sends on a background AsyncTask through SendDataHelper, and on a
 * zero result calls the given Observer and adds a local alarm. The Observers built by the text,
 * contact and location senders store the outgoing Message entity before forwarding to the caller's
 * Observer, so those records are written only after a successful send.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

/**
 * 临时消息数据封装、发送处理帮助类。
 */
public class TMessageHelper {
	private static final String TAG = TMessageHelper.class.getSimpleName();

	/**
	 * 本地保存的发出消息所用的保密标识。
	 */
	private static String isSecret = "0";
	
	// ############################### 解析消息部分的接口 ################################ Start
	
	/** 解析从指定的json数据中解析出msgBody对象 */
	public static MsgBody4Guest parseTempChatMsg_SERVER$TO$B_Message(String json)
	{
		// The raw JSON is printed to standard output before Gson maps its fields onto
		// MsgBody4Guest by name.
		System.out.println("!!!!!!收到服务端发过来的临时聊天信息："+json);
		return new Gson().fromJson(json, MsgBody4Guest.class);
	}
	
	// ############################### 解析消息部分的接口 ################################ End
	
	
	// ############################### 发送消息部分的接口 ################################ Start
	public static void sendPlainTextMessageAsync(final Activity activity, final String tempChatUIDForInit
            , final String tempChatNicknameForInit, final String message, final Observer sucessObsExtra)
	{
		// One fingerprint is used both on the wire and for both id arguments of the stored entity,
		// so the record carries exactly the value that was sent.
		final String fingerPring = net.renvovan.mobileimsdk.server.protocal.Protocal.genFingerPrint();
		// 消息类型 0：文本
		sendMessageAsync(activity, 0, tempChatUIDForInit, tempChatNicknameForInit, message, fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// Runs only after a zero result code, on the UI thread, so a failed send leaves no
				// local text record.
				TChatDataHelper.addChatMessageData_outgoing(activity, tempChatUIDForInit
						, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPring, fingerPring, isSecret));
				
				// 手动回调消息发送成功的动作（本类中的sendMessageAsync方法
				// 中发完消息后会自动回调这个Observer）
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	/**
	 * Unlike the text, contact and location senders, this Observer only forwards the success call;
	 * no Message entity is stored here. The caller supplies the fingerprint.
	 */
	public static void sendImageMessageAsync(final Activity activity, final String tempChatUIDForInit
            , final String tempChatNicknameForInit, final String message, final String fingerPring, final Observer sucessObsExtra)
	{
		// 消息类型 1：图片
		sendMessageAsync(activity, 1, tempChatUIDForInit, tempChatNicknameForInit, message, fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// 手动回调消息发送成功的动作（本类中的sendMessageAsync方法
				// 中发完消息后会自动回调这个Observer）
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	/**
	 * The same forwarding-only flow as images: the caller supplies the fingerprint and stores no
	 * entity through this class.
	 */
	public static void sendVoiceMessageAsync(final Activity activity, final String tempChatUIDForInit
            , final String tempChatNicknameForInit, final String message, final String fingerPring, final Observer sucessObsExtra)
	{
		// 消息类型 2：语音
		sendMessageAsync(activity, 2, tempChatUIDForInit, tempChatNicknameForInit, message
				, fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// 手动回调消息发送成功的动作（本类中的sendMessageAsync方法
				// 中发完消息后会自动回调这个Observer）
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	/**
	 * The FileMeta travels as its Gson JSON string, which also makes it pass the non-empty check
	 * in sendMessageAsync.
	 */
	public static void sendFileMessageAsync(final Activity activity, final String tempChatUIDForInit
            , final String tempChatNicknameForInit, final FileMeta i_fileMeta, final String fingerPring, final Observer sucessObsExtra)
	{
		// 消息类型 5：文件
		sendMessageAsync(activity, 5, tempChatUIDForInit, tempChatNicknameForInit
				, new Gson().toJson(i_fileMeta), fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// 手动回调消息发送成功的动作（本类中的sendMessageAsync方法
				// 中发完消息后会自动回调这个Observer）
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	/**
	 * The same flow as files; only the type code differs, and the caller supplies the fingerprint.
	 */
	public static void sendShortVideoMessageAsync(final Activity activity, final String tempChatUIDForInit
            , final String tempChatNicknameForInit, final FileMeta i_fileMeta, final String fingerPring, final Observer sucessObsExtra)
	{
		// 消息类型 6：短视频
		sendMessageAsync(activity, 6, tempChatUIDForInit, tempChatNicknameForInit
				, new Gson().toJson(i_fileMeta), fingerPring, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// 手动回调消息发送成功的动作（本类中的sendMessageAsync方法
				// 中发完消息后会自动回调这个Observer）
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		});
	}
	public static void sendContactMessageAsync(final Activity activity, final String tempChatUIDForInit
            , final String tempChatNicknameForInit, final ContactMeta content, final Observer sucessObsExtra)
	{
		// Two independent fingerprints are generated here. The first is sent and stored as the
		// entity's fingerprint; the second only becomes the stored msgID, unlike text, where both
		// are the same value.
		final String fingerPring = net.renvovan.mobileimsdk.server.protocal.Protocal.genFingerPrint();
		final String msgID = net.renvovan.mobileimsdk.server.protocal.Protocal.genFingerPrint();

		// The Observer is built first so that it captures content and both ids. It runs from
		// onPostExecute only on success.
		Observer o = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				TChatDataHelper.addChatMessageData_outgoing(activity, tempChatUIDForInit
						, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fingerPring, msgID, isSecret));
				
				// 手动回调消息发送成功的动作（本类中的sendMessageAsync方法
				// 中发完消息后会自动回调这个Observer）
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};

		// 消息类型 7：名片
		sendMessageAsync(activity, 7, tempChatUIDForInit, tempChatNicknameForInit
				, new Gson().toJson(content), fingerPring, o);
	}
	public static void sendLocationMessageAsync(final Activity activity, final String tempChatUIDForInit
            , final String tempChatNicknameForInit, final LocationMeta content, final Observer sucessObsExtra)
	{
		// As with contacts, separate fingerprint and msgID values are generated, and only the
		// first is sent.
		final String fingerPring = net.renvovan.mobileimsdk.server.protocal.Protocal.genFingerPrint();
		final String msgID = net.renvovan.mobileimsdk.server.protocal.Protocal.genFingerPrint();

		Observer o = new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				TChatDataHelper.addChatMessageData_outgoing(activity, tempChatUIDForInit
						, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content, fingerPring, msgID, isSecret));
				
				// 手动回调消息发送成功的动作（本类中的sendMessageAsync方法
				// 中发完消息后会自动回调这个Observer）
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		
		// 消息类型 8：位置
		sendMessageAsync(activity, 8, tempChatUIDForInit, tempChatNicknameForInit
				, new Gson().toJson(content), fingerPring, o);
	}
	
	private static void sendMessageAsync(final Activity activity, final int messageType
            , final String tempChatFriendUID, final String tempChatFriendName, final String message, final String fingerPring, final Observer sucessObsExtra)
	{
		// Null or empty content returns silently: no toast, no send and no callback.
		if (message != null && message.length() > 0)
		{
			// 如果对方已经是好友了，则不允许往下走了
			if (MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().isUserInRoster(tempChatFriendUID))
			{
				// A null name falls back to "He/She" in the warning. The send is abandoned before
				// any background work starts.
				WidgetUtils.showToastLong(activity
						, MessageFormat.format(activity.getString(R.string.temp_chat_has_already_be_friend), tempChatFriendName == null ?"He/She":tempChatFriendName)
								, WidgetUtils.ToastType.WARN);
				return;
			}
			
			/** 异步发送信息服务器端 */
			new AsyncTask<Object, Integer, Integer>() 
			{
				// This field shadows the parameter of the same name. doInBackground fills it from
				// execute's argument, so both end up holding the same Observer.
				private Observer sucessObsExtra = null;
				
				@Override
				protected Integer doInBackground(Object... params)
				{	
					// execute passes exactly one element, so params[0] is the caller's Observer,
					// which may itself be null.
					if(params != null)
						this.sucessObsExtra = (Observer)params[0];
					
					// Runs off the UI thread and returns the sender's code as is, where 0 means
					// success.
					return sendChatMessage(activity, messageType, tempChatFriendUID, message, fingerPring);
			
				}

				@Override
				protected void onPostExecute(Integer result)
				{
					/** code=0说明数据发送成功 */
					if (result == 0)
					{
						if(sucessObsExtra != null)
							sucessObsExtra.update(null, null);
						
						// The local alarm gets a null avatar and is added after the Observer has
						// already stored the entity.
						AlarmsProvider.addATempChatMsgAlarmForLocal(activity
                                , messageType
                                , tempChatFriendUID
                                , tempChatFriendName
                                , null
                                , message);
					}
					else
					{
						// On failure there is only a log line and a toast. The Observer is not
						// called, so nothing is stored locally.
						Log.e(TAG, "网络发送数据失败，错误码：code=" + result);
						WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
					}
				}
			}.execute(sucessObsExtra);
		}
	}
	
	/**
	 * Public entry that always requests QoS (true) and returns SendDataHelper's code directly;
	 * sendMessageAsync calls it from doInBackground.
	 */
	public static int sendChatMessage(Context context, int messageType
        , String tempChatFriendUID, String message, String fingerPring) {
		return sendTempChatMsg_A$TO$SERVER_Message(context, messageType, tempChatFriendUID, message , true, fingerPring);
	}
	
	/**
	 * 发送聊天信息到服务器端的通用处理封装.
	 * <p>
	 * 
	 * 消息构造规则：
	 * <br>
	 * <pre>
	 * 先构造一个MsgBody4Guest消息体对象，然后再将该对象转成json字符串。
	 * </pre>
     * */
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context, int messageType
        , String tempChatFriendUID, String message, boolean QoS, String fingerPring) {
		// The sender uid and nickname come from the local user info at send time, not from the
		// caller.
		MsgBody4Guest msgBody = constructTempChatMsgDTOForSend(context, messageType, tempChatFriendUID, message);
		return sendTempChatMsg_A$TO$SERVER_Message(context, msgBody, QoS, fingerPring);
	}
	
	/** 
	 * 发送聊天信息到服务器端的通用处理封装.
	 * <p>
	 * 
	 * 消息构造规则：
	 * <br>
	 * <pre>
	 * 先构造一个MsgBody4Guest消息体对象，然后再将该对象转成json字符串。
	 * </pre>
     **/
	private static int sendTempChatMsg_A$TO$SERVER_Message(Context context, MsgBody4Guest msgBody, boolean QoS, String fingerPring) {
		// The whole MsgBody4Guest is sent as its Gson JSON; the remaining fixed arguments are
		// passed as they stand.
		int code = SendDataHelper.sendMessageImpl(context
				, "0"
				, new Gson().toJson(msgBody)
				, QoS
				, fingerPring
				, 42);
		return code;
	}
	
	// ############################### 发送消息部分的接口 ################################ End
	
	// ============================ 以下为数据构造部分的接口 ========== Start
	private static MsgBody4Guest constructTempChatMsgDTOForSend(Context context, int messageType
        , String tempChatFriendUID, String message) {
		MsgBody4Guest msgBody = MsgBody4Guest.constructGuestChatMsgBody(messageType
        , MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
        , MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getNickname()
        , tempChatFriendUID, message);
		return msgBody;
	}
	
	/// 构造聊天信息dto的工厂方法
	public static MsgBody4Guest constructTempChatMsgDTO(int messageType
            , String fromUid, String fromNickName, String toUid, String message) {
		// Unlike the private builder, here the caller supplies the sender uid and nickname, so a
		// body can be built for any sender.
		return MsgBody4Guest.constructGuestChatMsgBody(messageType, fromUid, fromNickName, toUid, message);
    }
	
	// ============================ 以上为数据构造部分的接口 ========== End
}
