/*
 * Groups the java.util.Observer implementations that react to IM events: friend online/offline
 * changes, incoming real-time voice and video call requests, a jump into the chat screen, and
 * received gifts. Each update casts its data argument to a fixed shape (a String array, a UID
 * String, or an Object array), so senders must pass exactly that shape. The call observers check
 * shared call state in VoiceCallComeDialog, RealTimeVoiceWrapper and VideoActivityNew before
 * acting. They look up the friend through MyApplication's friends list provider to get the name
 * they display and the vv id they dial.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.GiftsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoActivityNew;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallComeDialog;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer实现封装类。
 * 
 */
public class ObserverProvider
{
	/**
	 * 好友的在/离线状态改变Observer
	 * */
	public static class FriendLiveStatusChangeObs implements Observer
	{	
		/**
		 * Expects a String array of at least three items: uid, a "1" or "0" status flag, and a
		 * value forwarded as newStatus. For example, {"42","1","x"} calls fireOnline("42","x"),
		 * while any other flag is ignored.
		 */
		@Override
		public void update(Observable observable, Object data)
		{
			if (data == null)
				return;
			
			String[] change = (String[]) data;
			
			if ("1".equals(change[1]))
				this.fireOnline(change[0],change[2]);
			else if ("0".equals(change[1]))
				this.fireOffline(change[0],change[2]);
		}

		/**
		 * Empty hooks; subclasses override these to act on the change.
		 */
		protected void fireOnline( String friend_uid,String newStatus)
		{}

		protected void fireOffline(String friend_uid,String newStatus)
		{}
	}
	
	/**
	 * 专门用于通用的UI接收实时聊天请求的Observer实现类。
	 * 
	 * <p>
	 * 何为通用：是指它可以应用于任何Activity的生命周期中，而不需要特定的
	 * Activity实现。
	 * 
	 */
	public static class RealTimeVoiceChatRequestObserver implements Observer
	{
		private static final String TAG = RealTimeVoiceChatRequestObserver.class.getSimpleName();
		
		private Activity activity = null;
		private IRealTimeVoiceWrapper realTimeVoiceWrapper = null;
		private ViewGroup layoutOfRealTimeVoiceOpr = null;
		
		public RealTimeVoiceChatRequestObserver(Activity activity,ViewGroup layoutOfRealTimeVoiceOpr, IRealTimeVoiceWrapper realTimeVoiceWrapper)
		{
			this.activity = activity;
			this.layoutOfRealTimeVoiceOpr = layoutOfRealTimeVoiceOpr;
			this.realTimeVoiceWrapper = realTimeVoiceWrapper;
		}

		/**
		 * Checks run in a fixed order. A second incoming call while the ringing dialog is up only
		 * shows a toast, and an ongoing voice talk only shows an explanation dialog; either case
		 * returns before any new call dialog is opened.
		 */
		@Override
		public void update(Observable observable, Object data)
		{
			if(activity == null)
			{
				return;
			}

			//如果当前正有来电弹出框在显示 (双等待情况)
			if(VoiceCallComeDialog.isBeCalling())
			{
				WidgetUtils.showToast(activity,activity.getString(R.string.real_time_chat_be_request_from_notification_duplicate_be_calling), WidgetUtils.ToastType.WARN);
				return;
			}

			String uid = (String)data;
			RosterElementEntity friendInfo = MyApplication.getInstance(activity)
					.getIMClientManager().getFriendsListProvider().getFriendInfoByUid(uid);
			// The voice wrapper dials this vv id, not the uid passed in. It is null when the uid
			// is not in the friends list.
			final String A_UID = friendInfo != null ? friendInfo.getVv_id() : null;

			//如果当前正有实时语音对讲存在
			if(realTimeVoiceWrapper != null && realTimeVoiceWrapper.isTalking())
			{
				// The shown name is the friend's remark, or else the nickname followed by a space.
				// An unknown friend gives an empty string in the formatted message.
				new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(activity.getString(R.string.real_time_chat_request_at_real_time_voice_chating), friendInfo !=null?(friendInfo.getRemarks()!=null?friendInfo.getRemarks():friendInfo.getNickname()+" "):""))
						.setPositiveButton(activity.getString(R.string.general_got_it), null).show();
				return;
			}
			if (A_UID != null)
				System.out.println(">>>>Integer.parseInt(A_UID)="+Integer.parseInt(A_UID));

