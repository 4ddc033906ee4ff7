/*
 * Shows the full-screen prompt for an incoming voice call from one friend and turns the user's
 * choice into a reply. onCreate, run on the first show, builds the views and starts the ring
 * prompt. It also registers an observer with the transport listener so that a cancel from the
 * caller closes the dialog; show then requests camera and microphone permissions. Every close goes
 * through _finish, which stops the handler and ringtone and clears the static beCalling flag.
 * dismiss also sends a reject to the caller, while dismissNotSendReject, used on accept, does not.
 */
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

import com.selsatec.android.DelayedHandler;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.RealTimeVoiceMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * 有人通话过来时的提示框。
 */
public class VoiceCallComeDialog extends Dialog {

	private static final String TAG = VoiceCallComeDialog.class.getSimpleName();
	
	/**
	 * Static, so it is shared by all instances: set in onCreate, cleared in _finish and exposed
	 * through isBeCalling.
	 */
	private static boolean beCalling = false;
	
	private Activity parentActivity = null;
	
	private String parentFriendUID = null;
	
	private TextView viewNickName = null;
	private ViewGroup btnReject = null;
	private ViewGroup btnAccept = null;
	private ImageView viewAvatar = null;
	
	private MediaPlayer promtMp = null;
	
	/**
	 * Called when the caller withdraws the request; because it uses dismiss, a reject message is
	 * still sent back through fireReject.
	 */
	private Observer realTimeVoiceCallComeObserver = new Observer()
	{
		@Override
		public void update(Observable o, Object arg)
		{
			showHint(parentActivity.getString(R.string.real_time_chat_be_request_cancel));
			
			dismiss();
		}
	};
	/**
	 * When fireRun runs it shows a timeout warning and calls dismiss, so a reject is sent just as
	 * for a manual refusal.
	 */
	private DelayedHandler delayedHandler = new DelayedHandler(1000 * 30)
	{
		@Override
		protected void fireRun()
		{
			WidgetUtils.showToastLong(parentActivity, parentActivity.getString(R.string.real_time_chat_be_request_timeout), WidgetUtils.ToastType.WARN);
			VoiceCallComeDialog.this.dismiss();
		}
	};
	
	public VoiceCallComeDialog(Activity anchor, int theme, String parentFriendUID)
	{
		super(anchor, theme);
		this.parentActivity = anchor;
		this.parentFriendUID = parentFriendUID;
	}
	
	public VoiceCallComeDialog(Activity anchor, String parentFriendUID)
	{
		this(anchor, R.style.AppBaseFullTheme, parentFriendUID);
	}
	
	@Override
	public void show()
	{
		// super.show triggers onCreate on the first show, so btnReject, which the
		// permission-denied callback clicks, exists before permissionCheck runs.
		super.show();
		permissionCheck();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		beCalling = true;
		init();
		_onResume();
	}
	
	protected void _onResume()
	{
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener().setRealTimeVoiceCallComeObserver(this.realTimeVoiceCallComeObserver);
	}
	
	protected void _onPause()
	{
		MyApplication.getInstance(parentActivity).getIMClientManager().getTransDataListener().setRealTimeVoiceCallComeObserver(null);
	}
	
	/**
	 * Used after accepting: closes the same way as dismiss but tells _finish not to send a reject.
	 */
	public void dismissNotSendReject()
	{
		_onPause();
		_finish(true);
		super.dismiss();
	}
	
	@Override
	public void dismiss()
	{
		_onPause();
		_finish(false);
		super.dismiss();
	}
	
	public void _finish(boolean finishNotSendReject)
	{
		// The handler is nulled after stopping, so a second _finish call skips it.
		if(this.delayedHandler != null)
		{
			this.delayedHandler.stop();
			this.delayedHandler = null;
		}
		
		// MediaPlayer.isPlaying and stop throw IllegalStateException in some player states; the
		// exception is only logged so that closing continues.
		try
		{
			if(this.promtMp != null && this.promtMp.isPlaying())
			{
				this.promtMp.stop();
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		
		if(!finishNotSendReject)
			fireReject();
		
		System.out.println("DDDDDDDDDDDD"+"_finish时finishNotSendReject？"+finishNotSendReject);
		
		beCalling = false;
	}
	
	private void init()
	{
		initViews();
		initListeners();
	}
	
	private void initViews()
	{
		setContentView(R.layout.chatting_real_time_voice_request_come_dialog);
		setCanceledOnTouchOutside(false);

		viewNickName = (TextView) findViewById(R.id.chatting_real_time_voice_request_come_dialog_nickNameView);
		
		btnReject = (ViewGroup) findViewById(R.id.chatting_real_time_voice_request_come_dialog_rejectBtn);
		btnAccept = (ViewGroup) findViewById(R.id.chatting_real_time_voice_request_come_dialog_acceptBtn);
		viewAvatar = (ImageView) findViewById(R.id.chatting_real_time_voice_request_come_dialog_target_avatarView);
		
		// ## 对方头像 ##
		ShowUserAvatar showMyFriendAvatarTask = new ShowUserAvatar(parentActivity, parentFriendUID, viewAvatar, false, 120, 120){
			@Override
			protected void avatarUpdate(Bitmap bitmap)
			{
				if(bitmap != null)
					viewAvatar.setImageBitmap(ToolKits.getRoundedCornerBitmap(bitmap, 10f));  // 圆角效果
			}
		};
		
		showMyFriendAvatarTask.showCahedAvatar();

		RosterElementEntity friendInfo = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
		if(friendInfo != null)
			this.viewNickName.setText(friendInfo.getRemarks() != null?friendInfo.getRemarks():friendInfo.getNickname());
		
		// When muted, promtMp stays null, which _finish and the accept task check before stopping
		// it.
		if(!MyApplication.isMuted())
			promtMp = PromtHelper.calling2Promt(parentActivity);
	}
	
	private void initListeners()
	{
		// 拒绝
		btnReject.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// operationImpl(false) dismisses only when the caller is online, but
				// fireRejectExtra runs afterwards either way.
				operationImpl(false);
				
				// 提供给外部的子类重写进行单独操作
				fireRejectExtra();
			}
		});
		
