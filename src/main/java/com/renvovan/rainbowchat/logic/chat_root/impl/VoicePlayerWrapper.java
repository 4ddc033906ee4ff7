/*
 * Wraps a VoicePlayer for a chat list. The message currently playing is tracked through an
 * abstract getter and setter that a subclass implements, and the list adapter is asked to redraw
 * so that only that item shows a playing state. playVoice takes the file name from the currently
 * tracked message, not from its entity argument, so the playing status must be set before it is
 * called. A local file is played at once; a missing file of an incoming message is downloaded in
 * the background and played when the download ends, with the message's DownloadStatus updated and
 * the list redrawn at each step. When playback completes, the player's observer clears the status,
 * and release frees the player.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.util.Log;

import com.selsatec.android.HttpFileDownloadHelper;
import com.selsatec.android.VoicePlayer;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.VoicePlayerEx;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/** 语音的播放功能包装类 */
public abstract  class VoicePlayerWrapper {

	private static String TAG = "VoicePlayerWrapper";
	
	private Activity context = null;
	private AbstractChattingListAdapter theChattingListAdater = null;
	private VoicePlayer voicePlayer = null;
	
	public VoicePlayerWrapper(Activity context, AbstractChattingListAdapter theChattingListAdater) {
		this.context = context;
		this.theChattingListAdater = theChattingListAdater;
		
		voicePlayer = new VoicePlayerEx(context, true);
		// On completion the status is cleared with a redraw, so the finished item stops showing as
		// playing.
		voicePlayer.setOnCompletionObserver(new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				// 实现：语音播放完成后，界面自动执行语音停止播放显示
				clearPlayingStatus(true);
			}});
	}
	
	public void release(){
		voicePlayer.release();
	}
	
	/**
	 * This compares by reference, so only the exact tracked Message object matches. When nothing
	 * is tracked the result is false.
	 */
	public boolean isEntityVoicePlaying(Message cme){
		// 根据voice播放与否，给界面设置相应的显示
		// 此处逻辑保证了同一时间只有一个vociePlaying效果显示，其它listitem是没有的
		return (getCurrentVoicePlayingCME() != null && getCurrentVoicePlayingCME() == cme);
	}
	
	/**
	 * 清除播放状态。
	 * <p>
	 * 置空当前正在播放的cme对象，并在参数指示刷新UI时通知adapter
	 * 刷新Listview界面，以取消播放状态的显示。
	 * 
	 * @param notifyModelDataChanged 是否通知刷新Listview界面
	 * @see #setPlayingStatus(Message, boolean)
	 */
	public void clearPlayingStatus(boolean notifyModelDataChanged) {
		// Passing null as the current message is what clears the playing state.
		setPlayingStatus(null, notifyModelDataChanged);
	}
	
	/** 
	 * 设置播放状态。
	 * <p>
	 * 设置当前正在播放的cme对象，并在参数指示刷新UI时通知adapter
	 * 刷新Listview界面，以显示播放状态。
	 * 
	 * @param cme 当前正在播放的cme对象
	 * @param notifyModelDataChanged 是否通知刷新Listview界面
	 * @see #clearPlayingStatus(boolean)
	 */
	public void setPlayingStatus(Message cme, boolean notifyModelDataChanged) {
		// The redraw is optional so that a caller can set the status quietly and redraw once after
		// further changes, as the download success path does.
		this.setCurrentVoicePlayingCME(cme);

		if(notifyModelDataChanged)
			theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
	}
	
	/**
	 * 播放语音消息。<br>
	 * 
	 * @param entity 语音消息对象
	 * @param isSecretMode 消息是否为私密消息标识
	 * @return true表示已成功播放，否则没播放（需要从网络下载后才能播放）
	 */
	public boolean playVoice(final Message entity, boolean isSecretMode){
		// When no message is tracked as playing, nothing is played and the method returns false.
		if(getCurrentVoicePlayingCME() != null)
		{
			// 取语音文件名
			String fileName = getCurrentVoicePlayingCME().getText();
			if(fileName != null)
			{
				// 组装语音文件的绝对路径
				String theFullSavePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(context) + fileName;
				// 如果本地文件存在
				if(new File(theFullSavePath).exists())
				{
					try
					{
						// 直接播放
						voicePlayer.play(theFullSavePath);
						// Only this path returns true. The download path returns false even though
						// playback starts later when the download finishes.
						return true;
					}
					catch (Exception e)
					{
						// A play failure only shows a warning and then falls through to return
						// false.
						WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild), WidgetUtils.ToastType.WARN);
					}
				}
				else
				{
					// 如果本地没有则从网络上下载
					// 只有在是接收到的消息时，才需要从网路下载
					if(entity.isOutgoing())
					{
						// A message this user sent cannot be fetched again from the network, so a
						// missing local file ends the attempt.
						WidgetUtils.showToast(context, context.getString(R.string.chat_playvoice_play_faild2), WidgetUtils.ToastType.INFO);
						return false;
					}
					else
					{
						// 从网络上下载语音文件要播放
						HttpFileDownloadHelper.DownloadAsyncRoot downVoiceTask = new HttpFileDownloadHelper.DownloadAsyncRoot(context, SendVoiceHelper.getVoiceDownloadURL(context, fileName, isSecretMode)
									, SendVoiceHelper.getSendVoiceSavedDir(context)) {
							// The download is marked as in progress and the list is redrawn before
							// the transfer starts.
							@Override
							protected void onPreExecute()
							{
								// 更新语音消息的下载状态（更新为“开始处理”）
								entity.getDownloadStatus().setStatus(Message.DownloadStatus.PROCESSING);

								// 给item显示更新用（特别是显示下载进度）
								theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
							}
							// The first progress value is stored so the list item can show how far
							// the download has got.
							@Override
							protected void onProgressUpdate(Integer... values)
							{
								// 更新语音消息的下载状态（更新为“处理进度”）
								entity.getDownloadStatus().setProgress(values[0]);

								// 给item显示更新用
								theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
							}
							// The saved file is played directly by the full path the download
							// reports.
							@Override
							protected void onPostExecute_onSucess(String savedFileFullName)
							{
								try
								{
									// 下载完成后继续提交该播放请求
									voicePlayer.play(savedFileFullName);
									// The status is set without a redraw, because the redraw a few
									// lines below covers both the playing state and PROCESS_OK.
									setPlayingStatus(entity, false);

									// 更新语音消息的下载状态（更新为“成功完成”）
									entity.getDownloadStatus().setStatus(Message.DownloadStatus.PROCESS_OK);
									// 给item显示更新用
									theChattingListAdater.notifyDataSetChangedNotSelectLastLine();
								}
								catch (Exception e)
								{
									// If playback of the downloaded file fails, a warning is shown
									// and the playing state is cleared with a redraw.
									WidgetUtils.showToast(VoicePlayerWrapper.this.context, VoicePlayerWrapper.this.context.getString(R.string.chat_playvoice_play_faild3), WidgetUtils.ToastType.WARN);
									// 界面执行停止播放显示
									clearPlayingStatus(true);
								}
							}
							@Override
							protected void onPostExecute_onException(Exception e)
							{
								// A failed download is shown as PROCESS_FAILD, and
								// clearPlayingStatus(true) redraws the list to show it.
								WidgetUtils.showToast(VoicePlayerWrapper.this.context, VoicePlayerWrapper.this.context.getString(R.string.chat_playvoice_play_faild4), WidgetUtils.ToastType.WARN);
								// 更新语音消息的下载状态（更新为“下载失败”）
								entity.getDownloadStatus().setStatus(Message.DownloadStatus.PROCESS_FAILD);
								// 界面执行停止播放显示
								clearPlayingStatus(true);
							}
							
						};
						// Each download runs on a newly created cached thread pool.
						downVoiceTask.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 停止语音的播放。
	 */
	public void stopVoice(){
		// 界面执行停止播放显示
		clearPlayingStatus(true);

		// The playing state is cleared before the player is stopped, so the list stops showing
		// playback even if stop throws. Such an exception is only logged.
		try
		{
			// 实现真正的播放器停止播放
			voicePlayer.stop();
		}
		catch (Exception eee)
		{
			Log.w(TAG, eee);
		}
	}
	
	/** 取得当前正在播放着的语音消息CME对象 */
	protected abstract Message getCurrentVoicePlayingCME();
	
	/**
	 * setPlayingStatus and clearPlayingStatus store the tracked message through this setter, and
	 * playVoice and isEntityVoicePlaying read it back through the getter.
	 */
	protected abstract void setCurrentVoicePlayingCME(Message currentVoicePlayingCME);
}
