/*
 * VoicePlayer variant that sets the audio route before each play: the speaker in normal mode, or
 * the earpiece in communication mode. The screen's volume keys are bound to the media stream.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.selsatec.android.VoicePlayer;

/**
 * 语音留言播放器：播放前把声音切到扬声器（或听筒），界面的音量键调节媒体音量.
 */
public class VoicePlayerEx extends VoicePlayer
{
	private boolean speakerOn;

	/**
	 * @param speakerOn true用扬声器播放，false用听筒播放
	 */
	public VoicePlayerEx(Activity activity, boolean speakerOn)
	{
		super(activity);
		this.speakerOn = speakerOn;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void play(String path) throws Exception
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Set on every call because the AudioManager mode is device-wide state that other code may
		// have changed since the last play.
		am.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		am.setSpeakerphoneOn(speakerOn);
		super.play(path);
	}
}
