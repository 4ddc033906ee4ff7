/*
 * Receives every decrypted packet from the IM channel and routes it by its integer typeu through
 * one long if/else chain. The handlers update the in-memory roster, the chat and alarm providers,
 * the SQLite history tables and the open screens, and post EventBus events. Group packets go to
 * ChatMessageEventProcessor. Screens register Observer callbacks through the setters; a branch
 * calls its observer when one is set and otherwise falls back to a system notification or a log
 * line. Server error codes drive the RSA key exchange, forced logout and the upgrade prompt, and
 * audio/video SDK events are passed through a Handler before they reach the same accept logic.
 */
package com.renvovan.rainbowchat.network.im;

import RSA.RSAEncrypt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.AppManager;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.AlarmsRefreshDto;
import com.renvovan.rainbowchat.logic.chat_friend.dto.FriendsID;
import com.renvovan.rainbowchat.logic.chat_friend.dto.MessageUserIDDto;
import com.renvovan.rainbowchat.logic.chat_friend.dto.OfflineMessageDto;
import com.renvovan.rainbowchat.logic.chat_friend.dto.RefreshDto;
import com.renvovan.rainbowchat.logic.chat_friend.dto.RefreshName;
import com.renvovan.rainbowchat.logic.chat_friend.dto.UpVersion;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretMessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretReceiveListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReadingStatus;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus.ReceiveMessage;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils.SecretAlarmsHistoryTable;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils.SecretChatHisrtoryTable;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.RealTimeVoiceMessageHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IVideoActivity;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;
import net.renvovan.mobileimsdk.android.event.ChatMessageEvent;
import net.renvovan.rainbowav.sdk.iface.IReceiveEventListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 收到聊天消息事件的监听器实现类. 此监听器会在MobileIMSDK接收消息时被回调
 */
@SuppressWarnings("rawtypes")
public class ChatMessageEventListener implements ChatMessageEvent, IReceiveEventListener {
	private final static String TAG = ChatMessageEventListener.class.getSimpleName();

	/**
	 * Read by nearly every branch for resources, toasts, database helpers and the AudioManager in
	 * isMuted, so it must be set before the first packet arrives.
	 */
	private Context context = null;

	/** 视频聊天请求事件Observer */
	private Observer viodeoChatRequestObserver = null;
	/** 实时语音聊天请求事件Observer */
	private Observer realTimeVoiceChatRequestObserver = null;
	/** 实时语音聊天请求事件Observer（不在聊天界面时使用） */
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = null;
	/** 视频聊天时对方的"同意"/"拒绝"事件Observer */
	private Observer videoCallOutObserver = null;
	/** 视频聊天时对方的"取消"事件Observer */
	private Observer videoCallComeObserver = null;
	/** 实时语音聊天时对方的"同意"/"拒绝"事件Observer */
	private Observer realTimeVoiceCallOutObserver = null;
	/** 实时语音聊天时对方的"取消"事件Observer */
	private Observer realTimeVoiceCallComeObserver = null;

	/** 本地聊天消息插入处理Observer */
	private static Observer addMessagesObserver;
	private static ArrayList<String> listSP = new ArrayList<>();
	/** 收到礼物时回调的observer对象（礼物工具栏中使用）. */
	private Observer receivedGiftObserverForGiftToolsUI = null;
	/** 收到礼物时回调的observer对象（通用聊天消息界面）. */
	private Observer receivedGiftObserverForCommonUI = null;

	/**
	 * 构造函数.
	 * 
	 * @param context 上下文对象，Androi界面UI的引用
	 */
	public ChatMessageEventListener(Context context) {
		// The context is kept for the listener's whole lifetime; onErrorResponse also uses it for
		// toasts and for clearing auto-login.
		this.context = context;
	}

	/**
	 * Decrypts first, then picks exactly one branch by typeu. Any exception thrown by decryption,
	 * parsing or a handler is caught at the end and logged with the undecrypted payload, and the
	 * method then returns normally. A typeu that matches no branch is only logged as an error.
	 */
	@Override
	public void onRecieveMessage(String fingerPrintOfProtocal, String userid, String dataContentFromServer,
			int typeu) {
		// 解密前的原始数据，出错时记录日志用
		String srcDataContent = dataContentFromServer;
		// Decryption sits inside the try, so a payload that fails to decrypt reaches the catch
		// block just like a parse failure.
		try {
			//此处RSA解密------read
			dataContentFromServer= RSAEncrypt.getClientSrcMessage(dataContentFromServer);
			Log.e(TAG,"1-----[typeu="+typeu+"] read已读 IM通道收到来自对象"+userid+"解析后的数据dataContent="+dataContentFromServer +"，fingerPrintOfProtocal="+fingerPrintOfProtocal);
			// 此消息是联网上线通知信息
			if (typeu == 1) {
				// Marks the friend online only if the uid is in the roster, but the
				// offline-message query below runs for that uid whether or not the friend was
				// found.
				String friendUid = MessageHelper.pareseRecieveOnlineNotivication(dataContentFromServer);
				RosterElementEntity friend = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUid);
				if(friend != null){
					friend.online();
				}
				if (ClientCoreSDK.DEBUG) {
				}
				// Fetches the chat messages stored for this friend while the local client was not
				// receiving them; the task runs asynchronously and this method does not wait for
				// it.
				QueryOfflineChatMsgAsync fot = new QueryOfflineChatMsgAsync(context);
				fot.execute(friendUid);
			}
			// 此消息是联网下线通知信息
			else if (typeu == 2) {
				// Unlike the online branch, going offline only flips the roster state and starts
				// no query.
				String friendUid = MessageHelper.pareseRecieveOfflineNotivication(dataContentFromServer);
				RosterElementEntity friend = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUid);
				if(friend != null){
					friend.offline();
				}
				if (ClientCoreSDK.DEBUG) {
				}
			}
			else if (typeu == 43) {
				Log.d(TAG, TMessageHelper.parseTempChatMsg_SERVER$TO$B_Message(dataContentFromServer).toString());

				// The guest message is parsed again for storage; TChatDataHelper adds it with echo
				// time 0.
				MsgBody4Guest msgContent = TMessageHelper.parseTempChatMsg_SERVER$TO$B_Message(dataContentFromServer);
				TChatDataHelper.addChatMessageData_incoming(this.context, msgContent, 0, true, true);
			}
			// 收到来自服务器的群聊天消息
			else if (typeu == 45){
				// Group packets are delegated whole to ChatMessageEventProcessor; types 47 to 50
				// also receive the sender's userid, while 45, 46 and 51 do not.
				ChatMessageEventProcessor.processMT45_OF_GROUP$CHAT$MSG_SERVER$TO$B(this.context, dataContentFromServer);
			}
			// 收到服务器通知：自己被邀请加群
			else if (typeu == 46){
				ChatMessageEventProcessor.processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(this.context, dataContentFromServer);
			}
			// 收到服务器的群通用信息
			else if (typeu == 47){
				ChatMessageEventProcessor.processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(this.context, userid, dataContentFromServer);
			}
			// 收到服务器通知 群解散的处理
			else if (typeu == 48){
				ChatMessageEventProcessor.processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(this.context, userid, dataContentFromServer);
			}
			// 收到服务器通知：自己被踢出群
			else if (typeu == 49){
				ChatMessageEventProcessor.processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(this.context, userid, dataContentFromServer);
			}

