/*
 * Runs a one-to-one real-time voice call with a friend and its on-screen controls. `start` either
 * answers an incoming call or places an outgoing one through the P2P controller. On success it
 * shows the call bar, starts the timer and registers this object as both the call-event listener
 * and the login listener. SDK events reach `onReceiveEvent` and are handed to `handler`, which
 * ends the call when the peer hangs up. Ending goes through `stop` (confirmation dialog), then
 * `stopNoConfirm`, then `stopImpl`, which undoes what `start` set up. A floating button can also
 * be dragged within the screen bounds.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.selsatec.android.AppManager;
import com.selsatec.android.widget.TimerViewWrapper;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.vc.core.P2PController;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;

import java.text.MessageFormat;

import net.renvovan.rainbowav.sdk.AccountManager;
import net.renvovan.rainbowav.sdk.iface.ILoginEventListener;
import net.renvovan.rainbowav.sdk.iface.IReceiveEventListener;
import net.renvovan.rainbowav.sdk.util.NetworkUtil;

/**
 * 好友实时语音通话的控制器：负责通话的发起/接听、挂断以及通话界面的交互。
 * 
 * @see VoiceAloneProvider
 */
public class RealTimeVoiceWrapper extends VoiceAloneProvider implements IReceiveEventListener,  IRealTimeVoiceWrapper
{
	private static final String TAG = "RealTimeVoiceWrapper";

	/** 本地使用变量：当前音频通话的对方用户的uid */
	private long toAccount;

	/** p2p或p2t类型标识 */
	private int chatType = 1;

	/** 本地使用变量：当前UI上正在通话时间的显示textView */
	private TextView viewTimer = null;
	/** 本地使用变量：当前UI上语音聊天操作的显示布局 */
	private ViewGroup layoutOfRealTimeVoiceOpr = null;
	/** 本地使用变量：当前UI上结束语音聊天的btn点击事件 */
	private LinearLayout btnEndRealTimeVoice = null;

	/** 音频通话时间显示控制器 */
	private TimerViewWrapper timerViewWrapper = null;

	/**
	 * Static, so every instance and the static `isTalkingImpl` see the same value. It is set only
	 * after a successful action in `start` and cleared in `stopImpl`, and it gates `stop` and
	 * `stopNoConfirm`, so both do nothing while no call is running.
	 */
	private static boolean talking = false;

	/**
	 * Records whether the current `start` answered an incoming call (true) or placed an outgoing
	 * one (false).
	 */
	private boolean mReceive;

	/** RainbowAV原生服务器登陆事件回调对象 */
	private LoginEventImpl loginEventImpl = null;

	/**
	 * Repositioned by `movingEventListener` while the user drags it.
	 */
	private CardView btn_Floating;//悬浮窗按钮

	private LinearLayout tel_ctrl,speakerOff,speakerSwitch,chatting_list_view_realtime_voice_opr_sublayout;
	private RelativeLayout btn_show;
	private ImageView speakerSwitchImg,speakerSwitchOff,btn_ck,target_avatarView;
	private ImageView iv_call;
	private TextView time_chat;//已通话的时间

	/**
	 * Read once in `initViews`, so they keep the values from construction; they bound the drag
	 * clamping in `movingEventListener`.
	 */
	private int screenWidth,screenHeight;//屏幕宽高

	private boolean isShow = true;//界面是否显示

	/**
	 * The activity must already show a layout containing every id looked up in `initViews`,
	 * because the views are fetched once here and reused for the object's life.
	 */
	public RealTimeVoiceWrapper(Activity parentActivity)
	{
		super(parentActivity);
		loginEventImpl = new LoginEventImpl();

		initViews();
		initListeners();
	}

	/**
	 * Returns the text last written by `timerChanged`, i.e. the formatted elapsed call time.
	 */
	public String getTimes() {
		return viewTimer.getText().toString();
	}

