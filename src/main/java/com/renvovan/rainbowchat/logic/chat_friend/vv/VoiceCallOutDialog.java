package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.AppManager;
import com.selsatec.android.DelayedHandler;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.RealTimeVoiceMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * 拨打出去的实时语音聊天——已请求对方，等待响应的提示对话框。
 */
public class VoiceCallOutDialog extends Dialog{
	
	/**
	 * Log tag for the warnings written from _finish().
	 */
	private static final String TAG = VoiceCallOutDialog.class.getSimpleName();
	
	/** 没有人接听时的默认超时时长（默认为30秒）*/
	public static final int DEFAULT_CALLING_TIMEOUT = 30 * 1000;

	// -- 入参开始
	/** 父Activity */
	private Activity parentActivity = null;
	/** 被请求实时语音聊天的朋友uid */
	private String parentFriendUID = null;
	// -- 入参结束
	
	/** 界面控件：好友昵称 */
	private TextView viewNickName = null;
	/** 界面控件：结束本次语音通话按钮 */
	private View btnEnd = null;
	/** 界面控件：对方的头像图片框 */
	private ImageView viewAvatar = null;
	
	/** 拨打语音后等待响应时播放的提示音声乐 */
	private MediaPlayer promtMp = null;
	
	/**
	 * 观察者：好友是否同意了你的实时语音聊天请求观察者对象，当用户对应回调事件，此处会收到通知。
	 */
	private Observer realTimeVoiceCallOutObserver = new Observer() {
		// Expects data to be an Integer: 0 means refused, 1 means accepted, and any other value
		// closes the dialog through dismiss(), which also sends the abort signal.
		@Override
		public void update(Observable observable, Object data) {
			// 【Step_1 解析反馈（0：拒绝，1：接受）】
			int responseCode = (Integer)data;
			if(responseCode == 0) { // 0被拒绝
				// Toast提示并关闭自已
				showHint(parentActivity.getString(R.string.real_time_chat_request_be_refused));
				
				// Refusal runs the same subclass hook as the end button, so subclasses see one
				// hook for every way the call ends without being accepted.
				fireEndExtra();
				// 注意，此处也得是不发送结束指令给对方！否则会造成一方"不接受请求"后，另一方走到这里时，
				// 却再发送结束一次
				dismissNotSendReject();
			}
			else if(responseCode == 1) { // 1接受了哦
				// Toast提示并关闭自已
				showHint(parentActivity.getString(R.string.real_time_chat_request_be_agree));

				Log.d("BBBBBBBB", "好友同意了你的实时语音聊天请求！");
				// The accept hook runs before the dialog tears down its listeners and timeout, so
				// a subclass can still use them here.
				fireWhenFriendAccept();
				
				dismissNotSendReject();
			}
			else {
				// An unknown code is not an answer from the peer, so the abort signal is still
				// sent to the other side.
				WidgetUtils.showToast(parentActivity , MessageFormat.format("Obtained the feedback,but responseCode={0},unkown parameter!" , responseCode));
				// 关闭自已
				dismiss();
			}
		}
	};
	
	/**
	 * 超时检查"延迟执行线程"类.
	 * 
	 * @see {@link DelayedHandler}
	 */
	private DelayedHandler delayedHandler = new DelayedHandler(DEFAULT_CALLING_TIMEOUT) {
		// Runs once DEFAULT_CALLING_TIMEOUT (30 * 1000 = 30000 ms) passes with no response. It
		// needs a FriendChattingActivity in AppManager's stack, because the result is used without
		// a null check.
		@Override
		protected void fireRun() {
			// 把本次超时未接听的事件显示到聊天页面
			FriendChattingActivity fca = (FriendChattingActivity) AppManager.getAppManager().findActivity(FriendChattingActivity.class);
			// dismiss(), not dismissNotSendReject(), is used after a timeout, so the peer is told
			// the request ended.
			fca.sendPlainVoiceMessageImpl(String.valueOf(3), 66, null);
			
			WidgetUtils.showToastLong(parentActivity , parentActivity.getString(R.string.real_time_chat_request_timeout) , WidgetUtils.ToastType.WARN);
			
			// 关闭自已
			dismiss();
		}
	};
	
	/**
	 * 视频通话请求发送后实时事件监听器对象.
	 */
	private VideoCallOutActivity.NewVVReceiveEventListener newVVReceiveEventListener = null;
	
