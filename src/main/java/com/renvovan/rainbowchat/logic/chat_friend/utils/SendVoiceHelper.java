/*
 * Records a voice clip for a chat and hands the finished file to SendVoiceProcessor. start() ends
 * any current recording, resets the duration, plays a prompt and arms a max-length timer, then
 * starts recording to a temp file on a background thread. sendVoice() stops recording and sends
 * the file with the measured duration, while stop(true) discards it. The timer and the recorder
 * are shared state: stopImpl always cancels the timer first, and a firing timer stops the
 * recording. usedFor selects both the chat type sent and the length limit.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.DelayedHandler;
import com.selsatec.android.VoiceRecorder;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

public class SendVoiceHelper
{
	private String friendUid = null;
	private Activity parentActivity = null;
	private String usedFor = "";
	private String isSecret = "0";

	private DelayedHandler delayedHandler = null;
	
	private VoiceRecorder voiceRecorderWrapper = null;
	
	public SendVoiceHelper(Activity parentActivity, String friendUid, String usedFor)
	{
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;
		this.usedFor = usedFor;

		initVoiceRecorderWrapper();
	}
	
	protected void initVoiceRecorderWrapper()
	{
		// Volume and duration callbacks are left empty; the duration is read from getDuration()
		// only when sending.
		voiceRecorderWrapper = new VoiceRecorder(parentActivity)
		{
			@Override
			protected void volumnCaptured(double amplitude)
			{
				// do nothing for now
			}

			@Override
			protected void durationChanged(long duration)
			{
				// do nothing for now
			}
		};
	}
	
	public void start()
	{
		new AsyncTask<Object, Boolean, Boolean>() 
		{
			@Override
			protected void onPreExecute()
			{
				// Runs on the UI thread before recording; it ends any recording still in progress,
				// keeping its file rather than deleting it.
				stopImpl(false);

				voiceRecorderWrapper.resetDuration();

				PromtHelper.voiceRecordingPromt(parentActivity);
				// Burn-after-reading chats get a 3000 delay instead of the 60*1000 used otherwise;
				// the timer is armed before recording actually begins in doInBackground.
				if (usedFor.equals(Const.CHAT_TYPE_SECRET$CHAT)) { //阅后即焚语音时长限制
					startupSecretMaxTimeDelayer();
				}else {
					startupMaxTimeDelayer();
				}

			}

			@Override
			protected Boolean doInBackground(Object... params) 
			{
				try
				{
					// 生成一个临时文件用于接收录音数据并开始录制
					String out = com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity) 
								+ com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper.constructVoiceFileName("temp_"+String.valueOf(System.currentTimeMillis()));
					
					// The temp file name includes the current time, so each start writes a new
					// file in the voice directory.
					voiceRecorderWrapper.start(out);

					return true;
				}
				catch (Exception e)
				{
					Log.e("TAG", "开启录音时出错了："+e.getMessage(), e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if(result != null)
				{
					// On failure the timer is cancelled, and stop(true) deletes any partial file
					// if the recorder reports it is recording.
					if(!result)
					{
						// 录音开启失败：停止计时并删除临时文件
						stopMaxTimeDelayer();
						
						stop(true);
					}
				}
			}
		}.execute();
	}
	
	public String stop(boolean deleted)
	{
		return stopImpl(deleted);
	}
	
	private String stopImpl(boolean deleted)
	{
		stopMaxTimeDelayer();
		
		// Returns the recorded file path, or null if nothing is recording or stopping throws; with
		// deleted true the file is removed but its path is still returned.
		if(voiceRecorderWrapper.isRecording())
		{
			String f = null;
			try
			{
				f = voiceRecorderWrapper.stop();
				
				if(deleted)
				{
					try
					{
						FileHelper.deleteFile(f);
					}
					catch(Exception e)
					{
						Log.e("TAG", e.getMessage(), e);
					}
				}
				
				return f;
			}
			catch(Exception e)
			{
				Log.e("TAG", "停止录音时出错了："+e.getMessage()+"("+f+")", e);
			}
		}
		return null;
	}
	
	private void startupSecretMaxTimeDelayer()
	{
		stopMaxTimeDelayer();

		this.delayedHandler = new DelayedHandler(3000)
		{
			@Override
			protected void fireRun()
			{
				// On timeout the clip is stopped and kept; both dialog buttons do nothing, so
				// nothing is sent from here.
				SendVoiceHelper.this.stop(false);
				
				new AlertDialog.Builder(parentActivity)
					.setTitle(R.string.general_prompt)
					.setMessage(parentActivity.getString(R.string.chat_playvoice_send_for_at_max_hint))
					.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{}
					}).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{}
					}).show();
			}
		};
	}

	private void startupMaxTimeDelayer()
	{
		stopMaxTimeDelayer();

		// Same as the secret timer but with a 60*1000 delay and a differently labelled positive
		// button.
		this.delayedHandler = new DelayedHandler(60*1000)
		{
			@Override
			protected void fireRun()
			{
				SendVoiceHelper.this.stop(false);
				
				new AlertDialog.Builder(parentActivity)
					.setTitle(R.string.general_prompt)
					.setMessage(parentActivity.getString(R.string.chat_playvoice_send_for_at_max_hint))
					.setPositiveButton(R.string.chat_playvoice_send_for_at_max, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{}
					}).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{}
					}).show();
			}
		};
	}

	private void stopMaxTimeDelayer()
	{
		if(this.delayedHandler != null)
		{
			this.delayedHandler.stop();
			// Clearing the reference makes later stop calls skip the handler.
			this.delayedHandler = null;
		}
	}
	
	public void sendVoice(String isSecret)
	{
		// stop(false) runs first to obtain the file; a null result leads sendVoiceImpl to show a
		// warning toast instead of sending.
		sendVoiceImpl(stop(false), isSecret);
	}
	
	private void sendVoiceImpl(String f, String isSecret)
	{
		if(f != null)
		{
			new SendVoiceProcessor(parentActivity, usedFor, friendUid, f, this.voiceRecorderWrapper.getDuration(), isSecret).doSend();
		}
		else
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
	}

	private void cancelRecording(boolean imediate)
	{
		if(imediate)
		{
			stop(true);
		}
	}
}