	private void initViews()
	{
		viewTimer = (TextView)this.parentActivity
				.findViewById(R.id.chatting_list_view_realtime_voice_timerView);
		layoutOfRealTimeVoiceOpr = (ViewGroup)this.parentActivity
				.findViewById(R.id.chatting_list_view_realtime_voice_opr_sublayout);
		btnEndRealTimeVoice = (LinearLayout) this.parentActivity
				.findViewById(R.id.chatting_list_view_realtime_voice_endBtn);

		btn_ck = (ImageView) this.parentActivity.findViewById(R.id.btn_ck);
		btn_show = this.parentActivity.findViewById(R.id.btn_show);
		tel_ctrl = this.parentActivity.findViewById(R.id.tel_ctrl);


		speakerSwitchOff = this.parentActivity.findViewById(R.id.speakerSwitchOff);
		speakerSwitchImg = this.parentActivity.findViewById(R.id.speakerSwitchImg);

		speakerSwitch = this.parentActivity.findViewById(R.id.speakerSwitch);
		speakerOff = this.parentActivity.findViewById(R.id.speakerOff);

		// Uses the same id as `layoutOfRealTimeVoiceOpr`, so both fields hold the same view; this
		// one is typed as `LinearLayout` so the expand and collapse handlers can toggle its focus
		// and click state.
		chatting_list_view_realtime_voice_opr_sublayout = (LinearLayout) this.parentActivity
				.findViewById(R.id.chatting_list_view_realtime_voice_opr_sublayout);
		btn_Floating = (CardView) this.parentActivity
				.findViewById(R.id.btn_Floating);
		time_chat = (TextView)this.parentActivity
				.findViewById(R.id.time_chat);
		iv_call = (ImageView)this.parentActivity
				.findViewById(R.id.iv_call);
		target_avatarView = (ImageView)this.parentActivity
				.findViewById(R.id.chatting_real_time_voice_request_come_dialog_target_avatarView);

		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		btn_Floating.setOnTouchListener(movingEventListener);

		// Each tick pushes the new time string to both the call-bar timer and `time_chat`, so the
		// two displays always match.
		timerViewWrapper = new TimerViewWrapper(this.parentActivity)
		{
			@Override
			protected void timerChanged(String newTimeStr)
			{
				viewTimer.setText(newTimeStr);
				time_chat.setText(newTimeStr);
			}
		};
	}

