/*
 * Shows an outgoing video call while waiting for the friend to answer. initViews fills the name
 * and avatar from the friend UID in the intent, registers a P2P event listener, starts the
 * ringtone unless muted and sends the call request in the background. The friend's answer arrives
 * through videoCallOutObserver, set only between onResume and onPause. A refusal or acceptance
 * closes the screen without an abort, and acceptance first starts the call through VVP2PProvider.
 * The end button and the 30-second timeout call finish(), which runs the shared _finish cleanup
 * and sends an abort; a failed request send closes without one.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.AppManager;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.DelayedHandler;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

import net.renvovan.rainbowav.sdk.iface.IReceiveEventListener;

/**
 * 本地发起视频通话对方同意前的通话请求界面将显示的Activity。
 *
 */
public class VideoCallOutActivity extends DataLoadableActivity
{
    private static final String TAG = VideoCallOutActivity.class.getSimpleName();
	
	/** 跟显示好友昵称相关的UI组件 */
	private TextView viewFriendNickName = null; 	 		// 显示好友昵称等
	/** 状态提示View  */
	private TextView viewHint = null;
	/** 结束View  */
	private View btnEnd = null;
	/** 头像显示对像  */
	private ImageView viewAvatar = null;
	/** 呼出提示音播放对像  */
	private MediaPlayer promtMp = null;

	/** 好友信息（需要初始化）*/
	private String friendUIDForInit = null;
	
