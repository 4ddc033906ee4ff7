/*
 * Contract between a chat screen and its voice-call component: start opens a call in either
 * direction, the stop variants end it, isTalking reports the state, and the operation bar is
 * exposed for layout.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.view.ViewGroup;

/**
 * 聊天界面中的实时语音通话.
 */
public interface IRealTimeVoiceWrapper
{
	/**
	 * 开始通话.
	 *
	 * @param receive true表示接听对方的请求，false表示对方已接受自己的请求
	 * @param userId 对方的uid（P2P帐号）
	 */
	void start(boolean receive, String userId, int type);

	/** 确认后结束通话，needSendCloseAction表示是否通知对方 */
	void stop(boolean needSendCloseAction);

	/** 不经确认结束通话 */
	void stopNoConfirm(boolean needSendCloseAction);

	boolean isTalking();

	/** 通话操作栏（通话中显示） */
	ViewGroup getLayoutOfRealTimeVoiceOpr();
}
