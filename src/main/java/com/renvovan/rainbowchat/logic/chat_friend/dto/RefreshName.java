/*
 * Immutable event payload whose two values are set once in the constructor and only read
 * afterwards.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

/**
 * EventBus事件：某用户（或群）的显示名已改变，打开中的界面据此刷新.
 */
public class RefreshName
{
	private String userid;
	private String nickname;

	public RefreshName(String userid, String nickname)
	{
		this.userid = userid;
		this.nickname = nickname;
	}

	public String getUserid() { return userid; }
	public String getNickname() { return nickname; }
}
