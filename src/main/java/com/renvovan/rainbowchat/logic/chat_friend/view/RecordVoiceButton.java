/*
 * Drives a press-to-talk gesture: the button hands recording to SendVoiceHelper and visual
 * feedback to SendVoiceDialog, both created by initConv. Until initConv runs, touches fall back to
 * normal Button handling. A down event starts recording and a move toggles cancel mode. The up
 * event then either sends or discards the recording.
 */
package com.renvovan.rainbowchat.logic.chat_friend.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;

/**
 * “按住说话”按钮：按下开始录音，松开发送（经SendVoiceProcessor），
 * 手指上移出按钮后松开则取消并删除录音.
 */
public class RecordVoiceButton extends Button
{
	private SendVoiceHelper sendVoiceHelper = null;
	private SendVoiceDialog sendVoiceDialog = null;
	/**
	 * Passed unchanged to sendVoice; the default "0" stays in use until initConv replaces it.
	 */
	private String isSecret = "0";
	private boolean cancel = false;

	public RecordVoiceButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 绑定本按钮录音要发给的会话.
	 *
	 * @param usedFor 会话类型，取值见{@link com.renvovan.rainbowchat.Const}（密聊的录音限时3秒）
	 */
	public void initConv(Activity activity, String friendUid, String usedFor, String isSecret)
	{
		this.isSecret = isSecret;
		this.sendVoiceHelper = new SendVoiceHelper(activity, friendUid, usedFor);
		this.sendVoiceDialog = new SendVoiceDialog(activity);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(sendVoiceHelper == null)
			return super.onTouchEvent(event);
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				cancel = false;
				setText(R.string.chat_release_to_send);
				sendVoiceDialog.setCancelMode(false);
				sendVoiceDialog.show();
				sendVoiceHelper.start();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only dragging above the button's top edge counts as cancel, because y is
				// measured from the view. Moving back below 0 arms sending again.
				boolean out = event.getY() < 0;
				// The dialog is updated only when the state flips, not on every move event.
				if(out != cancel)
				{
					cancel = out;
					sendVoiceDialog.setCancelMode(cancel);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setText(R.string.chat_hold_to_talk);
				sendVoiceDialog.dismiss();
				// A system ACTION_CANCEL always discards the recording, even if the finger never
				// left the button.
				if(cancel || event.getAction() == MotionEvent.ACTION_CANCEL)
					sendVoiceHelper.stop(true);
				else
					sendVoiceHelper.sendVoice(isSecret);
				break;
		}
		// Consuming every event keeps the move and up events coming to this view after the down.
		return true;
	}
}
