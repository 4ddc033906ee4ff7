/*
 * Shows an incoming video call from a friend and lets the user accept or reject it. The friend UID
 * read in initDataFromIntent drives the name, the avatar, the accept handler and fireReject.
 * initViews also starts the ringtone unless muted and requests camera and microphone permissions.
 * The caller's cancel, delivered through videoCallComeObserver only between onResume and onPause,
 * and the 30-second DelayedHandler both close via finishNotSendReject, while plain finish() also
 * sends a reject. Both close paths run _finish first, which stops the timer and the ringtone.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * 有好友呼叫的界面将显示的Activity。
 *
 */
public class VideoCallComeActivity extends DataLoadableActivity
{
	private static final String TAG = VideoCallComeActivity.class.getSimpleName();
	
	/** 跟显示好友昵称相关的UI组件 */
	private TextView viewFriendNickName = null; 	 		// 显示好友昵称等
	/** 状态提示View  */
	private TextView viewHint = null;
	/** 接受View  */
	private View btnAccept = null;
	/** 拒绝View  */
	private View btnReject = null;
	/** 头像显示对像  */
	private ImageView viewAvatar = null;

	/** 呼入提示音播放对像  */
	private MediaPlayer promtMp = null;

	/** 好友信息（需要初始化）*/
	private String friendUIDForInit = null;
	
