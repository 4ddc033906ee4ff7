/*
 * Sends one-to-one chat messages to a friend over the IM connection, plus thin wrappers for
 * friend-request and call-signalling packets and their matching parse helpers. Each public chat
 * sender takes or generates a fingerprint and copies it into the static msgID. It then wraps the
 * caller's observer in one that may store the outgoing entity through ChatDataHelper, and hands
 * off to one of three private dispatchers. A dispatcher checks that the content is non-empty and
 * that the recipient is in the friend list. It then runs an AsyncTask that builds a
 * MsgBody5Friend, sends its Gson JSON through SendDataHelper.sendMessageImpl, and on result 0
 * calls the wrapped observer on the UI thread. The static msgID and isSecret are shared by every
 * call.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

public class MessageHelper
{
	/**
	 * Log tag used by the send paths and dispatchers below.
	 */
	private static final String TAG = MessageHelper.class.getSimpleName();

	/**
	 * Shared by all senders and overwritten by most of them before dispatch. Observers that read
	 * it inside update() see whatever the most recent send stored there at that moment.
	 */
	private static String msgID = null;



    /*
      A to B说话信息
     */
	//用户A发送文本消息给B
	public static void sendPlainTextMessageAsync(final Activity context, final String friendUID, final String content, final Observer sucessObsExtra)
	{
		// The one fingerprint serves twice: as the protocol fingerprint handed to sendMessageImpl
		// and as the msgID carried inside the message body.
		final String msgFingerPring = Protocal.genFingerPrint();
		Log.d(TAG, "sendPlainTextMessageAsync: fingerPring===>" + msgFingerPring);

        //獲取當前消息id

        msgID = msgFingerPring;

		Log.d(TAG, "sendPlainTextMessageAsync: msgID===>" + msgID);

		// Runs only after the dispatcher gets send code 0, from onPostExecute on the UI thread. It
		// stores the outgoing text entity with the fingerprint as both IDs and the current
		// isSecret, then notifies the caller.
		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
                Log.e(TAG, "发送消息:MessageHelper: ------发送成功："+ msgID);
				// 数据库存储
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID
						, MessageExt.createChatMsgEntity_OUTGO_TEXT(content, msgFingerPring,msgFingerPring,isSecret));
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};

		// Wire type 0 is used for plain text. The observer is not called when the content is null
		// or empty.
		MessageHelper.sendMessageAsync(context, 0, friendUID
                , content, msgFingerPring,msgID, o);
	}

	//用户A发送回复文本消息给B
	public static void sendRelayPlainTextMessageAsync(final Activity context, final String friendUID, final String content,final String relayMsgID, final Observer sucessObsExtra)
	{
		// A reply carries two IDs: its own fingerprint, and relayMsgID naming the message being
		// answered. Only the latter tells the receiver which message it refers to.
		final String msgFingerPring = Protocal.genFingerPrint();
		Log.d(TAG, "sendPlainTextMessageAsync: fingerPring===>" + msgFingerPring);

		//獲取當前消息id

		msgID = msgFingerPring;

		Log.d(TAG, "sendPlainTextMessageAsync: relayMsgID===>" + relayMsgID);

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// The stored entity below takes msgID from the shared static field at callback
				// time, not from the local fingerprint.
				Log.e(TAG, "发送消息:MessageHelper: ------回复消息："+ relayMsgID);
				// 数据库存储
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID
						, MessageExt.createChatMsgEntity_Relay_TEXT(content, msgFingerPring,msgID,isSecret,relayMsgID));
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};

		// Goes through the reply dispatcher with wire type 10, so the body is built with the
		// relayID-bearing constructor.
		MessageHelper.sendRelayMessageAsync(context, 10, friendUID
				, content, msgFingerPring,msgID, relayMsgID, o);
	}

	//用户A发送截屏通知消息给B
	public static void sendScreenshotTextMessageAsync(final Activity context, final String friendUID, final String content, final Observer sucessObsExtra)
	{
		// The screenshot notice uses wire type 9. Its observer only logs, so nothing is stored
		// here and sucessObsExtra is never invoked by this method.
		final String msgFingerPring = Protocal.genFingerPrint();
		Log.d(TAG, "sendPlainTextMessageAsync: fingerPring===>" + msgFingerPring);

		//獲取當前消息id

		msgID = msgFingerPring;

		Log.d(TAG, "sendPlainTextMessageAsync: msgID===>" + msgID);

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				Log.e(TAG, "发送消息:MessageHelper: ------发送成功："+ msgID);
			}
		};

		MessageHelper.sendMessageAsync(context, 9, friendUID
				, content, msgFingerPring,msgID, o);
	}

	//用户A发送语音、附件等消息给B
	public static void sendPlainVideoMessageAsync(final Activity context, final String friendUID, final String filename, final int msgType, final Observer sucessObsExtra)
	{
		// The caller's msgType is used both as the wire type and as the type of the stored entity,
		// so the two always agree.
		final String msgFingerPring = Protocal.genFingerPrint();
		msgID = msgFingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// 数据库存储
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID
						, MessageExt.createChatMsgEntity_OUTGO(filename, msgFingerPring,msgFingerPring,msgType,isSecret));
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// The file name is sent as the message content. An empty name stops the dispatcher before
		// anything is sent.
		MessageHelper.sendMessageAsync(context, msgType, friendUID, filename, msgFingerPring,msgID, o);
	}

	//用户A发送语音、附件等消息给B
	public static void sendPlainVoiceMessageAsync(final Activity context, final String friendUID, final String filename, final int msg_type,final Observer sucessObsExtra)
	{

		// Same flow as the video sender: a fresh fingerprint, and a caller-chosen msg_type reused
		// for the wire and for the stored entity.
		final String msgFingerPring = Protocal.genFingerPrint();
		msgID = msgFingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// 数据库存储
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID, MessageExt.createChatMsgEntity_OUTGO(filename, msgFingerPring,msgFingerPring,msg_type,isSecret));
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};

		// Content is the voice file name, and msg_type is passed through unchanged.
		MessageHelper.sendMessageAsync(context, msg_type, friendUID, filename, msgFingerPring,msgID, o);
	}

	//用户A发送删除文本消息的通知给B
	public static void sendDeletePlainTextMessageAsync(final Activity context, final String friendUID, final String content,final String msgFingerPring, final Observer sucessObsExtra)
	{
		// Deletion reuses the caller's fingerprint of the existing message and leaves the static
		// msgID untouched. Its observer only forwards success; it does not store anything.
		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// Wire type 0 goes through the delete dispatcher, which sends it with a fresh fingerprint
		// of its own.
		MessageHelper.sendDeleteMessageAsync(context, 0, friendUID, content, msgFingerPring, o);
	}

	//发送删除图片信息
	public static void sendDelImageMessageAsync(final Activity context, final String friendUID, final String imageFileName,final String msgFingerPring, final Observer sucessObsExtra)
	{
		// Stores the caller's fingerprint in msgID, but the delete dispatcher below does not read
		// msgID.
		msgID = msgFingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// Wire type 1 is the image counterpart of the text deletion above.
		MessageHelper.sendDeleteMessageAsync(context, 1, friendUID, imageFileName, msgFingerPring, o);
	}

	//发送图片信息
    public static void sendImageMessageAsync(final Activity context, final String friendUID, final String imageFileName,final String msgFingerPring, final Observer sucessObsExtra)
    {
        // The caller supplies the fingerprint here, and no entity is stored by this method. The
        // observer only forwards success.
        msgID = msgFingerPring;

        Observer o = new Observer(){
            @Override
            public void update(Observable o, Object arg)
            {
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        // Wire type 1; the content is the image file name.
        MessageHelper.sendMessageAsync(context, 1, friendUID, imageFileName, msgFingerPring,msgID, o);
    }

    //发送语音信息
    public static void sendVoiceMessageAsync(final Activity context, final String friendUID, final String voiceFileName,final String msgFingerPring, final Observer sucessObsExtra)
    {
        // Same pattern as the image sender: caller-supplied fingerprint, no storage, success
        // forwarded.
        msgID = msgFingerPring;

        Observer o = new Observer(){
            @Override
            public void update(Observable o, Object arg)
            {
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        // Wire type 2; the content is the voice file name.
        MessageHelper.sendMessageAsync(context, 2, friendUID, voiceFileName, msgFingerPring,msgID, o);
    }

    //发送送礼物信息
	public static void sendGift$For$SendMessageAsync(final Activity context, final String friendUID, final String giftIdent, final Observer sucessObsExtra)
	{
		// A fresh fingerprint for a gift being sent. The content is the gift identifier.
		final String fingerPring = Protocal.genFingerPrint();
		msgID = fingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// Re-assigning msgID just before building the entity makes the stored msgID equal
				// this call's fingerprint. This holds even if another send changed the shared
				// field in between, because the write and the read happen together on the UI
				// thread.
				msgID = fingerPring;

				// 数据库存储
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID
						, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$SEND(giftIdent, fingerPring,msgID,isSecret));
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// Wire type 3.
		MessageHelper.sendMessageAsync(context, 3, friendUID, giftIdent, fingerPring,msgID, o);
	}

	//发送收礼物信息
	public static void sendGift$For$GetMessageAsync(final Activity context, final String friendUID, final String giftIdent, final Observer sucessObsExtra)
	{
		// The received-gift variant differs from the sent-gift variant only in the entity factory
		// and in wire type 4.
		final String fingerPring = Protocal.genFingerPrint();
		msgID = fingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// 数据库存储
                ChatDataHelper.addChatMessageData_outgoing(context, friendUID
                        , MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$GET(giftIdent, fingerPring,fingerPring,isSecret));
                // 成功后UI上的回调
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
			}
		};
		// Wire type 4.
		MessageHelper.sendMessageAsync(context, 4, friendUID, giftIdent, fingerPring,msgID, o);
	}

	//发送文件消息
	public static void sendFileMessageAsync(final Activity context, final String friendUID, final FileMeta fileMeta,final String msgFingerPring, final Observer sucessObsExtra)
	{
		// The FileMeta is sent as JSON, so the receiver has to decode it from the content string.
		// No entity is stored here.
		msgID = msgFingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
        // Wire type 5. The Gson JSON of fileMeta becomes the body content.
        MessageHelper.sendMessageAsync(context, 5, friendUID
                , new Gson().toJson(fileMeta), msgFingerPring,msgID, o);
	}

	//发送小视频消息
	public static void sendShortVideoMessageAsync(final Activity context, final String friendUID, final FileMeta fileMeta,final String msgFingerPring, final Observer sucessObsExtra)
	{
		// The short video is sent the same way as a file, serialised as a JSON FileMeta.
		msgID = msgFingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
        // Wire type 6.
        MessageHelper.sendMessageAsync(context, 6, friendUID
                , new Gson().toJson(fileMeta), msgFingerPring,msgID, o);
	}

	//发送转发小视频消息
	public static void sendForwardShortVideoMessageAsync(final Activity context, final String friendUID, final String fileName,final String msgFingerPring, final Observer sucessObsExtra)
	{
		// Forwarding also uses wire type 6, but it sends the bare file name rather than FileMeta
		// JSON, so the content format differs from sendShortVideoMessageAsync under the same type.
		msgID = msgFingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
		// The file name goes in as content unchanged.
		MessageHelper.sendMessageAsync(context, 6, friendUID
				, fileName, msgFingerPring,msgID, o);
	}

	//发送名片消息
	public static void sendContactMessageAsync(final Activity context, final String friendUID, final ContactMeta contactMeta, final Observer sucessObsExtra)
	{
		// The stored entity is built from the ContactMeta object, while the wire content is its
		// JSON form.
		final String msgFingerPring = Protocal.genFingerPrint() ;
		msgID = msgFingerPring;


		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// 数据库存储
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID
						, MessageExt.createChatMsgEntity_OUTGO_CONTACT(contactMeta, msgFingerPring,msgFingerPring,isSecret));
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
        // Wire type 7.
        MessageHelper.sendMessageAsync(context, 7, friendUID
                , new Gson().toJson(contactMeta), msgFingerPring,msgID, o);
	}

	//发送位置消息
	public static void sendLocationMessageAsync(final Activity context, final String friendUID, final LocationMeta locationMeta, final Observer sucessObsExtra)
	{
		// Mirrors the contact sender, with a LocationMeta and wire type 8.
		final String msgFingerPring = Protocal.genFingerPrint();
		msgID = msgFingerPring;

		Observer o = new Observer(){
			@Override
			public void update(Observable o, Object arg)
			{
				// 数据库存储
				ChatDataHelper.addChatMessageData_outgoing(context, friendUID
						, MessageExt.createChatMsgEntity_OUTGO_LOCATION(locationMeta, msgFingerPring,msgFingerPring,isSecret));
				// 成功后UI上的回调
				if(sucessObsExtra != null)
					sucessObsExtra.update(null, null);
			}
		};
        // Wire type 8. The JSON of locationMeta is the content.
        MessageHelper.sendMessageAsync(context, 8, friendUID
                , new Gson().toJson(locationMeta), msgFingerPring,msgID, o);
	}


	//发送回复消息
	private static void sendRelayMessageAsync(final Activity context, final int messageType, final String friendUID, final String msgContent,final String msgFingerPring, final String msgID,final String relayMsgID, final Observer sucessObsExtra)
	{
		// Null or empty content returns silently, with no toast, no send and no callback.
		if(msgContent != null && msgContent.length() > 0)
		{
			// 获取朋友信息（本方法可要求朋友此刻必须已经在好友表里）
			final RosterElementEntity curFriendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
			// 正常情况下，目标用户必须是你的好友
			if(curFriendInfo == null)
			{
				// An unknown recipient gets a warning toast and an early return, and nothing is
				// sent. The lookup comes from the in-memory friend list provider.
				WidgetUtils.showToastLong(context, "ID:"+friendUID+" is not your lover, please check it!", WidgetUtils.ToastType.WARN);
				return;
			}

			Log.e(TAG, "发送消息:MessageHelper: ------开线程："+ msgID);

			// Below HONEYCOMB no task is created, so the message is neither sent nor reported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				AsyncTask<Object, Integer, Integer> task = new AsyncTask<Object, Integer, Integer>() {
					private Observer sucessObs = null;
					@Override
					protected Integer doInBackground(Object... params) {
						// The observer arrives as the single executeOnExecutor argument. It is
						// kept in a field so that onPostExecute, on the UI thread, can reach it.
						if(params != null)
							sucessObs = (Observer)params[0];
						Log.e(TAG, "发送消息:MessageHelper: ------线程工作，开始上传："+ msgID);
						// The body is built on the worker thread with the local user's uid and the
						// current time. The reply constructor also sets relayID.
						MsgBody5Friend chatMsgBody = MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
								, friendUID, msgContent,msgID,System.currentTimeMillis(), messageType, relayMsgID);
						// Sends to the uid taken from the roster entry, not the raw friendUID
						// argument. The returned int is the send code, where 0 means success.
						return MessageHelper.sendChatMessage(context, curFriendInfo.getUser_uid(), chatMsgBody, msgFingerPring);
					}
					@Override
					protected void onPostExecute(Integer code){
						// The Integer result is auto-unboxed for the comparison.
						if(code == 0)
						{
							// On success the caller's observer runs first, and then the chat
							// session alarm is refreshed. The alarm shows the remark when set,
							// else the nickname.
							if(sucessObs != null)
								sucessObs.update(null, null);
							//更新会话
							AlarmsProvider.addChatMsgAlarmForLocal(context, curFriendInfo.getUser_uid()
									, curFriendInfo.getRemarks()!=null?curFriendInfo.getRemarks():curFriendInfo.getNickname()
									, curFriendInfo.getUserAvatarFileName(), msgContent, messageType, System.currentTimeMillis());
						}
						else
						{
							// Any non-zero code is logged and shown as a generic send error toast.
							// The observer is not called.
							Log.e(TAG, "网络发送数据失败，错误码：code="+code);
							WidgetUtils.showToast(context, context.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
						}

					}
				};
				// A new cached thread pool is created for each send.
				task.executeOnExecutor(Executors.newCachedThreadPool(), sucessObsExtra);
			}
		}
	}

	//发送消息
	private static void sendMessageAsync(final Activity context, final int messageType, final String friendUID, final String msgContent,final String msgFingerPring, final String msgID, final Observer sucessObsExtra)
	{
		// Same guards and flow as the reply dispatcher; only the body constructor differs, leaving
		// relayID null.
		if(msgContent != null && msgContent.length() > 0)
		{
			// 获取朋友信息（本方法可要求朋友此刻必须已经在好友表里）
			final RosterElementEntity curFriendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
			// 正常情况下，目标用户必须是你的好友
			if(curFriendInfo == null)
			{
				// Unknown recipients stop here with a warning toast.
				WidgetUtils.showToastLong(context, "ID:"+friendUID+" is not your lover, please check it!", WidgetUtils.ToastType.WARN);
				return;
			}

			Log.e(TAG, "发送消息:MessageHelper: ------开线程："+ msgID);

			// On SDK levels below HONEYCOMB this path sends nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				AsyncTask<Object, Integer, Integer> task = new AsyncTask<Object, Integer, Integer>() {
					private Observer sucessObs = null;
					@Override
					protected Integer doInBackground(Object... params) {
						// The only executor argument is the wrapped observer, which may be null.
						if(params != null)
							sucessObs = (Observer)params[0];
						// msgID here is the method parameter, shadowing the static field.
						Log.e(TAG, "发送消息:MessageHelper: ------线程工作，开始上传："+ msgID);
						// The non-reply constructor leaves relayID null in the JSON sent.
						MsgBody5Friend chatMsgBody = MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
								, friendUID, msgContent,msgID,System.currentTimeMillis(), messageType);
						// The msgFingerPring parameter becomes the protocol fingerprint, and msgID
						// sits inside the body.
						return MessageHelper.sendChatMessage(context, curFriendInfo.getUser_uid(), chatMsgBody, msgFingerPring);
					}
					@Override
					protected void onPostExecute(Integer code){
						// Code 0 triggers the callback and the session alarm update, in that
						// order.
						if(code == 0)
						{
							if(sucessObs != null)
								sucessObs.update(null, null);
							//更新会话
							AlarmsProvider.addChatMsgAlarmForLocal(context, curFriendInfo.getUser_uid()
									, curFriendInfo.getRemarks()!=null?curFriendInfo.getRemarks():curFriendInfo.getNickname()
									, curFriendInfo.getUserAvatarFileName(), msgContent, messageType, System.currentTimeMillis());
						}
						else
						{
							// Failure is reported by log and error toast only; there is no retry
							// here.
							Log.e(TAG, "网络发送数据失败，错误码：code="+code);
							WidgetUtils.showToast(context, context.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
						}

					}
				};
				// Each call gets its own cached thread pool, as in the reply dispatcher.
				task.executeOnExecutor(Executors.newCachedThreadPool(), sucessObsExtra);
			}
		}
	}

	//删除用户信息
	private static void sendDeleteMessageAsync(final Activity context, final int messageType, final String friendUID, final String msgContent, final String msgFingerPring, final Observer sucessObsExtra)
	{
		// Empty content and unknown recipients are handled as in the other dispatchers, but there
		// is no SDK version check on this path.
		if(msgContent != null && msgContent.length() > 0)
		{
			// 获取朋友信息（本方法可要求朋友此刻必须已经在好友表里）
			final RosterElementEntity curFriendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
			// 正常情况下，目标用户必须是你的好友
			if(curFriendInfo == null)
			{
				// A warning toast is shown and the method returns without sending.
				WidgetUtils.showToastLong(context, "ID:"+friendUID+" is not your lover, please check it!", WidgetUtils.ToastType.WARN);
				return;
			}
			
	    	// The task is anonymous and executed immediately, and the observer is again passed as
	    	// its single parameter.
	    	new AsyncTask<Object, Integer, Integer>() {
				private Observer sucessObs = null;
				@Override
				protected Integer doInBackground(Object... params) {
					// Captures the observer for use in onPostExecute.
					if(params != null)
						sucessObs = (Observer)params[0];
					
					// The body's msgID is the fingerprint of the message being deleted, which lets
					// the receiver identify it.
					MsgBody5Friend chatMsgBody = MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
							, friendUID, msgContent,msgFingerPring,System.currentTimeMillis(), messageType);
					// The delete sender is used, which picks its own fingerprint and type.
					return MessageHelper.sendDelChatMessage(context, curFriendInfo.getUser_uid(), chatMsgBody);

				}
				@Override
				protected void onPostExecute(Integer code){
					// On success only the observer is called; unlike the other dispatchers, no
					// session alarm is added.
					if(code == 0)
					{
						if(sucessObs != null)
							sucessObs.update(null, null);
					}
					else
					{
						// Failures log the code and show the same generic error toast.
						Log.e(TAG, "网络发送数据失败，错误码：code="+code);
						WidgetUtils.showToast(context, context.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
					}
				}
			}.executeOnExecutor(Executors.newCachedThreadPool(), sucessObsExtra);
		}
	}

	/**
	 * Adds msgID, relayID and a send time to the base friend body. Gson serialises the whole
	 * object, so these fields travel in the JSON next to the base fields.
	 */
	public static class MsgBody5Friend extends MsgBody4Friend
	{
		private String msgID = null;
		private String relayID = null;
		private long time = 0;

		//构造内容
		public static MsgBody5Friend constructFriendChatMsgBodyMsgBody5Friend(String fromUser, String toUser, String content,String msgFingerPring,long time, int msgType)
		{
			// The non-reply form sets every field except relayID, which stays null.
			MsgBody5Friend cmdBody = new MsgBody5Friend();
			cmdBody.setF(fromUser);
			cmdBody.setT(toUser);
			cmdBody.setM(content);
			cmdBody.setTy(msgType);
			cmdBody.setMsgID(msgFingerPring);
			cmdBody.setTime(time);

			return cmdBody;
		}

		//构造回复的内容
		public static MsgBody5Friend constructFriendChatMsgBodyMsgBody5Friend(String fromUser, String toUser, String content,String msgFingerPring,long time, int msgType,String relayID)
		{
			// Identical to the overload above apart from also setting relayID.
			MsgBody5Friend cmdBody = new MsgBody5Friend();
			cmdBody.setF(fromUser);
			cmdBody.setT(toUser);
			cmdBody.setM(content);
			cmdBody.setTy(msgType);
			cmdBody.setMsgID(msgFingerPring);
			cmdBody.setTime(time);
			cmdBody.setRelayID(relayID);

			return cmdBody;
		}

		/**
		 * Null for non-reply messages.
		 */
		public String getRelayID() {
			return relayID;
		}

		public void setRelayID(String relayID) {
			this.relayID = relayID;
		}

		/**
		 * Milliseconds since the epoch, taken from System.currentTimeMillis by the dispatchers.
		 */
		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		/**
		 * Holds the message's own fingerprint, or, for deletes, the fingerprint of the deleted
		 * message.
		 */
		public void setMsgID(String msgID) {
			this.msgID = msgID;
		}

		public String getMsgID() {
			return msgID;
		}

		public static MsgBody5Friend parseFromSender(String dataContentFromSender5Friend)
		{
			try
			{
				// Decodes the JSON produced by sendChatMessage and sendDelChatMessage. Malformed
				// JSON is caught and reported as null.
				MsgBody5Friend cmdBody = new Gson().fromJson(dataContentFromSender5Friend, MsgBody5Friend.class);
				return cmdBody;
			}
			catch(JsonSyntaxException e)
			{
			}
			// Callers must handle null for malformed input.
			return null;
		}
	}

	/**
	 * Holds "0". It is passed as the secret flag to every stored entity and also as the recipient
	 * uid for the server-bound friend-request commands below.
	 */
	private static String isSecret = "0";
	/**
	 * Serialises the whole body and sends it with the caller's fingerprint and type code 3,
	 * returning sendMessageImpl's code unchanged.
	 */
	public static int sendChatMessage(Context context, final String toUser_uid, MsgBody5Friend chatMsgBody, final String msgFingerPring)
	{
		// For non-reply messages this logs null.
		Log.e(TAG, "sendMessageImpl: 回复消息ID"+chatMsgBody.getRelayID());
		return SendDataHelper.sendMessageImpl(context, toUser_uid, new Gson().toJson(chatMsgBody)
				, true, msgFingerPring, 3);
	}

	public static int sendDelChatMessage(Context context, final String toUser_uid, MsgBody5Friend chatMsgBody)
	{
		// A fresh fingerprint for the delete packet itself. It is distinct from the deleted
		// message's ID, which is carried inside the body.
		String msgFingerPring = Protocal.genFingerPrint();
        // Type code 53.
        return SendDataHelper.sendMessageImpl(context, toUser_uid, new Gson().toJson(chatMsgBody)
				, true, msgFingerPring, 53);
	}

	public static int sendAddFriendRequestToServerMessage(Context context, CMDBody4AddFriendRequest content)
	{
		// Uses the shorter sendMessageImpl overload with no fingerprint argument, type 5 and
		// isSecret as the target uid.
		return SendDataHelper.sendMessageImpl(context, isSecret, new Gson().toJson(content)
                , true, 5);
	}



    /*
        A To Server
     */
	public static int sendAddFriendRequestToServerMessage(Context context, String friend_user_uid, String requestDesc)
	{
		// The request always names the currently logged-in user as the sender.
		CMDBody4AddFriendRequest content = new CMDBody4AddFriendRequest();
		content.setLocalUserUid(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid());
		content.setFriendUserUid(friend_user_uid);
		content.setDesc(requestDesc);
		return MessageHelper.sendAddFriendRequestToServerMessage(context, content);
	}



    /*
        B 到 Server 处理加好友申请
     */
	public static int sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(Context context, CMDBody4ProcessFriendRequest content)
	{
		// Agreement goes out as type 8, addressed to isSecret.
		return SendDataHelper.sendMessageImpl(context, isSecret, new Gson().toJson(content)
				, true, 8);
	}

	public static int sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(Context context, CMDBody4ProcessFriendRequest content)
	{
		// Rejection goes out as type 9, addressed the same way.
		return SendDataHelper.sendMessageImpl(context, isSecret, new Gson().toJson(content)
				, true, 9);
	}



	public static RosterElementEntity parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String contentJSON)
	{
		System.out.println("!!!!!!收到服务端发过来的好加友被拒信息："+contentJSON);
		// Unlike parseFromSender, a JsonSyntaxException from Gson is not caught here and reaches
		// the caller.
		return new Gson().fromJson(contentJSON, RosterElementEntity.class);
	}


    /*
        服务端到a
     */
	public static RosterElementEntity parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String contentJSON)
	{
		// Decodes the new friend's roster entry sent by the server. Parse errors propagate.
		System.out.println("!!!!!!收到服务端发过来的新好友信息："+contentJSON);
		return new Gson().fromJson(contentJSON, RosterElementEntity.class);
	}


	public static RosterElementEntity parseAddFriendRequestInfo_server$to$b(String contentJSON)
	{
		System.out.println("!!!!!!收到服务端转发的加好友请求："+contentJSON);
		// Decodes the forwarded add-friend request into a RosterElementEntity. Parse errors
		// propagate.
		return new Gson().fromJson(contentJSON, RosterElementEntity.class);
	}




	public static int sendVideoAndVoice$EndChatting_from$a(Context context, final String remoteUid, String content)
	{
		// Call signalling sends the caller's content string as is. The codes are 14 to 20 across
		// the methods below, with 14 for ending a call.
		return SendDataHelper.sendMessageImpl(context, remoteUid, content, true, 14);
	}
	public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(Context context, final String remoteUid, String content)
	{
		// Type 15.
		return SendDataHelper.sendMessageImpl(context, remoteUid, content, true, 15);
	}
	public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(Context context, final String remoteUid, String content)
	{
		// Type 16.
		return SendDataHelper.sendMessageImpl(context, remoteUid, content, true, 16);
	}


	public static int sendVideoAndVoiceRequest$Requestting_from$a(Context context, final String remoteUid, String content)
	{
		// Type 17.
		return SendDataHelper.sendMessageImpl(context, remoteUid, content, true, 17);
	}
	public static int sendVideoAndVoiceRequest$Abort_from$a(Context context, final String remoteUid, String content)
	{
		// Type 18.
		return SendDataHelper.sendMessageImpl(context, remoteUid, content, true, 18);
	}
	public static int sendVideoAndVoiceRequest$Accept_to$a(Context context, final String remoteUid, String content)
	{
		// Type 19.
		return SendDataHelper.sendMessageImpl(context, remoteUid, content, true, 19);
	}
	public static int sendVideoAndVoiceRequest$Reject_to$a(Context context, final String remoteUid, String content)
	{
		// Type 20.
		return SendDataHelper.sendMessageImpl(context, remoteUid, content, true, 20);
	}


	public static String pareseVideoAndVoice$EndChatting_from$a(String dataContentFromSender)
	{
		// Call-signalling parsers return their input unchanged, so any decoding is left to the
		// caller.
		return dataContentFromSender;
	}

	public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String dataContentFromSender)
	{
		// Pass-through.
		return dataContentFromSender;
	}

	public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String dataContentFromSender)
	{
		// Pass-through.
		return dataContentFromSender;
	}

	public static String pareseVideoAndVoiceRequest$Abort_from$a(String dataContentFromSender)
	{
		// Pass-through.
		return dataContentFromSender;
	}

	public static String pareseVideoAndVoiceRequest$Accept_to$a(String dataContentFromSender)
	{
		// Pass-through.
		return dataContentFromSender;
	}

	public static String pareseVideoAndVoiceRequest$Reject_to$a(String dataContentFromSender)
	{
		// Pass-through.
		return dataContentFromSender;
	}

	public static String pareseVideoAndVoiceRequest$Requestting_from$a(String dataContentFromSender)
	{
		// Pass-through.
		return dataContentFromSender;
	}

	public static String pareseRecieveOnlineNotivication(String dataContentFromSender)
	{
		// Prints to standard output, not logcat, then returns the input unchanged.
		System.out.println("!!!!!!!!!!!!》》收到用户"+dataContentFromSender+"的上线通知！");

		return dataContentFromSender;
	}

	public static String pareseRecieveOfflineNotivication(String dataContentFromSender)
	{
		// Same as the online notice: it prints and returns the content.
		System.out.println("!!!!!!!!!!!!《《收到用户"+dataContentFromSender+"的下线通知！");

		return dataContentFromSender;
	}

	public static String parseAddFriendRequestResponse_for$error_server$to$a(String dataContentFromSender)
	{
		// Returns the server's error content unchanged.
		return dataContentFromSender;
	}

}
