/*
 * Non-cancelable hint dialog for voice recording. Its single text view switches between the
 * release-to-send and release-to-cancel messages, and it starts in send mode.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 录制语音时显示的提示框：提示“松开发送”或“松开取消”.
 */
public class SendVoiceDialog extends Dialog
{
	private TextView viewHint = null;

	public SendVoiceDialog(Context context)
	{
		super(context);
		viewHint = new TextView(context);
		viewHint.setGravity(Gravity.CENTER);
		viewHint.setPadding(48, 48, 48, 48);
		viewHint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.chat_realvoice_btn, 0, 0);
		setContentView(viewHint);
		// The back key cannot close it, so the recording code must dismiss it itself.
		setCancelable(false);
		setCancelMode(false);
	}

	/**
	 * @param cancel true表示手指已移出按钮，松开将取消本次录音
	 */
	public void setCancelMode(boolean cancel)
	{
		viewHint.setText(cancel ? R.string.chat_release_to_cancel : R.string.chat_release_to_send);
	}
}