	/**
	 * 构造方法。
	 * 
	 * @param context
	 * @param themeResId
	 * @param friendUID
	 */
	public VoiceCallOutDialog(Activity context, int themeResId, String friendUID) {
		super(context, themeResId);
		
		this.parentActivity = context;
		this.parentFriendUID = friendUID;
	}
	
	/**
	 * 构造方法。
	 * 
	 * @param context
	 * @param chattingFriendUidWhoToCall
	 */
	public VoiceCallOutDialog(Activity context, String chattingFriendUidWhoToCall) {
		super(context, R.style.AppBaseFullTheme);
		
		this.parentActivity = context;
		this.parentFriendUID = chattingFriendUidWhoToCall;
	}
	
	/**
	 * 实时聊天请求对方时应该等待对方响应时应该做的事（此处实现的是“注册”一个监听器，
	 * 实质是注册一个观察者，这样就可以在有回包返回时自动触发观察者的update()回调）。
	 */
	protected void _onResume()
	{
		// 注册实时语音聊天请求的处理反馈事件监听，即好友是否接受你的实时语音聊天请求，都会在这里收到通知 
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener().setRealTimeVoiceCallOutObserver(realTimeVoiceCallOutObserver);
		
		// 更新后台模式
		if (newVVReceiveEventListener != null)
			newVVReceiveEventListener.setBack(false);
	}

	/**
	 * 实时聊天请求结束后销毁相关资源的处理（此事不注销监听器会造成内存泄漏）。
	 */
	protected void _onPause()
	{
		// 取消"注册"的监听器，否则会造成内存泄漏
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener().setRealTimeVoiceCallOutObserver(null);
		// 更新后台模式
		if (newVVReceiveEventListener != null)
			newVVReceiveEventListener.setBack(true);
	}

	/**
	 * Used when the peer has already answered. It skips sendEndCall so no second end signal goes
	 * back.
	 */
	public void dismissNotSendReject()
	{
		// The observer is cleared before teardown so a late reply cannot reach a dialog that is
		// closing.
		_onPause();
		_finish(true);
		
		super.dismiss();
	}
	
	/**
	 * Every dismissal not caused by a peer answer sends the abort signal. This includes the end
	 * button, the timeout, a failed send and the back key, since Dialog.cancel() calls dismiss().
	 */
	@Override
	public void dismiss()
	{
		_onPause();
		_finish(false);
		
		super.dismiss();
	}
	