			// 收到服务器通知 群有人退出的处理
			else if (typeu == 50){
				ChatMessageEventProcessor.processMT50_OF_GROUP$SYSCMD_SOMEONEB$REMOVED_FROM$SERVER(this.context, userid, dataContentFromServer);
			}

			// 收到服务器通知：群名被修改
			else if (typeu == 51){
				ChatMessageEventProcessor.processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(this.context, dataContentFromServer);
			}

			// 加好友请求的出错响应
			else if (typeu == 6) {
				// The error text is parsed twice, once for the log and once for the notification.
				Log.e(TAG, MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(dataContentFromServer));
				NotificationPromptHelper.showAddFriendRequest_RESPONSE$FOR$ERROR_SERVER$TO$ANotivication(context,
						MessageHelper.parseAddFriendRequestResponse_for$error_server$to$a(dataContentFromServer));
			}
			// 添加好友请求通知
			else if (typeu == 7) {
				// The requester's entity carries both the display data for the notification and,
				// in ex10, the request time.
				RosterElementEntity friendRequester = MessageHelper.parseAddFriendRequestInfo_server$to$b(dataContentFromServer);

				Log.d(TAG, "showAddFriendRequestNotivication:收到了来自" + friendRequester.getNickname() + "(" + friendRequester.getUser_uid()+ ")的加好友请求！！！");
				// 弹出友好的提示UI
				NotificationPromptHelper.showAddFriendRequestNotivication(context, friendRequester);

				// 保存加好友请求提醒
				long timeStamp = CommonUtils.getLongValue(friendRequester.getEx10());
				// The alarm's time is ex10 converted by CommonUtils.getLongValue, not the local
				// clock that the typeu 10 branch uses.
				MyApplication.getInstance(this.context).getIMClientManager().getAlarmsProvider().addAddFriendReqMergeAlarm(friendRequester.getUser_uid(), friendRequester.getNickname(), timeStamp, 1, true, true);
			}
			// 添加好友信息（服务端返回的好友信息数据）
			else if (typeu == 10) {
				RosterElementEntity friendInfo = MessageHelper.parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(dataContentFromServer);

				String uid = friendInfo.getUser_uid();
				String nickname = friendInfo.getNickname();

				Log.d(TAG, "新好友" + friendInfo.getNickname() + "("+friendInfo.getUser_vip() +")已成功添加在好友列表中，可以聊天了！");

				// The new friend is put into the in-memory roster before any prompt or alarm, so
				// screens reacting to those already find them in the list.
				MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().putFriend(friendInfo);

				// 友好的提示UI
				PromtHelper.newFriendAddSucessPromt(context);
				// 系统栏通知
				NotificationPromptHelper.showNewFriendAddSucessNotivication(context, nickname, uid);

				// 数据保存----系统数据保存(新的好友关系)
				MyApplication.getInstance(this.context).getIMClientManager().getAlarmsProvider().addChatMsgAlarmForAddSuccess(context, uid, nickname, friendInfo.getUserAvatarFileName(), System.currentTimeMillis());
			}
			// 加好友请求被拒绝
			else if (typeu == 12) {
				// Only the uid, nickname and the entity itself (for the notification) are used
				// from the rejection packet.
				RosterElementEntity friendInfo = MessageHelper.parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(dataContentFromServer);

				String uid = friendInfo.getUser_uid();
				String nickname = friendInfo.getNickname();

				Log.d(TAG, nickname + "(" + uid + ")拒绝了你的加好友请求哦！");

				// 友好的提示UI
				PromtHelper.tixintPromt(context);
				// 系统栏通知
				NotificationPromptHelper.showAddFriendBeRejectNotivication(context, friendInfo);

				// 数据保持---系统数据保持（添加好友被拒绝）
				MyApplication.getInstance(this.context).getIMClientManager().getAlarmsProvider().addAddFriendBeRejectAlarm(uid, nickname);

			} else if (typeu == 14) {
				// fromUid is used only for the log line; the command acts on whichever video
				// screen is currently open.
				String fromUid = MessageHelper.pareseVideoAndVoice$EndChatting_from$a(dataContentFromServer);

				// With a video screen open it shows the partner-exit hint and closes; with none,
				// the command is only logged.
				IVideoActivity via = MyApplication.getInstance(this.context).getIMClientManager().getCurrentVideoChattingActivity();
				if (via != null) {
					via.showHint(context.getString(R.string.partnet_exit_talk), true);
					via.finish();
				} else {
					Log.d(TAG, "收到了来自" + fromUid + "的视频聊天：结束本次音视频聊天指令.");
				}
			}else if (typeu == 15) {
				String fromUid = MessageHelper.pareseVideoAndVoice$SwitchToVoiceOnly_from$a(dataContentFromServer);

				IVideoActivity via = MyApplication.getInstance(this.context).getIMClientManager().getCurrentVideoChattingActivity();
				if (via != null) {
					// The flag true is passed the same way as in the switch back to
					// voice-and-video below.
					via.switchToVoiceOnly(true);
				} else {
					Log.d(TAG, "收到了来自" + fromUid + "的视频聊天：切换到纯音频聊天模式.");
				}
			}else if (typeu == 16) {
				String fromUid = MessageHelper.pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(dataContentFromServer);

				IVideoActivity via = MyApplication.getInstance(this.context).getIMClientManager().getCurrentVideoChattingActivity();
				if (via != null) {
					via.switchToVoiceAndVideo(true);
				} else {
					Log.d(TAG, "收到了来自" + fromUid + "的视频聊天：切换回音视频聊天模式.");
				}
			} else if (typeu == 19) {
				// Accept shares processVideoChatRequest_forAccept with the SDK event path in
				// vvEventHandler case 1.
				String fromUid = MessageHelper.pareseVideoAndVoiceRequest$Accept_to$a(dataContentFromServer);

				processVideoChatRequest_forAccept(fromUid);
			} else if (typeu == 20) {
				System.out.println("NTMD:收到拒绝了！！！！！！！！！！！！！！");
				String fromUid = MessageHelper.pareseVideoAndVoiceRequest$Reject_to$a(dataContentFromServer);

				// The outgoing-call observer tells accept from reject by the Integer it gets: this
				// reject passes 0, while processVideoChatRequest_forAccept passes 1.
				if (videoCallOutObserver != null)
					videoCallOutObserver.update(null, 0);
				else
					Log.d(TAG,
							"收到了来自" + fromUid + "的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
			} else if (typeu == 17) {

				String fromUid = MessageHelper.pareseVideoAndVoiceRequest$Requestting_from$a(dataContentFromServer);

				// A null uid means parsing failed, so no observer or notification is triggered.
				if (fromUid != null) {
					// A registered screen gets the caller's uid string; otherwise a notification
					// is shown with the nickname, or with "null(uid)" when the caller is not in
					// the roster, e.g. uid 1001 gives "null(1001)".
					if (this.viodeoChatRequestObserver != null)
						this.viodeoChatRequestObserver.update(null, fromUid);
					else {
						RosterElementEntity fInf = MyApplication.getInstance(context).getIMClientManager()
								.getFriendsListProvider().getFriendInfoByUid(fromUid);
						NotificationPromptHelper.showVoiceAndVideoRequestNotivication(context, fromUid,
								(fInf != null ? fInf.getNickname() : "null(" + fromUid + ")"));
					}
				} else
					Log.w(TAG, "收到了好友的视频聊天请求，但传过来的UID=" + fromUid + ",这中间肯定出错了！");
			} else if (typeu == 18) {
				String fromUid = MessageHelper.pareseVideoAndVoiceRequest$Abort_from$a(dataContentFromServer);

				// The incoming-call observer receives the caller's uid, not an Integer as the
				// outgoing observer does.
				if (videoCallComeObserver != null)
					videoCallComeObserver.update(null, fromUid);
				else
					Log.d(TAG,
							"收到了来自" + fromUid + "的取消视频聊天请求，但videoCallOutObserver==null，无法通知上层界面!");
			} else if (typeu == 35) {
				String fromUid = RealTimeVoiceMessageHelper.pareseRealTimeVoice$EndChatting_from$a(dataContentFromServer);

				IVideoActivity via = MyApplication.getInstance(this.context).getIMClientManager().getCurrentVideoChattingActivity();
				// As with typeu 14, an open call screen shows the exit hint and finishes; only in
				// that case is a record message sent.
				if (via != null) {
					via.showHint(context.getString(R.string.partnet_exit_talk), true);
					via.finish();
					// Searches the activity stack, not just the front screen, for an open friend
					// chat to send the record from.
					FriendChattingActivity activity=(FriendChattingActivity) AppManager.getAppManager().findActivity(FriendChattingActivity.class);
					if (activity != null)
						activity.sendPlainVoiceMessageImpl(0 + "time" + activity.getRealTimes(), 68, null);
				} else {
					Log.d(TAG, "收到了来自" + fromUid + "的实时语音聊天：结束本次实时语音聊天指令.");
				}

			} else if (typeu == 34) {
				String fromUid = RealTimeVoiceMessageHelper.pareseRealTimeVoiceRequest$Reject_to$a(dataContentFromServer);

				if (realTimeVoiceCallOutObserver != null){
					// Passes 0 for reject, matching the 1 that
					// processRealTimeVoiceInteractProtocal_forAccept passes on accept.
					realTimeVoiceCallOutObserver.update(null, 0);
					FriendChattingActivity activity=(FriendChattingActivity) AppManager.getAppManager().findActivity(FriendChattingActivity.class);
					// After notifying the observer, sends "1" as a type 66 message through the
					// friend chat found on the activity stack.
					activity.sendPlainVoiceMessageImpl("1", 66, null);
				} else
					Log.d(TAG,
							"收到了来自" + fromUid + "的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
			} else if (typeu == 31) {

				String fromUid = RealTimeVoiceMessageHelper.pareseRealTimeVoiceRequest$Requestting_from$a(dataContentFromServer);

				if (fromUid != null) {
					// Tries three targets in order: the in-chat observer, then the observer used
					// outside the chat screen, then a system notification.
					if (this.realTimeVoiceChatRequestObserver != null)
						this.realTimeVoiceChatRequestObserver.update(null, fromUid);
					else if (this.realTimeVoiceChatRequestForNotIntChatUIObserver != null)
						this.realTimeVoiceChatRequestForNotIntChatUIObserver.update(null, fromUid);
					else {
						RosterElementEntity fInf = MyApplication.getInstance(context).getIMClientManager()
								.getFriendsListProvider().getFriendInfoByUid(fromUid);
						NotificationPromptHelper.showRealTimeVoiceRequestNotivication(context, fromUid,
								(fInf != null ? fInf.getNickname() : "null(" + fromUid + ")"));
					}
				} else
					Log.w(TAG, "收到了好友的实时语音聊天请求，但传过来的UID=" + fromUid + ",这中间肯定出错了！");
			} else if (typeu == 32) {
				String fromUid = RealTimeVoiceMessageHelper.pareseRealTimeVoiceRequest$Abort_from$a(dataContentFromServer);

				// The observer receives the caller's uid when the caller cancels before the call
				// is answered.
				if (realTimeVoiceCallComeObserver != null)
					realTimeVoiceCallComeObserver.update(null, fromUid);
				else
					Log.d(TAG, "收到了来自" + fromUid + "的取消实时语音聊天请求，但realTimeVoiceCallComeObserver==null，无法通知上层界面!");
			}
			// 通知对方撤回消息
			else if (typeu == 53) {
				//获取当前的用户
				RosterElementEntity user = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
				//解析
				MessageHelper.MsgBody5Friend msgBody5Send = (MessageHelper.MsgBody5Friend) GsonUtlils.jsonToBean(dataContentFromServer, MessageHelper.MsgBody5Friend.class);
				//将字符串分割得到消息
				String[] msgids=msgBody5Send.getMsgID().split(",");
				// msgID can hold several ids separated by commas; alarmIndex starts at
				// getTotalFlagNum and is decremented before each id, so with a total of 5 and ids
				// "a,b" the resets use 4 and then 3.
				int alarmIndex = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getTotalFlagNum();
				for (String msgId:msgids) {
					alarmIndex--;
					//更新提示线小标
					MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().resetFlagNum(4, userid, alarmIndex, true);
					// The history table is opened and closed once per recalled id.
					ChatHistoryTable chatT = ChatHistoryTable.getInstance(context);
					chatT.open();
					// The conversation partner is whichever of f and t is not the local user, so
					// the row is found whether the local user sent or received the recalled
					// message.
					chatT.deleteHistory(user.getUser_uid(), TextUtils.equals(user.getUser_uid(), msgBody5Send.getF()) ? msgBody5Send.getT() : msgBody5Send.getF(), msgId);
					chatT.close();
					//从内存中删除消息
					if(AppManager.getAppManager().currentActivity() instanceof FriendChattingActivity) {}else{
						MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().delMessages(context,TextUtils.equals(user.getUser_uid(), msgBody5Send.getF()) ? msgBody5Send.getT() : msgBody5Send.getF(),msgId);
						MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().delSecretMessages(context,TextUtils.equals(user.getUser_uid(), msgBody5Send.getF()) ? msgBody5Send.getT() : msgBody5Send.getF(),msgId);
					}

					// Both refresh events are posted once per recalled id, not once per packet.
					EventBus.getDefault().post(new RefreshDto(fingerPrintOfProtocal, true)); // 刷新消息界面
					EventBus.getDefault().post(new AlarmsRefreshDto(msgBody5Send.getF(), false)); // 刷新提示界面

					// Walks the whole activity stack, so every open normal or secret chat screen
					// gets updataList, not only the one in front.
					for (int i = 0; i < AppManager.getAppManager().getActivityStack().size(); i++) {
						if (AppManager.getAppManager().getActivityStack().get(i) instanceof FriendChattingActivity) {
							FriendChattingActivity activity = (FriendChattingActivity) AppManager.getAppManager().getActivityStack().get(i);
							activity.updataList(msgId); // 更新聊天界面
						}else if (AppManager.getAppManager().getActivityStack().get(i) instanceof SecretChattingActivity) {
							SecretChattingActivity activity = (SecretChattingActivity) AppManager.getAppManager().getActivityStack().get(i);
							activity.updataList(msgId); // 更新私密聊天界面
						}
					}
				}
			}
			// 一对一聊天消息
			else if (typeu == 3) {
				// The sender is looked up with getFriendInfoByUserId; a message from anyone not in
				// the roster is only logged and never stored.
				RosterElementEntity friend = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userid);
				if (friend != null) {
					MessageHelper.MsgBody5Friend msgContent = (MessageHelper.MsgBody5Friend) GsonUtlils.jsonToBean(dataContentFromServer, MessageHelper.MsgBody5Friend.class);
					// 礼物消息
					if (msgContent != null && msgContent.getTy() == 3) {
						String giftIdent = msgContent.getM();
						ChatDataHelper.addChatMessageData_incoming(this.context, friend, dataContentFromServer, 0, !isMuted(), true, fingerPrintOfProtocal,msgContent.getRelayID() ,addMessagesObserver);

						final GiftInPackageMeta gim = GiftsProvider.getIntance().getGiftInPackageMeta(false, context);
						// With the package metadata not yet loaded, the task loads it and then
						// notifies both observers; otherwise the gift catalogue is loaded, the
						// gift is resolved by its ident and recorded with receivedNewGift before
						// notifying.
						if (!gim.isHasLoaded()) {
							GiftsProvider.LoadGiftInPackageMetaAsyncTask loadGiftInPackageMetaAsyncTask = new GiftsProvider.LoadGiftInPackageMetaAsyncTask(
									context);
							loadGiftInPackageMetaAsyncTask.setShowProgress(false);
							// Runs when the async load finishes, after this method has returned;
							// giftIdent and gim are captured by the callback.
							loadGiftInPackageMetaAsyncTask.execute(gim, new Observer() {
								@Override
								public void update(Observable observable, Object data) {
									// Both gift observers receive an Object[] of the gift ident
									// and the GiftInPackageMeta; either may be null, and then it
									// is skipped.
									if (receivedGiftObserverForGiftToolsUI != null)
										receivedGiftObserverForGiftToolsUI.update(observable, new Object[] { giftIdent,
												gim });
									if (receivedGiftObserverForCommonUI != null)
										receivedGiftObserverForCommonUI.update(observable, new Object[] { giftIdent,
												gim });
								}
							});
						} else {
							GiftsProvider.LoadGiftsMetaAsyncTask loadGiftsMetaAsyncTask = new GiftsProvider.LoadGiftsMetaAsyncTask(context);
							loadGiftsMetaAsyncTask.setShowProgress(false);
							loadGiftsMetaAsyncTask.execute(GiftsProvider.getIntance().getGiftsMeta(false),
									new Observer() {
										@Override
										public void update(Observable observable, Object data) {
											GiftsMeta giftsMeta = (GiftsMeta) data;
											Gift receivedGift = giftsMeta.getGift(giftIdent);
											gim.receivedNewGift(receivedGift);
											if (receivedGiftObserverForGiftToolsUI != null)
												receivedGiftObserverForGiftToolsUI.update(observable, new Object[] {
														giftIdent, gim });
											if (receivedGiftObserverForCommonUI != null)
												receivedGiftObserverForCommonUI.update(observable, new Object[] {
														giftIdent, gim });
										}
									});
						}
						// Ends handling here so the gift is not added a second time by the
						// normal-message path below.
						return;
					}
					//判断是否为已读，通过比较信息----------read
					ChatHistoryTable dataHelper = ChatHistoryTable.getInstance(this.context);
					dataHelper.open();
					// The map is created fresh for every packet, so the history between t and f is
					// queried each time a message arrives.
					HashMap<String, ArrayList<com.renvovan.rainbowchat.logic.chat_root.meta.Message>> chats=new HashMap<>();
					if (!chats.containsKey(msgContent.getF())) {
						ArrayList<com.renvovan.rainbowchat.logic.chat_root.meta.Message> list = dataHelper.findHistory(msgContent.getT(), msgContent.getF());
						chats.put(msgContent.getF(), list);
					}
					// 判断是否可以发送已读消息回执状态
					for (com.renvovan.rainbowchat.logic.chat_root.meta.Message message : chats.get(msgContent.getF())) {
						// A stored message whose protocol fingerprint equals the incoming msgID
						// triggers a type 52 read receipt carrying the stored message's own msgID;
						// only the first match is answered.
						if(message.getFingerPrintOfProtocal().equals(msgContent.getMsgID())){
							SecretMessageHelper.sendReadMessage(AppManager.getAppManager().currentActivity(), msgContent.getF(), "已读", message.getMsgID(), 52);
							break;
						}
					}

					// The table is closed before the insert, and the message is added whether or
					// not a match was found.
					dataHelper.close();
					// 消息插入数据到聊天内存中
					ChatDataHelper.addChatMessageData_incoming(this.context, friend, dataContentFromServer, 0, !isMuted(), true, fingerPrintOfProtocal, msgContent.getRelayID(), addMessagesObserver);
				} else {
					Log.w(TAG, "来自userid=" + userid + "的一对一聊天消息虽收到，但此此人不在好友列表中，本条消息处将被忽略！");
				}
			}else if(typeu == 68){
				// The payload is a JSON array; each element is parsed on its own as an
				// OfflineMessageDto.
				JSONArray jsonArray = JSONArray.parseArray(dataContentFromServer);
				ChatHistoryTable dataHelper = ChatHistoryTable.getInstance(this.context);
				// One open covers the whole batch and is closed after the loop, so every recall in
				// the batch reuses this handle.
				dataHelper.open();
				RosterElementEntity user = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
				RosterElementEntity f = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userid);
				// The batch sender's entity is only logged; each entry's friend is looked up again
				// by the entry's own f field.
				if (f == null){
					Log.e(TAG, "onRecieveMessage:不是好友 ");
				}
				// Caches history per sender across the batch, so three entries from one sender
				// query the table once.
				HashMap<String, ArrayList<com.renvovan.rainbowchat.logic.chat_root.meta.Message>> chats = new HashMap<>();
				for (int i=0;i<jsonArray.size();i++) {
					OfflineMessageDto msgBody5 = (OfflineMessageDto) GsonUtlils.jsonToBean(jsonArray.getString(i), OfflineMessageDto.class);
					Log.e(TAG, "onRecieveMessage: "+ dataContentFromServer+"------"+jsonArray.size()+"-----"+i);
					//判断是否已读---------read
					if(msgBody5.getTypeu().intValue() != 53){//不为撤回状况
						if (!chats.containsKey(msgBody5.getF())) {
							ArrayList<com.renvovan.rainbowchat.logic.chat_root.meta.Message> list = dataHelper.findHistory(msgBody5.getT(), msgBody5.getF());
							chats.put(msgBody5.getF(), list);
						}
						// 判断是否可以发送已读消息回执状态
						boolean tat = true;
						for (com.renvovan.rainbowchat.logic.chat_root.meta.Message message : chats.get(msgBody5.getF())) {
							if (message.getFingerPrintOfProtocal().equals(msgBody5.getMsgID())) {
								SecretMessageHelper.sendReadMessage(AppManager.getAppManager().currentActivity(), msgBody5.getF(), "已读", message.getMsgID(), 52);
								tat = false;
								break;
							}
						}
						// 本地历史中没有该消息时才插入
						if(tat){
							// 获取好友信息
							RosterElementEntity friend = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(msgBody5.getF());
							// Type 3 entries go to the normal chat store with an empty relay id,
							// type 58 entries to the secret store plus a ReceiveMessage event;
							// other types are dropped.
							if(msgBody5.getTypeu().intValue() == 3) {
								// 消息插入数据到聊天内存中(正在跟此好友聊天)
								ChatDataHelper.addChatMessageData_incoming(this.context, friend,jsonArray.getString(i), 0, !isMuted(), true, msgBody5.getMsgID(), "", addMessagesObserver);
							}else if(msgBody5.getTypeu().intValue() == 58){
								SecretDataHelper.addChatMessageData_incoming(this.context, friend,jsonArray.getString(i), 0, !isMuted(), true, msgBody5.getMsgID(), addMessagesObserver);
								EventBus.getDefault().post(new ReceiveMessage(fingerPrintOfProtocal, false));
							}
						}
					}else{//为撤回
						// As in typeu 53, alarmIndex counts down from getTotalFlagNum, one step
						// per id.
						String[] msgids=msgBody5.getMsgID().split(",");

						int alarmIndex = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getTotalFlagNum();
						for (String msgId:msgids) {
							alarmIndex--;
							//更新提示线小标
							Activity currentActivity = AppManager.getAppManager().currentActivity();
							// Which alarm provider is reset depends on the front screen: normal
							// chat, secret chat, or neither when another screen is in front.
							if (currentActivity instanceof FriendChattingActivity) {
								MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().resetFlagNum(4, userid, alarmIndex, true);
							}else if(currentActivity instanceof SecretChattingActivity){
								MyApplication.getInstance(context).getIMClientManager().getSecretAlarmsProvider().resetFlagNum(4, userid, alarmIndex, true);
							}
							//从数据库中删除消息
							dataHelper.deleteHistory(user.getUser_uid(),TextUtils.equals(user.getUser_uid(), msgBody5.getF()) ? msgBody5.getT():msgBody5.getF(),msgId);
							//从内存中删除消息
							MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().delMessages(context,TextUtils.equals(user.getUser_uid(), msgBody5.getF()) ? msgBody5.getT():msgBody5.getF(),msgId);
							MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().delSecretMessages(context,TextUtils.equals(user.getUser_uid(), msgBody5.getF()) ? msgBody5.getT():msgBody5.getF(),msgId);

							EventBus.getDefault().post(new RefreshDto(fingerPrintOfProtocal, true)); // 刷新消息界面
							EventBus.getDefault().post(new AlarmsRefreshDto(msgBody5.getF(), false)); // 刷新提示界面

							// Only secret chat screens and the secret receive list are refreshed
							// here; normal chat screens are not touched by this loop.
							for (int k = 0; k < AppManager.getAppManager().getActivityStack().size(); k++) {
								if (AppManager.getAppManager().getActivityStack().get(k) instanceof SecretChattingActivity) {
									SecretChattingActivity activity = (SecretChattingActivity) AppManager.getAppManager().getActivityStack().get(k);
									activity.updataList(msgId); // 更新聊天界面
								}else if(AppManager.getAppManager().getActivityStack().get(k) instanceof SecretReceiveListActivity){
									SecretReceiveListActivity activity = (SecretReceiveListActivity) AppManager.getAppManager().getActivityStack().get(k);
									activity.updatalistAdapter(msgBody5.getF());
								}
							}
						}
					}
				}
				// Closes the handle opened before the loop; an exception inside the loop jumps to
				// the catch block without reaching this line.
				dataHelper.close();

			}else if(typeu == 58){
				//私密聊天消息隐藏提示
				SharePreferenceUtils.setIsClick(true);
				RosterElementEntity friend = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userid);
				// The check uses the fully qualified class name as a string, so renaming or moving
				// SecretChattingActivity would make it always false.
				boolean forground = MyApplication.isActivityForeground(this.context, "com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretChattingActivity");
				if(!forground){
					// ReceiveMessage is posted only while the secret chat screen is not in the
					// foreground.
					EventBus.getDefault().post(new ReceiveMessage(fingerPrintOfProtocal, false));
				}
				// The secret message is stored whether or not the sender is in the roster, since
				// friend is not checked here.
				SecretDataHelper.addChatMessageData_incoming(this.context, friend, dataContentFromServer, 0, !isMuted(), true, fingerPrintOfProtocal, addMessagesObserver);
			}else if(typeu == 63){
				//私密聊天信息,更新已读时间
				long readTime = System.currentTimeMillis();
				MessageUserIDDto messageUserIDDto = (MessageUserIDDto) GsonUtlils.jsonToBean(dataContentFromServer, MessageUserIDDto.class);
				//修改数据库本地已读时间
				ChatHistoryTable chatT = ChatHistoryTable.getInstance(this.context);
				String uid = MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo().getUser_uid();
				chatT.open();
				// The fingerprint is updated in both the normal and the secret history tables
				// because the message may live in either.
				chatT.updateReadTime(uid, readTime, messageUserIDDto.getFp_id());
				chatT.close();
				//修改数据库本地已读时间-secret
				SecretChatHisrtoryTable dataHelperSecret = SecretChatHisrtoryTable.getInstance(this.context);
				dataHelperSecret.open();
				dataHelperSecret.updateReadTime(uid,readTime,messageUserIDDto.getFp_id());
				dataHelperSecret.close();

				//修改内存中的已读时间
				String friendId = messageUserIDDto.getT_id().equals(uid) ? messageUserIDDto.getF_id() : messageUserIDDto.getT_id();
				//获取私密聊天内存的消息数据
				ArrayList<com.renvovan.rainbowchat.logic.chat_root.meta.Message> messageDataList1 = MyApplication.getInstance(this.context).getIMClientManager().getMessagesProvider().getSecretMessages(this.context, friendId).getDataList();
				//获取普通聊天的内存数据，如果时间没有更新再进行更新
				ArrayList<com.renvovan.rainbowchat.logic.chat_root.meta.Message> messageDataList = MyApplication.getInstance(this.context).getIMClientManager().getMessagesProvider().getMessages(this.context, friendId).getDataList();
				for (int i=0;i<messageDataList.size();i++) {
					com.renvovan.rainbowchat.logic.chat_root.meta.Message message = messageDataList.get(i);
					// The readTime <= 0 guard lets only the first receipt for a message update it
					// and send the type 64 feedback; a repeated receipt finds the time already set
					// and changes nothing in memory, though the table updates above still run.
					if (message.getReadTime() <= 0 && message.getFingerPrintOfProtocal().equals(messageUserIDDto.getFp_id())){
						message.setReadTime(readTime);
						message.setFriendRead(true);
						EventBus.getDefault().post(new ReadingStatus(messageUserIDDto.getFp_id(), "1",message));

						SecretMessageHelper.sendReadMessage(this.context,friendId,"已读反馈",messageUserIDDto.getFp_id(), 64);
						break;
					}
				}
				//更新私密聊天中的数据
				for (int i=0;i<messageDataList1.size();i++) {
					com.renvovan.rainbowchat.logic.chat_root.meta.Message message = messageDataList1.get(i);
					//防止回执又重复发出
					if (message.getReadTime() <= 0 && message.getFingerPrintOfProtocal().equals(messageUserIDDto.getFp_id())){
						message.setReadTime(readTime);
						message.setFriendRead(true);
						EventBus.getDefault().post(new ReadingStatus(messageUserIDDto.getFp_id(), "1",message));
						SecretMessageHelper.sendReadMessage(this.context, friendId,"已读反馈",messageUserIDDto.getFp_id(), 64);
						break;
					}
				}
			}else if(typeu == 66){
				// Status "2" here, "0" for typeu 61 and "1" for typeu 63 are the codes subscribers
				// receive; the raw payload is passed as the id.
				EventBus.getDefault().post(new ReadingStatus(dataContentFromServer, "2"));
			}else if(typeu == 61){
				EventBus.getDefault().post(new ReadingStatus(dataContentFromServer, "0"));
			}else if(typeu == 59){
				//更新好友昵称
				JSONObject object = JSONObject.parseObject(dataContentFromServer);
				// The payload is a JSON object with the keys userID and nickName.
				String uid_id = object.getString("userID");
				String nickName = object.getString("nickName");

				RosterElementEntity rosterElementEntity = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(uid_id);
				// The roster entity is changed in place, so every screen holding it sees the new
				// name.
				rosterElementEntity.setNickname(nickName);
				// Posted sticky, so a subscriber that registers later still receives the latest
				// rename.
				EventBus.getDefault().postSticky(new RefreshName(uid_id,nickName));
				//更新聊天界面
				for (int i = 0; i < AppManager.getAppManager().getActivityStack().size(); i++) {
					if (AppManager.getAppManager().getActivityStack().get(i) instanceof FriendChattingActivity) {
						FriendChattingActivity activity = (FriendChattingActivity) AppManager.getAppManager().getActivityStack().get(i);
						activity.updateNickName(uid_id,nickName);
						//更新列表界面
					}else if(AppManager.getAppManager().getActivityStack().get(i) instanceof SecretReceiveListActivity){
						SecretReceiveListActivity activity = (SecretReceiveListActivity) AppManager.getAppManager().getActivityStack().get(i);
						activity.updateListNickName(uid_id,nickName);
					}
				}
				//更新私密提示框
				ArrayList<AlarmDto> dataList = MyApplication.getInstance(this.context).getIMClientManager().getSecretAlarmsProvider().getAlarmsData().getDataList();
				// Every secret alarm whose dataId is this uid gets the new title in memory and is
				// written back to its history table.
				for (AlarmDto alarmDto:dataList) {
					if(alarmDto.getDataId().equals(uid_id)){
						alarmDto.setTitle(nickName);
						SecretAlarmsHistoryTable.getInstance(this.context).updateHistory(alarmDto);
					}
				}
			}else if(typeu == 69){
				// Sends a type 67 receipt addressed to the local user's own uid with an empty
				// message id.
				SecretMessageHelper.sendReadMessage(this.context, MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo().getUser_uid(), "已送达", "",67 );
			} else if (typeu == 70) { //删除好友
				// The payload carries the removed friend's uid under the key friendUid.
				JSONObject object = JSONObject.parseObject(dataContentFromServer);
				String friendId =object.getString("friendUid");
				// Type 4 is the same alarm kind whose flag count the recall branches reset; its
				// alarm is removed before the roster entry.
				int indexId = MyApplication.getInstance(this.context).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, friendId);
				//删除好友，先删除对应的提醒
				MyApplication.getInstance(this.context).getIMClientManager().getAlarmsProvider().removeAlarm(this.context, indexId,true, true, true);
				Log.e(TAG,"onRecieveMessage: 位置----"+indexId+"-----"+dataContentFromServer+"-=-"+friendId);
				//删除内存中的好友关系
				FriendsListProvider friendsListProvider = MyApplication.getInstance(this.context).getIMClientManager().getFriendsListProvider();
				if(friendsListProvider != null) {
					// An index of -1 means the uid is not in the roster; that case is only logged,
					// and the FriendsID event is posted either way.
					int index = friendsListProvider.getIndex(friendId);
					if(index != -1) {
						friendsListProvider.remove(index);
					}else
						Log.w(TAG,"删除好友没有继续，原因是要删除的好友在列表的index=-1!");
				}
				EventBus.getDefault().post(new FriendsID(friendId));
			} else {
				Log.e(TAG, "【非法】来自" + userid + "的未定义typeu=" + typeu + "数据包，无法继续处理，请核实协议定义！！！");
			}
		} catch (Exception e) {
			// Logs the original undecrypted payload, then the exception itself at warning level.
			Log.e(TAG,"3--异常处理---[typeu="+typeu+"] read已读 IM通道收到来自对象"+userid+"解析后的数据dataContent="+srcDataContent +"，fingerPrintOfProtocal="+fingerPrintOfProtocal);
			Log.w(TAG, e);
		}
	}

	/**
	 * Lets code without a listener instance add an incoming message through the ChatDataHelper
	 * overload that takes a type and reId, appending the static addMessagesObserver, which stays
	 * null until setAddMessagesObserver is called on any instance.
	 */
	public static void addChatMessageData_incoming(Context context, RosterElementEntity friend, String sourceContent,
			long echoTime, boolean mute, boolean saveToDatabase, int type, String reId,
			String fingerPrintOfProtocal) {
		ChatDataHelper.addChatMessageData_incoming(context, friend, sourceContent, echoTime, mute, saveToDatabase, type,reId,
				fingerPrintOfProtocal, addMessagesObserver);
	}

	/**
	 * 处理服务端返回的错误信息：公钥交换、登录失效/被强制下线、版本更新提示.
	 */
	@Override
	public void onErrorResponse(int errorCode, String errorMsg) {
		// 306 posts an UpVersion event carrying errorMsg and then reaches the common log line.
		if (errorCode == 306) {
			EventBus.getDefault().post(new UpVersion(errorMsg));
			Log.e(TAG, "onErrorResponse: -------------"+errorMsg );
		} else {
			// For 302, errorMsg carries the server's public key: a local key pair is produced, the
			// server key is stored, and the client public key is sent as type 99.
			if(errorCode == 302){
				// 收到服务端公钥：生成本地密钥并把客户端公钥发给服务端
				RSAEncrypt.produceRSAKey();
				RSAEncrypt.setServerMessagePublicKey(errorMsg);
				SendDataHelper.sendMessageImpl(null, "0", RSAEncrypt.getClientPublicKey(), true, 99);
				// Returning here means 302 is the only code that skips the final log line.
				return;
			}
			// 303, 304 and 305 each pick their own message, show it as a toast and log out without
			// confirmation; other codes are only logged.
			if(errorCode == 303 || errorCode == 304 || errorCode == 305){
				String aleMessag ;
				if (errorCode == 303) {
					//303在其他手机登录
					aleMessag = context.getString(R.string.offline_hint);
				} else if (errorCode == 304) {
					aleMessag = context.getString(R.string.login_invalid);
				} else {
					//305手动强制登出
					aleMessag = context.getString(R.string.sys_out_hint);
				}
				Toast.makeText(context, aleMessag, Toast.LENGTH_SHORT).show();
				final String finalAleMessag = aleMessag;
				// The logout runs on the application context, and the observer below runs once it
				// has finished.
				LoginActivity.doLogoutNoConfirm(MyApplication.getInstance2(), false, new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						// Auto-login is switched off before the login screen opens, so the next
						// start does not sign in again.
						PreferencesToolkits.setAutoLogin(context, false);
						Context appContext = MyApplication.getInstance2();
						Intent intentLogin = IntentFactory.createOfflineLoginIntent(appContext,finalAleMessag);
						// The login screen is started from the application context, not an
						// Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intentLogin);
					}
				});
			}
		}
		Log.e(TAG, "收到了服务端返回的错误信息：errorCode=" + errorCode + ", errorMsg=" + errorMsg);
	}

	/**
	 * 处理对方"同意"实时语音聊天的指令.
	 * 
	 * @param fromUid 对方的uid
	 */
	private void processRealTimeVoiceInteractProtocal_forAccept(String fromUid) {
		if (fromUid == null)
			return;

		if (realTimeVoiceCallOutObserver != null)
			realTimeVoiceCallOutObserver.update(null, 1);
		else
			Log.d(TAG,
					"收到了来自" + fromUid + "的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
	}

	/**
	 * Shared by the typeu 19 packet and vvEventHandler case 1; passes 1 for accept, where the
	 * typeu 20 branch passes 0.
	 */
	private void processVideoChatRequest_forAccept(String fromUid) {
		if (fromUid == null)
			return;

		if (videoCallOutObserver != null)
			videoCallOutObserver.update(null, 1);
		else
			Log.d(TAG, "收到了来自" + fromUid + "的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
	}

	public Observer getViodeoChatRequestObserver() {
		return viodeoChatRequestObserver;
	}

	/**
	 * While null, incoming video requests fall back to a system notification.
	 */
	public void setViodeoChatRequestObserver(Observer viodeoChatRequestObserver) {
		this.viodeoChatRequestObserver = viodeoChatRequestObserver;
	}

	public Observer getRealTimeVoiceChatRequestForNotIntChatUIObserver() {
		return realTimeVoiceChatRequestForNotIntChatUIObserver;
	}

	/**
	 * Second in line for real-time voice requests, used only when the in-chat observer is null.
	 */
	public void setRealTimeVoiceChatRequestForNotIntChatUIObserver(Observer realTimeVoiceChatRequestForNotIntChatUIObserver) {
		this.realTimeVoiceChatRequestForNotIntChatUIObserver = realTimeVoiceChatRequestForNotIntChatUIObserver;
	}

	public Observer getRealTimeVoiceChatRequestObserver() {
		return realTimeVoiceChatRequestObserver;
	}

	/**
	 * First in line for real-time voice requests; it receives the caller's uid string.
	 */
	public void setRealTimeVoiceChatRequestObserver(Observer realTimeVoiceChatRequestObserver) {
		this.realTimeVoiceChatRequestObserver = realTimeVoiceChatRequestObserver;
	}

	public Observer getAddMessagesObserver() {
		return addMessagesObserver;
	}

	/**
	 * Writes the static field, so the last call from any instance wins and the value outlives the
	 * instance that set it.
	 */
	public void setAddMessagesObserver(Observer addMessagesObserver) {
		ChatMessageEventListener.addMessagesObserver = addMessagesObserver;
	}

	public Observer getVideoCallOutObserver() {
		return videoCallOutObserver;
	}

	/**
	 * Receives 1 on accept and 0 on reject for a video call this user placed.
	 */
	public void setVideoCallOutObserver(Observer videoCallOutObserver) {
		this.videoCallOutObserver = videoCallOutObserver;
	}

	public Observer getVideoCallComeObserver() {
		return videoCallComeObserver;
	}

	/**
	 * Receives the caller's uid when a pending incoming video request is cancelled.
	 */
	public void setVideoCallComeObserver(Observer videoCallComeObserver) {
		this.videoCallComeObserver = videoCallComeObserver;
	}

	public Observer getRealTimeVoiceCallOutObserver() {
		return realTimeVoiceCallOutObserver;
	}

	/**
	 * Receives 1 on accept and 0 on reject for a real-time voice call this user placed.
	 */
	public void setRealTimeVoiceCallOutObserver(Observer realTimeVoiceCallOutObserver) {
		this.realTimeVoiceCallOutObserver = realTimeVoiceCallOutObserver;
	}

	public Observer getRealTimeVoiceCallComeObserver() {
		return realTimeVoiceCallComeObserver;
	}

	/**
	 * Receives the caller's uid when an incoming real-time voice request is cancelled.
	 */
	public void setRealTimeVoiceCallComeObserver(Observer realTimeVoiceCallComeObserver) {
		this.realTimeVoiceCallComeObserver = realTimeVoiceCallComeObserver;
	}

	/**
	 * Receives an Object[] of the gift ident and the GiftInPackageMeta after the gift metadata has
	 * loaded.
	 */
	public void setReceivedGiftObserverForGiftToolsUI(Observer receivedGiftObserverForGiftToolsUI) {
		this.receivedGiftObserverForGiftToolsUI = receivedGiftObserverForGiftToolsUI;
	}

	public Observer getReceivedGiftObserverForGiftToolsUI() {
		return receivedGiftObserverForGiftToolsUI;
	}

	public Observer getReceivedGiftObserverForCommonUI() {
		return receivedGiftObserverForCommonUI;
	}

	/**
	 * Gets the same Object[] as the gift-tools observer, after it, in the same callback.
	 */
	public void setReceivedGiftObserverForCommonUI(Observer receivedGiftObserverForCommonUI) {
		this.receivedGiftObserverForCommonUI = receivedGiftObserverForCommonUI;
	}
	/**
	 * Silent and vibrate modes both count as muted; callers pass the negated result to the
	 * message-adding helpers.
	 */
	public boolean isMuted(){
		// The application context is used, so the lookup does not depend on which screen the
		// stored context belongs to.
		AudioManager audioManager = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// 非正常响铃模式（静音或振动）都视为静音
		return ringerMode != AudioManager.RINGER_MODE_NORMAL;
	}


	/** 用handler把音视频事件切到主线程处理 */
	private Handler vvEventHandler = new Handler() {
		// Reads the account from the Bundle built in onReceiveEvent; a missing key yields 0, which
		// both cases treat as invalid.
		@Override
		public void handleMessage(Message msg) {
			long fromAccount = msg.getData().getLong("fromAccount", 0);
			// what carries the SDK event type: 1 is a video accept, 2 a real-time voice accept,
			// and any other value is ignored.
			switch (msg.what) {
				case 1:
					System.out.println("NTMD:2同意了！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！");
					Log.d(TAG, "《VV》《VEDEO》收到来自" + fromAccount + "的实时视频聊天\"同意\"指令。。。");
					if (fromAccount != 0) {
						// The numeric account becomes the uid string, e.g. 10086 becomes "10086",
						// before reaching the shared accept logic.
						String fromUid = String.valueOf(fromAccount);
						processVideoChatRequest_forAccept(fromUid);
					} else {
						Log.e(TAG, "《VV》《VEDEO》收到来自" + fromAccount + "的实时视频聊天\"同意\"指令，可是fromAccount=0！");
					}
					break;
				case 2:
					Log.d(TAG, "《VV》《VOICE》收到来自" + fromAccount + "的实时语音聊天\"同意\"指令。。。");
					if (fromAccount != 0) {
						String fromUid = String.valueOf(fromAccount);
						processRealTimeVoiceInteractProtocal_forAccept(fromUid);
					} else {
						Log.e(TAG, "《VV》《VOICE》收到来自" + fromAccount + "的实时语音聊天\"同意\"指令，可是fromAccount=0！");
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Packs the event type into what and the account and payload into a Bundle, then queues it so
	 * the work runs on the Looper of the thread that constructed this listener, not on the
	 * caller's thread.
	 */
	@Override
	public void onReceiveEvent(int eventType, long fromAccount, byte[] dataContent) {
		Message msg = new Message();
		msg.what = eventType;
		Bundle bundle = new Bundle();
		bundle.putLong("fromAccount", fromAccount);
		bundle.putByteArray("detail", dataContent);
		msg.setData(bundle);
		vvEventHandler.sendMessage(msg);
	}
}