	/** 对方取消请求的将通过此观察者进行通知 */
	private Observer videoCallComeObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg)
		{
			// The caller withdrew the request, so the hint changes without an end tone and the
			// screen closes without sending a reject back.
			showHint($$(R.string.video_call_come_cancle_ask), false);
			
			finishNotSendReject();
		}	
	};
	
	/** 等待请求超时（30秒过后界面将自动关闭） */
	private DelayedHandler delayedHandler = new DelayedHandler(30*1000)
	{
		@Override
		protected void fireRun()
		{
			// Fires 30*1000 ms = 30 seconds after the handler starts; the toast is shown first,
			// then the screen closes without a reject message.
			WidgetUtils.showToastLong(VideoCallComeActivity.this, $$(R.string.video_call_come_ask_time_out), WidgetUtils.ToastType.WARN);

			// 在UI更新后再执行finish方法
			finishNotSendReject();
		}
	}; 
	
	@Override
	protected void onResume()
	{
		// The observer slot is filled here and cleared in onPause, so this screen reacts to the
		// caller's cancel only while in the foreground; the timer still closes it otherwise.
		super.onResume();
		
		// 当前界面处于就绪准备状态，订阅（监听）对方取消呼叫请求的事件
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallComeObserver(videoCallComeObserver);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// 当前界面已不可见，取消订阅（监听）对方取消呼叫请求的事件
		MyApplication.getInstance(this).getIMClientManager().getTransDataListener().setVideoCallComeObserver(null);
	}
	
	/**
	 * 界面finish（关闭）时，不发送“拒绝”呼叫通知给对方.
	 * <br>
	 * 说明：比如：对方主动撤消（呼叫请求），此时显然
	 * 无需本地这方再发一条“拒绝”呼叫的指令给对方了。
	 * 
	 * @see #finish()
	 */
	public void finishNotSendReject()
	{
		// _finish(true) stops the timer and ringtone but skips fireReject; super.finish() bypasses
		// this class's own finish(), which would send a reject.
		_finish(true);
		super.finish();
	}
	
	@Override
	public void finish()
	{
		// finish前先发送个“拒绝”消息给对方
		_finish(false);
		// Every call to finish() on this screen, such as the one from the reject button, sends a
		// reject to the caller.
		super.finish();
	}
	
	/**
	 * Shared cleanup for both close paths. Nulling delayedHandler makes a second call skip the
	 * stop; the ringtone stop is wrapped because MediaPlayer throws IllegalStateException when
	 * called in an invalid state.
	 */
	public void _finish(boolean isNotSendReject)
	{
		// 取消定时器
		if(this.delayedHandler != null)
		{
			this.delayedHandler.stop();
			this.delayedHandler = null;
		}
		
		//释放音频资源
		try
		{
			if(promtMp != null&&promtMp.isPlaying())
				promtMp.stop();
		}catch(Exception e)
		{
			Log.w(TAG, e);
		}

		if(!isNotSendReject)
			// 拒绝对方的呼叫
			fireReject();
	}

	@Override
	protected void initDataFromIntent()
	{
		// The friend UID read here is looked up in the friends list by initViews, fireReject and
		// the accept handler.
		this.friendUIDForInit = IntentFactory.parseVideoCallComeIntent(getIntent());
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.video_call_come);
		setTitle($$(R.string.video_call_come_asking));

		this.viewFriendNickName = (TextView) this.findViewById(R.id.video_call_come_friendNickNameView);
		this.viewHint = (TextView) this.findViewById(R.id.video_call_come_hintView);
		this.btnAccept = this.findViewById(R.id.video_call_come_acceptBtn);
		this.btnReject = this.findViewById(R.id.video_call_come_rejectBtn);
		this.viewAvatar = (ImageView) this.findViewById(R.id.voipcall_avatarView);
		
		// 显示对方头像
		ShowUserAvatar showUserAvatar = new ShowUserAvatar(VideoCallComeActivity.this, this.friendUIDForInit, this.viewAvatar, false, 120, 120)
		{
			@Override
			protected void avatarUpdate(Bitmap newAvatarBitmap)
			{
				// A null bitmap leaves the ImageView as it was; otherwise the avatar is drawn with
				// a 10-pixel corner radius.
				if (newAvatarBitmap != null)
				{
					// 给Bitmap设置圆角显示
                    viewAvatar.setImageBitmap(ToolKits.getRoundedCornerBitmap(newAvatarBitmap, 10.0f));// 把圆角半径的调整为10
                }
			}
		};
		showUserAvatar.showCahedAvatar();		// 显示缓存的头像

		// 优先显示备注，没有备注时显示昵称
		this.viewFriendNickName.setText(MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit).getRemarks()!= null
				?MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit).getRemarks()
				:MyApplication.getInstance(this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(this.friendUIDForInit).getNickname());
		this.showHint($$(R.string.video_call_come_invite_to), false);
		
		
		// 当前如果处于全局静音状态下，就不再播放提示音了
		if(!MyApplication.isMuted())
		{
			// 呼入提示音
			this.promtMp = PromtHelper.callingPromt(this);
		}

		// 本界面了在onCreate中加载过一次数据了就不用每次onResume中再默认加载数据了（onResume中再
		// 加载数据目的只是为了应对该窗口从后台切到前台时的刷新目的，当本窗口需要刷新数据的场景下调用
		// 一次refreshData()方法即可）
		this.setLoadDataOnCreate(false);
	
		// 权限检查：CAMERA、RECORD_AUDIO
		this.permissionCheck();
	}
	
	/**
	 * 检查界面显示提示文本。
	 * 
	 * @param hint 提示文本内容
	 * @param autoEndPromt true表示会播放结束提示音（静音状态下不播放），否则不播放
	 */
	public void showHint(String hint, boolean autoEndPromt)
	{
		// autoEndPromt only adds the end tone, and only when not muted; the hint text is set in
		// every case.
		if(autoEndPromt)
		{
			// 静音的情况下，不需要播放的
			if(!MyApplication.isMuted())
				PromtHelper.playendPromt(this);
		}
		
		this.viewHint.setText(hint);
	}
	
	/**
	 * 用于拒绝本次呼入请求的实现方法。
	 */
	private void fireReject()
	{
        // Sends the reject off the UI thread; onPostExecute runs on the UI thread and treats 0 as
        // success, any other code as a send failure.
        new AsyncTask<Object, Integer, Integer>()
        {
			@Override
			protected Integer doInBackground(Object... params)
			{
				RosterElementEntity friendInfo = MyApplication.getInstance(VideoCallComeActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);
				
		    	// Arguments are the friend's UID from the roster entry, then the local user's UID.
		    	return MessageHelper.sendVideoAndVoiceRequest$Reject_to$a(VideoCallComeActivity.this, friendInfo.getUser_uid(),
						MyApplication.getInstance(VideoCallComeActivity.this).getIMClientManager().getLocalUserInfo().getUser_uid());
			}

			@Override
			protected void onPostExecute(Integer code)
			{
				if(code == 0)
					showHint($$(R.string.video_call_come_refuse_invite), false);
				else
					showHint($$(R.string.video_call_come_send_refuse_failure), false);
			};
        }.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	@Override
	protected void initListeners()
	{
		this.btnAccept.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
		        new AsyncTask<Object, Integer, Integer>()
		        {
					@Override
					protected void onPreExecute()
					{
						// Runs on the UI thread before the background work, so the ringtone stops
						// before the call starts.
						try
						{
							if(promtMp != null&&promtMp.isPlaying())
								promtMp.stop();
						}catch(Exception e)
						{
							Log.w(TAG, e);
						}
					}
					
					@Override
					protected Integer doInBackground(Object... params)
					{
						RosterElementEntity friendInfo = MyApplication.getInstance(VideoCallComeActivity.this).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUIDForInit);

						// The friend's vv_id is parsed as an int, so a non-numeric value throws
						// NumberFormatException; the name shown uses the same
						// remarks-before-nickname rule as the name view.
						VVP2PProvider.startAVChat(VideoCallComeActivity.this, 2
								,Integer.parseInt(friendInfo.getVv_id()),friendInfo.getRemarks()!= null?friendInfo.getRemarks():friendInfo.getNickname());
						// The result is always 0, so onPostExecute always shows the received hint.
						return 0;
					}

					@Override
					protected void onPostExecute(Integer code)
					{
						if(code == 0)
							showHint($$(R.string.video_call_come_received), false);
						else
							showHint($$(R.string.video_call_come_receive_failure), false);
						
						// Accepting must not also send a reject, hence finishNotSendReject instead
						// of finish().
						finishNotSendReject();
					};
		        }.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});

		// 如果拒绝视频通话的按钮被点击
		this.btnReject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A chat message with these values is sent only if a FriendChattingActivity is
				// open with Initiater set; clearing the flag first means one set flag yields at
				// most one message. finish() then sends the reject.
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
	 * The grant observer does nothing; on denial the refused permissions are reported and
	 * btnReject is clicked, so a denial takes the same route as a user reject.
	 */
	private void permissionCheck(){
		// 权限检查并请求：CAMERA、RECORD_AUDIO
		Observer fayleroOb = new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				List<String> failList = (List<String>)arg;
				// The whole list fills argument 0 of the pattern and prints as its toString, e.g.
				// [CAMERA, RECORD_AUDIO].
				String failInfo = MessageFormat.format(
						getResources().getString(R.string.rb_permission_fail_to_cancel)
						, failList);
				Log.w(TAG, "[动态权限onDenied]" + failInfo);
				WidgetUtils.showToastLong(VideoCallComeActivity.this, failInfo, WidgetUtils.ToastType.WARN);

				// 放弃操作并退出当前界面
				btnReject.performClick();		// mock代表点击按钮
			}
		};
		PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(VideoCallComeActivity.this
				, new Observer()
				{
					@Override
					public void update(Observable o, Object arg)
					{
						// 不需要进行操作
					}
				}
				, fayleroOb);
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
}