	private void initListeners() {
		speakerSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch follows the inherited `isOpen` state, and the icon is changed
				// alongside so it reflects the new microphone state.
				if (isOpen) {
					Log.e("关闭麦克风","已经关闭麦克风");
					audioOff();
					speakerSwitchImg.setImageResource(R.mipmap.btn_t_muted);
				} else {
					Log.e("开启麦克风","已经开启麦克风");
					speakerSwitchImg.setImageResource(R.mipmap.btn_t_mute);
					audioOpen();
				}

			}
		});
		speakerOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as above: the inherited `isCall` flag decides whether to switch to
				// headset or call output, and the icon follows.
				if (isCall) {
					speakerSwitchOff.setImageResource(R.mipmap.btn_t_speaker);
					audioHeadset();
				} else {
					speakerSwitchOff.setImageResource(R.mipmap.btn_t_speakered);
					audioCall();
				}

			}
		});

		btnEndRealTimeVoice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Goes through `stop`, so the user must confirm, and `true` also sends the close
				// action to the peer.
				stop(true);
			}
		});
		iv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expands the control panel. While it is expanded the sublayout is made focusable
				// and clickable so it takes touches; `btn_ck` reverses all of this.
				btn_ck.setVisibility(View.VISIBLE);
				btn_show.setVisibility(View.GONE);
				tel_ctrl.setVisibility(View.VISIBLE);

				chatting_list_view_realtime_voice_opr_sublayout.setFocusable(true);
				chatting_list_view_realtime_voice_opr_sublayout.setClickable(true);
			}
		});
		btn_ck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_show.setVisibility(View.VISIBLE);
				tel_ctrl.setVisibility(View.GONE);

				chatting_list_view_realtime_voice_opr_sublayout.setFocusable(false);
				chatting_list_view_realtime_voice_opr_sublayout.setClickable(false);
			}
		});
	}

	@Override
	public void start(boolean receive, final String userId, int type)
	{
		RosterElementEntity rosterElementEntity = MyApplication.getInstance(parentActivity).getIMClientManager()
				.getFriendsListProvider().getFriendInfoByUid(userId);
		Log.e(TAG,"好友头像: "+rosterElementEntity.getUserAvatarFileName());
		mReceive = receive;
		// `userId` must be a decimal number in int range, otherwise `NumberFormatException` is
		// thrown before any call setup happens.
		toAccount = Integer.parseInt(userId);
		int errorCode;
		init();
		if (mReceive){
			// Answering side: audio starts at once because the call is already established; a
			// failed `audioStart` only shows a toast.
			errorCode = VVP2PProvider.getInstance(parentActivity).getP2PController().receiveAction(AccountManager.myAccount, toAccount, NetworkUtil.getApn(parentActivity), chatType, 0); //receive action
			if (!audioStart()){//DEBUG
				Toast.makeText(parentActivity, "audioStart fail!", Toast.LENGTH_LONG).show();
			}
		}else {
			// Calling side: the controller flags are set to true here, and the handler's
			// accepted-call case (8) sets them back to false once the peer picks up.
			errorCode = VVP2PProvider.getInstance(parentActivity).getP2PController().requestAction(AccountManager.myAccount, toAccount, NetworkUtil.getApn(parentActivity), chatType);
			myController.mMicphone = true;
			myController.mSound = true;
		}

		// A non-zero code means the action failed. Resources are released, the bar is hidden on
		// the UI thread and a toast is shown. The method returns before `talking` is set or any
		// listener is registered, so later `stop` calls stay no-ops.
		if (errorCode != 0)
		{
			Log.e(TAG, "Request or receive fail,errorCode=" + errorCode);
			Log.e(TAG, "action fail, chatType=" + chatType);
			release();
			// 提示连接失败，并收起（接听时已显示的）通话操作栏
			parentActivity.runOnUiThread(new Runnable() {
				public void run() {
					layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);
					WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.connection_failed), WidgetUtils.ToastType.WARN);
				}
			});
			return;
		}

		talking = true;

		layoutOfRealTimeVoiceOpr.setVisibility(View.VISIBLE);

		timerViewWrapper.start();


		// These two registrations are undone in `stopImpl`.
		P2PController.getInstance().setLoginEventListener(loginEventImpl);
		//启动监听函数，存在线程引用，建议activity退出或者不用时，主动去除注册，或者在下次注册时先去除前次注册
		VVP2PProvider.getInstance(parentActivity).getP2PController().registryRequestEventListener(this);
	}

	@Override
	public void stop(final boolean needSendCloseAction )
	{
		// With no call running, nothing is shown. "Yes" goes to `stopNoConfirm`; "No" only
		// dismisses the dialog.
		if (isTalking())
		{
			new AlertDialog.Builder(this.parentActivity)
					.setTitle(this.parentActivity.getString(R.string.general_prompt))
					.setMessage(this.parentActivity.getString(R.string.real_time_chat_end_chatting))
					.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							stopNoConfirm(needSendCloseAction);
						}
					})
					.setNegativeButton(this.parentActivity.getString(R.string.general_no), null).show();
		}
	}

	@Override
	public void stopNoConfirm(boolean needSendCloseAction)
	{
		// The re-check matters when the dialog is confirmed after the peer has already hung up:
		// the handler's hang-up case has cleared `talking`, so this does nothing.
		if (isTalking())
		{
			stopImpl(needSendCloseAction);
		}
	}

	/**
	 * 停止聊天。
	 * 
	 * @param needSendCloseAction true表示同时向对方发送结束通话的指令
	 */
	private void stopImpl(boolean needSendCloseAction)
	{
		// `Initiater` is cleared before sending, so the message with `"0time"` plus the elapsed
		// time goes out once per call.
		FriendChattingActivity fragment = (FriendChattingActivity)AppManager.getAppManager().findActivity(FriendChattingActivity.class);
		if (fragment.Initiater) {
			fragment.Initiater = false;
			fragment.sendPlainVoiceMessageImpl("0time" + fragment.getRealTimes(), 68, null);
		}

		Log.d(TAG, "RealTimeVoiceWrapper.stop begin");

		layoutOfRealTimeVoiceOpr.setVisibility(View.GONE);

		P2PController.getInstance().setLoginEventListener(null);

		// The hang-up handler passes false here, because the peer has already ended the call.
		if(needSendCloseAction)
			VVP2PProvider.getInstance(parentActivity).getP2PController().closeAction(AccountManager.myAccount, toAccount, 1);

		//反注册监听
		if (VVP2PProvider.getInstance(parentActivity).getP2PController() != null)
			VVP2PProvider.getInstance(parentActivity).getP2PController().unRegistryRequestEventListener(this);

		// Release comes first, then the flag is cleared and the timer stopped, which leaves the
		// displayed time at its final value.
		this.release();
		talking = false;
		
		timerViewWrapper.stop();

		Log.d(TAG, "RealTimeVoiceWrapper.stop end");
	}

	@Override
	public boolean isTalking()
	{
		return isTalkingImpl();
	}

	public static  boolean isTalkingImpl() {
		return talking;
	}

	@Override
	public ViewGroup getLayoutOfRealTimeVoiceOpr() {
		return layoutOfRealTimeVoiceOpr;
	}

	/**
	 * 原生SDK音视频通话事件回调，转交给handler在主线程中处理。
	 */
	@Override
	public void onReceiveEvent(int eventType, long acount, byte data[])
	{//Call Back from action
		// Called from the SDK. The event type travels as `what`, and the account and payload
		// travel in the bundle under keys that `handleMessage` reads back.
		Message message = new Message();
		message.what = eventType;
		Bundle bundle = new Bundle();
		bundle.putLong("fromAccount", acount);
		bundle.putByteArray("detail", data);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * 音视频通话事件的处理Handler。
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "handler.handleMessage|current thread=" + Thread.currentThread());
			// Falls back to 0 when the bundle carries no account.
			long acount = msg.getData().getLong("fromAccount", 0);
			int eventType = msg.what;
			switch (eventType)
			{
				case 8://接通通话的回调通知
				{
					// Caller side: the peer accepted, so local audio starts now.
					audioStart();
					myController.mMicphone = false;
					myController.mSound = false;
					Log.d(TAG, "DEBUG：" + acount + "接受了请求，语音通话中...");
					break;
				}
				case 29://已切换到语音通话
				{
					Log.d(TAG, acount + "已切换到语音通话！");
					break;
				}
				case 18://对方挂断通话
				{
					// The peer name shown is the remark when present, else the nickname plus a
					// space, else an empty string for an unknown uid. The call is then stopped
					// without confirmation and without sending a close action.
					RosterElementEntity friend = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider()
							.getFriendInfoByUid(String.valueOf(acount));
					WidgetUtils.showToast(parentActivity, MessageFormat.format(parentActivity.getString(R.string.real_time_chat_has_been_end)
							, (friend!=null?(friend.getRemarks()!=null?friend.getRemarks():(friend.getNickname()+" ")):"")), WidgetUtils.ToastType.INFO);
					stopImpl(false);
					break;
				}
				// The remaining cases only log; event types not listed are ignored.
				case -2://与对方p2p连接失败
				{
					Log.d(TAG, "DEBUG: 与对方p2p连接失败!");
					break;
				}
				case 20://打洞连接成功回调事件
				{
					Log.d(TAG, "Promt: P2P is ok, enjoy it.");
					break;
				}
			}
		}
	};

