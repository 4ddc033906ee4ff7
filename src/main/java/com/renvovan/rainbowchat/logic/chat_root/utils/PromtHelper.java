/*
 * Plays short prompt sounds through MediaPlayerHelper. Every one-shot prompt plays only while the
 * app message-tone preference is on. The new-friend, reminder and message prompts also stay silent
 * while MyApplication.isMuted() is true. The two calling tones skip both checks: they build their
 * own looping MediaPlayer and return it, so the caller owns stopping and releasing it.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.selsatec.android.MediaPlayerHelper;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

/**
 * 提示声音播放帮助类.
 */
public class PromtHelper
{
	/**
	 * 播放"积分"音效.
	 * @param context
	 */
	public static void toJifenPromt(Context context)
	{
		// The preference is checked on every call, so turning tones off takes effect right away.
		if(PreferencesToolkits.isAPPMsgToneOpen(context))
			MediaPlayerHelper.getInstance(context).play(R.raw.audio_tojifen);
	}
	
	/**
	 * 播放“开始语音录制”音效.
	 * 
	 * @param c
	 */
	public static void voiceRecordingPromt(Context c)
	{
		if(PreferencesToolkits.isAPPMsgToneOpen(c))
			MediaPlayerHelper.getInstance(c).play(R.raw.audio_voice_recording);
    }
	/**
	 * 播放“发送语音消息”音效
	 * @param c
	 */
	public static void voiceSendPromt(Context c)
	{
		if(PreferencesToolkits.isAPPMsgToneOpen(c))
			MediaPlayerHelper.getInstance(c).play(R.raw.audio_voice_send);
    }
	/**
	 * 播放“停止录制语音”音效.
	 */
	public static void voiceStopedPromt(Context c)
	{
		if(PreferencesToolkits.isAPPMsgToneOpen(c))
			MediaPlayerHelper.getInstance(c).play(R.raw.audio_voice_stoped);
    }
	public static void newFriendAddSucessPromt(Context c)
	{
		// Both conditions must hold; with tones on but the app muted, nothing plays.
		if(PreferencesToolkits.isAPPMsgToneOpen(c) && (!MyApplication.isMuted()))
			MediaPlayerHelper.getInstance(c).play(R.raw.audio_new_friend_add_sucess);
    }
	
	/**
	 * 播放"提醒"音效.
	 * @param context
	 */
	public static void tixintPromt(Context context)
	{
		if(PreferencesToolkits.isAPPMsgToneOpen(context) && (!MyApplication.isMuted()))
			MediaPlayerHelper.getInstance(context).play(R.raw.audio_prompt);
	}
	
	/**
	 * 播放“消息声音”提示音.
	 */
	public static void messagePromt(Context context)
    {
		// The mute check sits inside the tone check, and the mute state is logged at error level
		// on each call while tones are on.
		if(PreferencesToolkits.isAPPMsgToneOpen(context))
        {
            // 没有开启免打扰时才播放通知
			Log.e("PromtHelper", "messagePromt: "+MyApplication.isMuted());
            if (!MyApplication.isMuted())
            {
                MediaPlayerHelper.getInstance(context).play(R.raw.audio_msg);
            }
        }
    }
	
	/**
	 * 播放"播放结束"音效.
	 * @param context
	 */
	public static void playendPromt(Context context)
	{
		if(PreferencesToolkits.isAPPMsgToneOpen(context))
			MediaPlayerHelper.getInstance(context).play(R.raw.audio_playend);
	}
	
	/**
	 * 循环播放呼叫等待音效.
	 */
	public static MediaPlayer callingPromt(Context context)
	{
		// No preference or mute check here, so this tone plays even when message tones are off.
		MediaPlayer player = MediaPlayerHelper.getInstance(context).createMediaPlayer(R.raw.audio_calling);
		// Looping means playback never ends by itself; only the returned player can stop it.
		player.setLooping(true);
		player.start();

		/** 音效为循环播放，调用者需在不再需要时及时stop并release返回的MediaPlayer，
		 * 否则可能会引起内存泄露问题。 */

		return player;
	}
	/**
	 * 循环播放呼叫等待音效.
	 */
	public static MediaPlayer calling2Promt(Context context)
	{
		// Behaves like callingPromt, with a different sound resource.
		MediaPlayer player = MediaPlayerHelper.getInstance(context).createMediaPlayer(R.raw.audio_calling2);
		player.setLooping(true);
		player.start();

		/** 音效为循环播放，调用者需在不再需要时及时stop并release返回的MediaPlayer，
		 * 否则可能会引起内存泄露问题。 */

		return player;
	}

	/**
	 * play="didongdidongdi"
	 *
	 * @param context
	 */
	public static void rapidDidongdidongdiPromt(Context context)
	{
        // Only the tone preference gates this sound; the mute flag is not checked.
        if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_rapid_didongdidongdi);
        }
    }
}
