/*
 * Builds a simple in-call screen in code and ties it to the IM layer for as long as it lives.
 * onCreate reads {friend uid, P2P account, name} from the intent, registers the activity as the
 * current video-chatting activity and installs a link observer. onDestroy undoes both, closes the
 * P2P action and clears the static chatting flag. A local button press sends the matching
 * signalling message and then updates this screen, while remote commands arrive through the
 * IVideoActivity methods.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import net.renvovan.rainbowav.sdk.AccountManager;
import net.renvovan.rainbowav.sdk.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 进行中的音视频通话界面（经P2P引擎）：挂断、切换到纯语音或回到音视频；
 * 对方的结束、切换指令由ChatMessageEventListener通过IVideoActivity转到这里.
 */
public class VideoActivityNew extends BaseActivity implements IVideoActivity
{
	/** IM连接断开或重新登陆时通知通话界面 */
	public interface BaseEventForVideoChatObserver
	{
		void onChatLinkCloseMessage_atVideoChatting(int errorCode);
		void onChatLoginMessage_atVideoChatting(int code);
	}

	/**
	 * Static, so isChatting can answer without a reference to the activity; it is true from
	 * onCreate until onDestroy of the latest instance.
	 */
	private static boolean chatting = false;

	private String friendUid;
	private long friendAccount;
	private TextView viewHint;
	private boolean voiceOnly = false;

	public static boolean isChatting()
	{
		return chatting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// {好友uid, 好友P2P账号, 好友昵称}
		ArrayList<Object> data = IntentFactory.parseVideoActivityNewIntent(getIntent());
		friendUid = (String) data.get(0);
		// The intent must carry a non-null Long in the second slot, since it is cast and unboxed
		// here.
		friendAccount = (Long) data.get(1);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText((String) data.get(2));
		viewHint = new TextView(this);
		viewHint.setText(R.string.video_call_come_received);
		Button end = new Button(this);
		end.setText(R.string.chat_hang_up);
		final Button switchBtn = new Button(this);
		switchBtn.setText(R.string.video_switch_voice_only);
		ll.addView(name);
		ll.addView(viewHint);
		ll.addView(switchBtn);
		ll.addView(end);
		setContentView(ll);

		end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The end message is sent before finish, and onDestroy then closes the P2P action
				// for this account.
				MessageHelper.sendVideoAndVoice$EndChatting_from$a(VideoActivityNew.this, friendUid, localUid());
				finish();
			}
		});
		switchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// voiceOnly holds the current mode, so a press switches to the other one. The
				// label is set after the switch call has updated voiceOnly; after switching to
				// voice only, it offers video.
				if(voiceOnly)
				{
					MessageHelper.sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(VideoActivityNew.this, friendUid, localUid());
					switchToVoiceAndVideo(false);
				}
				else
				{
					MessageHelper.sendVideoAndVoice$SwitchToVoiceOnly_from$a(VideoActivityNew.this, friendUid, localUid());
					switchToVoiceOnly(false);
				}
				switchBtn.setText(voiceOnly ? R.string.video_switch_video : R.string.video_switch_voice_only);
			}
		});

		chatting = true;
		// Registering here lets incoming end and switch commands reach this screen, and onDestroy
		// clears the registration again.
		MyApplication.getInstance(this).getIMClientManager().setCurrentVideoChattingActivity(this);
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setBaseEventForVideoChatObserver(new BaseEventForVideoChatObserver() {
			public void onChatLinkCloseMessage_atVideoChatting(int errorCode) {
				showHint(getString(R.string.connection_failed), false);
			}
			public void onChatLoginMessage_atVideoChatting(int code) {
				// Only a successful re-login (code 0) restores the normal hint, and any other code
				// leaves the connection-failed text in place.
				if(code == 0)
					showHint(getString(R.string.video_call_come_received), false);
			}
		});
	}

	private String localUid()
	{
		// Requires a logged-in local user, because the uid is read directly from getLocalUserInfo.
		return MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getUser_uid();
	}

	@Override
	protected void onDestroy()
	{
		chatting = false;
		// Uses the p2pController inherited from BaseActivity to close the session with this
		// friend's account before the activity goes away.
		p2pController.closeAction(AccountManager.myAccount, friendAccount, 2);
		MyApplication.getInstance(this).getIMClientManager().setCurrentVideoChattingActivity(null);
		MyApplication.getInstance(this).getIMClientManager().getBaseEventListener().setBaseEventForVideoChatObserver(null);
		super.onDestroy();
	}

	@Override
	public void showHint(String hint, boolean toast)
	{
		viewHint.setText(hint);
		if(toast)
			WidgetUtils.showToast(this, hint, WidgetUtils.ToastType.INFO);
	}

	@Override
	public void switchToVoiceOnly(boolean fromFriend)
	{
		voiceOnly = true;
		// fromFriend decides whether the hint also pops up as a toast, so a local switch updates
		// only the label.
		showHint(getString(R.string.video_voice_only_hint), fromFriend);
	}

	@Override
	public void switchToVoiceAndVideo(boolean fromFriend)
	{
		voiceOnly = false;
		showHint(getString(R.string.video_call_come_received), fromFriend);
	}
}