//登陆事件实现
	private class LoginEventImpl implements ILoginEventListener
	{
		@Override
		public void onLoginSucc(long acount, byte data[])//边通边登陆操作成功
		{
			Log.i(TAG, "【VV1_for_RealtimeVoice】上报服务器成功（后台登陆重试）.");
			// Stores the account reported by the background login so later actions use it.
			AccountManager.myAccount = acount;
			if (isTalkingImpl())
			{
				NetworkUtil.isNetSupport(parentActivity);
			}
		}

		@Override
		public void onLoginFail(long acount, byte data[])//边通边登陆操作失败
		{
			Log.e(TAG, "【VV1_for_RealtimeVoice】上报服务器失败（后台登陆重试）!");
		}
	}

	/**
	 * `lastX`/`lastY` hold the raw screen coordinates of the previous event, so each move shifts
	 * the view by the finger's travel since the last event, not since the press.
	 */
	private View.OnTouchListener movingEventListener =new View.OnTouchListener() {
		int lastX, lastY; // 记录移动的最后的位置
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event is consumed. Keeping `ACTION_DOWN` is what makes the view receive the
			// following move and up events.
			int ec = event.getAction();
			switch (ec) {
				case MotionEvent.ACTION_DOWN://   按下事件，对应手指第一次接触屏幕

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();

					break;
				case MotionEvent.ACTION_MOVE:   //移动事件

					// Example: a view at left 100 with the finger moving from rawX 300 to 350
					// gives dx 50 and a new left of 150.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;

					// Each edge is clamped while the size is kept. Example: width 200, screenWidth
					// 1080, computed right 1100 becomes right 1080 and left 880.
					if(left < 0) {
						left = 0;
						right = left + v.getWidth();
					}

					if(right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}

					if(top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}

					if(bottom > screenHeight) {
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}

					v.layout(left, top, right, bottom);

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					// Writing the position into margins keeps it through the parent's next layout
					// pass, which would otherwise put the view back where `v.layout` had moved it
					// from.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = v.getLeft();
					params.topMargin = v.getTop();
					params.setMargins(v.getLeft(), v.getTop(), 0, 0);
					v.setLayoutParams(params);
					break;
				case MotionEvent.ACTION_UP:
					// 移动距离
					int dis_x = Math.abs( (int) event.getRawX() - lastX);
					int dis_y = Math.abs( (int) event.getRawY() - lastY);
					break;
				default:

			}
			// 始终消费此事件
			return true;
		}
	};
}
