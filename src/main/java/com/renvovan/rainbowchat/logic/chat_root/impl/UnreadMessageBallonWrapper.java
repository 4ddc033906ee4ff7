/*
 * Keeps a running count of unread messages and mirrors it on a text button. The button is visible
 * only while the count is above zero. A click runs the subclass action and then sets the count
 * back to zero.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天界面上显示“未读新消息数”的气球按钮：列表不在底部时新消息到来就累加，
 * 点击气球由子类决定如何处理（一般是滚动到最后一条）。
 */
public abstract class UnreadMessageBallonWrapper
{
	private TextView btnBallon = null;
	private int unreadCount = 0;

	public UnreadMessageBallonWrapper(Activity parentActivity, int ballonResId)
	{
		btnBallon = (TextView) parentActivity.findViewById(ballonResId);
		btnBallon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireOnClickBallon();
				resetUnreadCount();
			}
		});
		// The count starts at 0, so the balloon begins hidden.
		refresh();
	}

	/** 点击气球后要执行的动作 */
	protected abstract void fireOnClickBallon();

	public void addUnreadCount(int count)
	{
		unreadCount += count;
		refresh();
	}

	public void resetUnreadCount()
	{
		unreadCount = 0;
		refresh();
	}

	private void refresh()
	{
		btnBallon.setText(String.valueOf(unreadCount));
		btnBallon.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
	}
}