		// 接受
		btnAccept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				operationImpl(true);
				
				// 提供给外部的子类重写进行单独操作
				fireAcceptExtra();
			}
		});
	}
	
	public void showHint(String toastTxt)
	{
		if(!MyApplication.isMuted())
			PromtHelper.playendPromt(parentActivity);
		
		WidgetUtils.showToast(parentActivity, toastTxt, WidgetUtils.ToastType.INFO);
	}

	/**
	 * Sends the reject on a background thread using the caller's uid and the local user's uid.
	 * onPostExecute treats 0 as success and shows the matching hint; showHint also plays the end
	 * prompt unless muted.
	 */
	private void fireReject()
	{
		new AsyncTask<Object, Integer, Integer>(){
			@Override
			protected Integer doInBackground(Object... params)
			{
				RosterElementEntity requestUser = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(parentFriendUID);

				return RealTimeVoiceMessageHelper.sendVideoAndVoiceRequest$Reject_to$a(parentActivity, requestUser.getUser_uid()
							, MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo().getUser_uid(), false, -1);
			}
			@Override
			protected void onPostExecute(Integer code)
			{
				if(code == 0)
					showHint(parentActivity.getString(R.string.real_time_chat_be_request_abort));
				else
					showHint(parentActivity.getString(R.string.real_time_chat_be_request_abort_faild));
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	private void operationImpl(boolean isAccept)
	{
		final RosterElementEntity requestUser = MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
		
		final String descStr = isAccept ? "[Accepted.]" : "[Refused.]";
		
		// When the caller is online, accept stops the ringtone, runs fireAcceptPreExtra on a
		// background thread and closes without a reject, while refuse calls dismiss, which sends
		// one. When the caller is offline only a toast appears and the dialog stays open.
		if(requestUser.isOnline())
		{
			if(isAccept)
			{
				new AsyncTask<Object, Integer, Integer>(){
					@Override
					protected void onPreExecute()
					{
						try
						{
							if(promtMp != null && promtMp.isPlaying())
								promtMp.stop();
						}
						catch (Exception e)
						{
							Log.w(TAG, e);
						}
					}
					@Override
					protected Integer doInBackground(Object... params)
					{
						MyApplication.getInstance(parentActivity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(parentFriendUID);
						// 提供给外部的子类重写进行单独操作
						fireAcceptPreExtra();
								
						return 0;
					}
					@Override
					protected void onPostExecute(Integer code)
					{
						if(code == 0)
						{
							Log.d(TAG, descStr);
							
							dismissNotSendReject();
						}
						else
						{
							showHint(parentActivity.getString(R.string.real_time_chat_be_request_agree_faild));
							dismissNotSendReject();
							
							fireAcceptAndSendMesageButErrorExtra();
						}
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
			else
			{
				dismiss();
			}
		}
		else
		{
			WidgetUtils.showToast(parentActivity, this.viewNickName.getText() +" is offline.", WidgetUtils.ToastType.INFO);
		}
	}
	
	public static boolean isBeCalling()
	{
		return beCalling;
	}
	
	/**
	 * 动态权限检查。
	 */
	private void permissionCheck() {
		
		Observer onDenied = new Observer() {
			@Override
			public void update(Observable observable, Object o) {
				// The denial callback's argument is cast to the list of denied permissions and
				// formatted into the message template.
				List<String> permissions = (List<String>) o;
				
				String noPermissionsText = MessageFormat.format(parentActivity.getResources().getString(R.string.rb_permission_fail_to_cancel), permissions);
				Log.w(TAG, "[动态权限onDenied]" + noPermissionsText);
				WidgetUtils.showToastLong(parentActivity, noPermissionsText, WidgetUtils.ToastType.WARN);
				
				// 执行正常的取消操作
				btnReject.performClick();
			}
		};			
		
		// The granted callback is empty, so nothing more happens when both permissions are given.
		PermissionManager.requestPermission_CAMERA_$_RECORD_AUDIO(parentActivity, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
			}},
				onDenied);
		
	}
	
	// ---------------------------------------------------------------------------------------------- 便于子类继承的回调方法
	protected void fireAcceptPreExtra() {}
	protected void fireAcceptExtra() {}
	protected void fireAcceptAndSendMesageButErrorExtra() {}
	protected void fireRejectExtra() {}
}
