/*
 * Implemented by VideoActivityNew; the switch methods take fromFriend so that a change made by the
 * other side can be announced, for example by a toast.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

/**
 * 进行中的音视频通话界面，供收到对方的通话指令（结束、切换）时调用.
 */
public interface IVideoActivity
{
	/**
	 * @param toast 是否同时以Toast提示
	 */
	void showHint(String hint, boolean toast);

	void finish();

	/** 切换为纯语音，fromFriend表示是对方切换的 */
	void switchToVoiceOnly(boolean fromFriend);

	/** 切换回音视频，fromFriend表示是对方切换的 */
	void switchToVoiceAndVideo(boolean fromFriend);
}