	/**
	 * Can run more than once. The handler is set to null after stop(), so a later call skips it,
	 * but the listener is unregistered every time.
	 */
	public void _finish(boolean notSendReject)
	{
		VVP2PProvider.getInstance(parentActivity).getP2PController().unRegistryRequestEventListener(newVVReceiveEventListener);

		if(delayedHandler != null)
		{
			delayedHandler.stop();
			delayedHandler = null;
		}
		
		try
		{
			// MediaPlayer throws IllegalStateException in some states, so stopping is wrapped in
			// try and only logged.
			if (promtMp != null && promtMp.isPlaying())
			{
				if(promtMp.isPlaying())
					promtMp.stop();
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		
		if(!notSendReject)
			sendEndCall();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init() binds the views and sends the request before the observer is registered. The
		// observer callbacks use parentActivity and showHint.
		super.onCreate(savedInstanceState);
		
		init();
		
		// 开始监听实时聊天请求的应答事件
		_onResume();
	}
	
	private void init() {
		initViews();
		initListeners();
	}
	
	/**
	 * 初始化界面控件显示引用。
	 */
	private void initViews()
	{
		// 【Step_1】对本对话框布局
		this.setContentView(R.layout.chatting_real_time_voice_request_out_dialog);
		// Only a touch outside is blocked. The back key still cancels the dialog, which goes
		// through the overridden dismiss().
		this.setCanceledOnTouchOutside(false);

		// 绑定布局上的控件
		viewNickName = (TextView)findViewById(R.id.chatting_real_time_voice_request_out_dialog_nickNameView);
		// The end button in the layout must be a ViewGroup, or this cast throws.
		btnEnd = (ViewGroup)findViewById(R.id.chatting_real_time_voice_request_out_dialog_end_btn);
		viewAvatar = (ImageView)findViewById(R.id.chatting_real_time_voice_request_out_dialog_target_avatarView);
		
		// 为头像设置圆角图片
		new ShowUserAvatar(parentActivity, parentFriendUID, viewAvatar, false, 120, 120)
		{
			@Override
			protected void avatarUpdate(Bitmap avatarBitmap)
			{
				if(avatarBitmap != null)
					viewAvatar.setImageBitmap(ToolKits.getRoundedCornerBitmap(avatarBitmap, 10));
			}
		}.showCahedAvatar();
		
		// 尝试获取聊天对方的昵称
		RosterElementEntity friendInfo = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
		if(friendInfo != null)
		{
			// A non-null remark wins over the nickname, even an empty one.
			viewNickName.setText(friendInfo.getRemarks()!=null?friendInfo.getRemarks():friendInfo.getNickname());
		}
		
		// 监听发送请求结果
		newVVReceiveEventListener = new VideoCallOutActivity.NewVVReceiveEventListener(parentActivity);
		
		// Registered here and unregistered in _finish(), so every close path releases it.
		VVP2PProvider.getInstance(parentActivity).getP2PController().registryRequestEventListener(newVVReceiveEventListener);
		
		// 播放拨打时的提示音
		if(!MyApplication.isMuted())
			this.promtMp = PromtHelper.calling2Promt(parentActivity);
		
		
		// 初始化完后就可以向对方发送语音聊天会话请求信令了
		sendRequest();
	}
	
	/**
	 * 显示一个友好的提示，含声音（如果属于静音模式，则不播放）。
	 * 
	 * @param text 提示文本内容
	 */
	public void showHint(String text)
	{
		// 如果不属于静音模式就播放提示音乐
		if(!MyApplication.isMuted())
			PromtHelper.playendPromt(parentActivity);
		
		WidgetUtils.showToast(parentActivity , text , WidgetUtils.ToastType.INFO);
	}
	
	/**
	 * 向好友发送语音聊天会话请求信令（在异步线程中执行）。
	 */
	private void sendRequest()
	{
		// friendInfo and localUserInfo must exist, or doInBackground throws. Every call builds a
		// new cached thread pool.
		new AsyncTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				RosterElementEntity localUserInfo = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo();
				RosterElementEntity friendInfo = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(parentFriendUID);

		        return RealTimeVoiceMessageHelper.sendRealTimeVoiceRequest$Requestting_from$a(parentActivity, friendInfo.getUser_uid(), localUserInfo.getUser_uid(), false, -1);
			}

			@Override
			protected void onPostExecute(Integer code) {
				// Only 0 counts as sent. Any other code shows a hint and dismisses, and that
				// dismiss also sends the abort.
				if(code == 0)
					Log.d(TAG, "Request has been sent out,please wait...");
				else {
					showHint(parentActivity.getString(R.string.real_time_chat_request_send_faild));
					// 关闭自已
					dismiss();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 向好友发送取消本次语音通话请求的信令（在异步线程中执行，以免网络不好时界面卡住）。
	 */
	private void sendEndCall()
	{
		// Runs off the UI thread so a slow network doesn't block closing. The result is only
		// reported to the user and never retried.
		new AsyncTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				RosterElementEntity friendInfo = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
				RosterElementEntity localUserInfo = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo();
				
		        return RealTimeVoiceMessageHelper.sendVideoAndVoiceRequest$Abort_from$a(parentActivity, friendInfo.getUser_uid(), localUserInfo.getUser_uid());
			}

			@Override
			protected void onPostExecute(Integer code) {
				if(code == 0)
					showHint(parentActivity.getString(R.string.real_time_chat_request_canceled));
				else
				{
					Log.w(VideoCallOutActivity.class.getSimpleName(), "Canceled request is failed to send.");
					
					WidgetUtils.showToast(parentActivity , parentActivity.getString(R.string.real_time_chat_request_canceled_request_send_faild) , WidgetUtils.ToastType.WARN);
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * 初始化所有事件监听事件。
	 */
	protected void initListeners()
	{
		/**
		 * 点击“结束”按钮的监听器实现.
		 */
		btnEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 把结束事件在聊天风格中进行添加
				FriendChattingActivity fca = (FriendChattingActivity) AppManager.getAppManager().findActivity(FriendChattingActivity.class);
				// The chat page records the end before dismiss() sends the abort. This needs
				// FriendChattingActivity to be found, as in the timeout handler.
				fca.sendPlainVoiceMessageImpl("2", 66, null);
					
				fireEndExtra();
				
				dismiss();
			}
		});
	}
	
	/**
	 * 可供子类覆盖执行点击"结束拨打"按钮时的额外代码处理用。
	 */
	protected void fireEndExtra() {
		// to be override
	}


	/**
	 * 可供子类覆盖执行点击"收到好友接收后"时的额外代码处理用。 
	 */
	protected void fireWhenFriendAccept() {
		// to be override
	}

}