			// Offline or unknown callers are only logged, and no dialog is shown.
			if (friendInfo != null && friendInfo.isOnline()) {
				Log.i(TAG, "！接收到的视频请求用户的UID是：" + A_UID + ",user_id=" + friendInfo.getVv_id());
				new VoiceCallComeDialog(activity, A_UID) {
					@Override
					protected void fireRejectExtra() {
						super.fireRejectExtra();
					}

					@Override
					protected void fireAcceptPreExtra() {
						super.fireAcceptPreExtra();
						// The voice session starts before the accept step completes, and
						// fireAcceptExtra then reveals the talk controls. If sending the
						// acceptance fails, the session is stopped without confirmation and the
						// controls are hidden again.
						realTimeVoiceWrapper.start(false, A_UID, -1);
					}

					@Override
					protected void fireAcceptExtra() {
						super.fireAcceptExtra();
						layoutOfRealTimeVoiceOpr.setVisibility(View.VISIBLE);
					}

					@Override
					protected void fireAcceptAndSendMesageButErrorExtra() {
						super.fireAcceptAndSendMesageButErrorExtra();
						realTimeVoiceWrapper.stopNoConfirm(false);
						layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
					}
				}.show();
			} else {
				Log.w(TAG, "！接收到的实时语音聊天请求用户的UID是：" + A_UID + "，但他现在不在线，实时语音聊天取消！");
			}
		}
	}
	
	/**
	 * 专门用于从非聊天界面跳转到聊天界面进行实时聊天的Observer实现类。
	 * 
	 */
	public static class RealTimeVoiceChatRequestForNotIntChatUIObserver implements Observer
	{
		private Activity activity = null;
		
		public RealTimeVoiceChatRequestForNotIntChatUIObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			// Makes no busy checks. It just opens the chat screen for the UID, handing true and
			// the current time in milliseconds to IntentFactory.createChatIntent.
			String UID = (String) data;
			if(this.activity != null)
				this.activity.startActivity(IntentFactory.createChatIntent(this.activity, UID, true, System.currentTimeMillis()));
		}
	}

	/**
	 * 视频聊天请求Observer实现类。
	 * <p>
	 * 作用：收到视频呼叫后，若当前不在语音或视频聊天中，则打开视频来电界面。
	 */
	public static class ViodeoChatRequestObserver implements Observer
	{
		private static final String TAG = ViodeoChatRequestObserver.class.getSimpleName();

		private Activity activity = null;

		public ViodeoChatRequestObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			String UID = (String)data;
			RosterElementEntity friendInfo = MyApplication.getInstance(this.activity)
					.getIMClientManager().getFriendsListProvider().getFriendInfoByUid(UID);

			//如果当前正有语音对讲存在
			if(RealTimeVoiceWrapper.isTalkingImpl())
			{
				new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(this.activity.getString(R.string.video_chat_request_at_real_time_chating)
								, friendInfo !=null?(friendInfo.getRemarks()!=null?friendInfo.getRemarks():friendInfo.getNickname()+" "):""))
						.setPositiveButton(this.activity.getString(R.string.general_got_it), null).show();
				return;
			}
			else if(VideoActivityNew.isChatting())
			{
				new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(this.activity.getString(R.string.video_chat_request_at_video_chating)
								, friendInfo !=null?(friendInfo.getRemarks()!=null?friendInfo.getRemarks():friendInfo.getNickname()+" "):""))
						.setPositiveButton(this.activity.getString(R.string.general_got_it), null).show();
				return;
			}
			// Unlike voice requests, the online flag is not checked here. Only a caller missing
			// from the friends list is rejected.
			if (friendInfo == null)
			{
				Log.w(TAG, "！接收到的视频请求用户的UID是：" + UID + "，但不在好友列表中，视频请求忽略！");
				return;
			}
			Log.i(TAG, "！接收到的视频请求用户的UID是：" + UID + ",user_id=" + friendInfo.getUser_uid());
			// The incoming video screen receives the friend's vv id, while the log above prints
			// the user uid.
			this.activity.startActivity(IntentFactory.createVideoCallComeIntent(this.activity, friendInfo.getVv_id()));
		}
	}

	/**
	 * 用于收到礼物时即时提示的观察者（在任意地方收到礼物后，即弹出收到礼物的提示）
	 * */
	public static class ReceivedGiftObserverForCommonUI implements Observer
	{
		private Activity activity = null;

		public ReceivedGiftObserverForCommonUI(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, final Object data)
		{
			// Expects an Object array whose first item is the gift identifier String and whose
			// second is a GiftInPackageMeta.
			Object[] datas = (Object[])data;
			final String giftIdent = (String)datas[0];
			final GiftInPackageMeta giftInPackage = (GiftInPackageMeta)datas[1];

			//异步加载礼物包相关详细信息
			GiftsProvider.LoadGiftsMetaAsyncTask loadGiftsMetaAsyncTask = new GiftsProvider.LoadGiftsMetaAsyncTask(
					this.activity).setShowProgress(false);

			// Gift metadata is loaded asynchronously without a progress indicator, starting from
			// what getGiftsMeta(false) returns. The callback receives the loaded GiftsMeta.
			loadGiftsMetaAsyncTask.execute(GiftsProvider.getIntance().getGiftsMeta(false), new Observer()
			{
				@Override
				public void update(Observable loadGiftsMetaAsyncTask, Object data)
				{
					GiftsMeta giftsMeta = (GiftsMeta)data;

					//获取礼物信息描述实例
					Gift _gift = giftsMeta.getGift(giftIdent);
					// An identifier not found in the loaded metadata shows nothing. Otherwise the
					// toast fills the hint with the gift's name and price.
					if(_gift != null)
					{
						WidgetUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.chatting_gift_received_hint), _gift.getGift_name(), _gift.getPrice())
								, WidgetUtils.ToastType.OK);
					}
				}
			});
		}
	}


}