	/** 对方对请求的响应将通过此观察者进行通知 */
	private Observer videoCallOutObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg)
		{
			// The argument is unboxed from an Integer, so null or another type throws. 0 takes the
			// refusal branch, 1 the acceptance branch, and any other value shows its number in a
			// toast.
			int response = (Integer)arg;
			
			if(response == 0)
			{
				// A chat message is sent only if a FriendChattingActivity is open with Initiater
				// set; clearing the flag first means the refusal, timeout and end-button paths
				// together send at most one such message per set flag.
				FriendChattingActivity friendChatParent = (FriendChattingActivity) AppManager.getAppManager().findActivity(FriendChattingActivity.class);
				if(friendChatParent!=null&&friendChatParent.Initiater) {
					friendChatParent.Initiater = false;
					friendChatParent.sendPlainVideoMessageImpl(String.valueOf(1), 77, null);
				}
				showHint($$(R.string.video_call_out_invite_refused), MyApplication.isMuted());
				WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.video_call_out_invite_refused), WidgetUtils.ToastType.INFO);
			}
			else if(response == 1)
			{
				Log.d("BBBBBBBB", "好友同意了你的视频请求！");
				// The friend UID is parsed as a long, so a non-numeric UID throws
				// NumberFormatException; the call is labelled with the nickname only, not the
				// remarks.
				VVP2PProvider.acceptRequest(VideoCallOutActivity.this, 2, Long.parseLong(friendUIDForInit),
                        MyApplication.getInstance(VideoCallOutActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit).getNickname());
			}
			else
			{
				// The response number fills argument 0 of the message pattern.
				WidgetUtils.showToast(VideoCallOutActivity.this, MessageFormat.format($$(R.string.video_call_out_respone_unkown), response));
			}

			// Every branch, unknown codes included, closes without an abort, since the friend has
			// already answered.
			finishNotSendReject();
		}
	};
	
	/** 等待对方响应请求的超时时长（30秒过后界面将自动关闭） */
	private DelayedHandler delayedHandler = new DelayedHandler(30*1000)
	{
		@Override
		protected void fireRun()
		{
			// Same once-only Initiater guard as the end button and the refusal branch. The timeout
			// closes and sends an abort, since the peer has not answered.
			FriendChattingActivity friendChatParent = (FriendChattingActivity) AppManager.getAppManager().findActivity(FriendChattingActivity.class);
			if(friendChatParent!=null&&friendChatParent.Initiater) {
				friendChatParent.Initiater = false;
				// This path passes 3, where the end button passes 2 and the refusal branch passes
				// 1.
				friendChatParent.sendPlainVideoMessageImpl(String.valueOf(3), 77, null);
			}
			// 超过指定的时长，将提示请求超时的信息给用户
			WidgetUtils.showToastLong(VideoCallOutActivity.this, $$(R.string.video_call_out_invite_time_out), WidgetUtils.ToastType.WARN);
			// 在UI更新后再执行finish方法
			finish();
		}
	};
	
	/** 用于视频请求事件的监听器 */
	private NewVVReceiveEventListener newVVReceiveEventListener = null;
	
	
	@Override
	protected void onResume()
	{
		// 当前界面处于就绪准备状态，订阅（监听）等待好友对自己的呼叫请求响应的事件
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallOutObserver(videoCallOutObserver);
		
		// setBack(false) resumes forwarding P2P events to the handler; the null check covers the
		// field's initial value.
		if(newVVReceiveEventListener != null)
			this.newVVReceiveEventListener.setBack(false);
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// 当前界面已不可见，取消订阅（监听）等待好友对自己的呼叫请求响应的事件
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallOutObserver(null);
		
		// While paused, onReceiveEvent drops incoming events instead of posting them, though the
		// listener stays registered.
		if(newVVReceiveEventListener != null)
			this.newVVReceiveEventListener.setBack(true);
		
		super.onPause();
	}

	/**
	 * 界面finish（关闭）时，不发送“放弃”呼叫通知给对方.
	 * <br>
	 * 说明：比如：对方同意呼叫或拒绝呼叫的场景，此时显然
	 * 无需本地这方再发一条“放弃”呼叫的指令给对方了。
	 * 
	 * @see #finish()
	 */
	public void finishNotSendReject()
	{
		// _finish(true) unregisters the listener and stops the timer and ringtone but sends no
		// abort; super.finish() bypasses this class's finish().
		_finish(true);
		super.finish();
	}
	
	@Override
	public void finish()
	{
		// finish前先发送个“放弃”消息给对方
		_finish(false);
		// Every call to finish() here, from the end button or the timeout, sends an abort.
		super.finish();
	}
	
	/**
	 * The P2P listener stays registered across pause and resume and is removed only here. Nulling
	 * delayedHandler makes a second call skip the stop.
	 */
	public void _finish(boolean isNotSendReject)
	{
		// 在界面关闭时，取消监听呼叫请求的响应事件
		VVP2PProvider.getInstance(VideoCallOutActivity.this).getP2PController().unRegistryRequestEventListener(this.newVVReceiveEventListener);

		//取消定时器
		if(this.delayedHandler != null)
		{
			this.delayedHandler.stop();
			this.delayedHandler = null;
		}

		//释放音频资源
		try
		{
			// MediaPlayer throws IllegalStateException in an invalid state, so the check and stop
			// are wrapped and only logged.
			if(promtMp != null&&promtMp.isPlaying())
				promtMp.stop();
		}catch(Exception e)
		{
			Log.w(TAG, e);
		}
		
		if(!isNotSendReject)
			// 放弃向对方发出的视频呼叫请求
			fireEndCall();
	}

	@Override
	protected void initDataFromIntent()
	{
		// The friend UID read here is looked up in the friends list by initViews, the observer,
		// sendRequest and fireEndCall.
		this.friendUIDForInit = IntentFactory.parseVideoCallOutIntent(getIntent());
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.video_call_out);	
		setTitle($$(R.string.video_call_out_inviting));
		
		this.viewFriendNickName = (TextView) this.findViewById(R.id.video_call_out_friendNickNameView);
		this.viewHint = (TextView) this.findViewById(R.id.video_call_out_hintView);
		this.btnEnd = this.findViewById(R.id.video_call_out_endBtn);
		this.viewAvatar = (ImageView) this.findViewById(R.id.voipcall_avatarView);

		// 显示对方头像
		ShowUserAvatar showUserAvatar = new ShowUserAvatar(VideoCallOutActivity.this, this.friendUIDForInit, this.viewAvatar, false, 120, 120)
		{
			@Override
			protected void avatarUpdate(Bitmap newAvatarBitmap)
			{
				if (newAvatarBitmap != null)
				{
					// 给Bitmap设置圆角显示
                    viewAvatar.setImageBitmap(ToolKits.getRoundedCornerBitmap(newAvatarBitmap, 10.0f));// 把圆角半径的调整为10
                }
			}
		};
		// Only the cached avatar is shown; a null bitmap leaves the ImageView unchanged, otherwise
		// the corners are rounded with radius 10.
		showUserAvatar.showCahedAvatar();		// 显示缓存的头像

		
		// 优先显示备注，没有备注时显示昵称
		this.viewFriendNickName.setText(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit).getRemarks()!= null
		?MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit).getRemarks()
		:MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit).getNickname());

		// The listener is created and registered before sendRequest, so P2P events following the
		// request have a receiver.
		this.newVVReceiveEventListener = new NewVVReceiveEventListener(this);
		// 注册P2P请求事件监听器
		VVP2PProvider.getInstance(VideoCallOutActivity.this).getP2PController().registryRequestEventListener(this.newVVReceiveEventListener);
		
		// 当前如果处于全局静音状态下，就不再播放提示音了
		if(!MyApplication.isMuted())
		{
			// 呼出提示音
			this.promtMp = PromtHelper.callingPromt(this);
		}
		// 发送视频呼叫请求
		sendRequest();
		
		// 本界面了在onCreate中加载过一次数据了就不用每次onResume中再默认加载数据了（onResume中再
		// 加载数据目的只是为了应对该窗口从后台切到前台时的刷新目的，当本窗口需要刷新数据的场景下调用
		// 一次refreshData()方法即可）
		this.setLoadDataOnCreate(false);	
	}

	/**
	 * 检查界面显示提示文本。
	 * 
	 * @param hint 提示文本内容
	 * @param autoEndPromt true表示会播放结束提示音（静音状态下不播放），否则不播放
	 */
	public void showHint(String hint, boolean autoEndPromt)
	{
		// 需要时播放结束提示音（静音状态下不播放）
		if(autoEndPromt)
		{
			if(!MyApplication.isMuted())
				PromtHelper.playendPromt(this);
		}
		
		this.viewHint.setText(hint);
	}
	
	/**
	 * 用于发起请求的实现方法。
	 * <br>
	 * 本方法内会创建一个异步任务，在任务中将发送视频呼叫请求的指令。
	 */
	private void sendRequest()
	{
        // A result of 0 means the request went out and the hint switches to waiting; any other
        // code shows the failure and closes without an abort, since no request was sent.
        new AsyncTask<Object, Integer, Integer>()
        {
			@Override
			protected Integer doInBackground(Object... params)
			{
				RosterElementEntity friendInfo = MyApplication.getInstance(VideoCallOutActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
				
		    	// Arguments are the friend's UID, then the local UID, in the same order as the
		    	// abort in fireEndCall.
		    	return MessageHelper.sendVideoAndVoiceRequest$Requestting_from$a(VideoCallOutActivity.this, friendInfo.getUser_uid(), 
						MyApplication.getInstance(VideoCallOutActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				if(code == 0)
					showHint($$(R.string.video_call_out_wait_respone), false);
				else
				{
					showHint($$(R.string.video_call_out_send_invite_failure), false);
					WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.video_call_out_send_invite_failure), WidgetUtils.ToastType.WARN);
					
					finishNotSendReject();
				}
			};
        }.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 用于放弃本次视频呼叫请求的实现方法。
	 * <br>
	 * 本方法内会创建一个异步任务，在任务中将发送中断呼叫的指令。
	 * 
	 */
	private void fireEndCall()
	{
        // Sends the abort off the UI thread; 0 updates the hint, any other code logs a warning and
        // shows a toast, with no retry.
        new AsyncTask<Object, Integer, Integer>()
        {
			@Override
			protected Integer doInBackground(Object... params)
			{
				RosterElementEntity friendInfo = MyApplication.getInstance(VideoCallOutActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

		    	return MessageHelper.sendVideoAndVoiceRequest$Abort_from$a(VideoCallOutActivity.this, friendInfo.getUser_uid(),
		    			MyApplication.getInstance(VideoCallOutActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				if(code == 0)
					showHint($$(R.string.video_call_out_cancle_invite), false);
				else
				{
					Log.w(VideoCallOutActivity.class.getSimpleName(), $$(R.string.video_call_out_send_cancle_failure));
					WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.video_call_out_send_cancle_failure), WidgetUtils.ToastType.WARN);
				}
			};
        }.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	@Override
	protected void initListeners()
	{
		this.btnEnd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Ending sends the chat message with 2 under the Initiater guard; finish() then
				// sends the abort.
				FriendChattingActivity friendChatParent = (FriendChattingActivity) AppManager.getAppManager().findActivity(FriendChattingActivity.class);
				if(friendChatParent!=null&&friendChatParent.Initiater) {
					friendChatParent.Initiater = false;
					friendChatParent.sendPlainVideoMessageImpl(String.valueOf(2), 77, null);
				}
				finish();
			}
		});
	}

	/**
	 * This screen has no server data: queryData returns null, refreshToView does nothing, and
	 * initViews turns off loading on create.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
		// 本界面什么都不需要做
		return null;
	}

	@Override
	protected void refreshToView(Object dwzObj)
	{
		// 本界面什么都不需要做
	}



	/** 视频请求事件监听器，仅在呼出界面时用到 */
	public static class NewVVReceiveEventListener implements IReceiveEventListener
	{
		/**
		 * Set by onPause and onResume; while true, onReceiveEvent discards events.
		 */
		private boolean isBack = false;
		private Activity activity = null;
		private Handler handler = null;
		
		public NewVVReceiveEventListener(Activity activity)
		{
			this.activity = activity;
			// The no-argument Handler binds to the Looper of the thread that constructs it, the UI
			// thread here, since initViews creates this listener.
			this.handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					msg.getData().getLong("fromAccount", 0L);
					// msg.what carries wParam. 20 is logged as a P2P connection success and -2 as
					// a failure; every other code is ignored.
					switch (msg.what)
					{
						case 20:
							Log.d(TAG,"DEBUG: 与对方p2p连接成功!");
							break;
						case -2:
							Log.d(TAG,"DEBUG: 与对方p2p连接失败!");
							break;
						default:
							break;
					}

				}
			};
		}

		public void setBack(boolean isBack)
		{
			this.isBack = isBack;
		}

		@Override
		public void onReceiveEvent(int wParam, long fromAccount,byte[] lParam) {
			// Each event is copied into a Message, with wParam as what and fromAccount plus the
			// raw bytes in a Bundle, then posted. Handling thus moves from the thread the SDK
			// calls on to the handler's thread.
			if(!isBack){
				Message msg = new Message();
				msg.what = wParam;
				Bundle data = new Bundle();
				data.putLong("fromAccount",fromAccount );
				data.putByteArray("detail",lParam);
				msg.setData(data);
				this.handler.sendMessage(msg);
			}
		}
	}
}
