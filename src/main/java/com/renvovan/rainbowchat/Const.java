package com.renvovan.rainbowchat;

/**
 * 全局常量：会话类型（发送图片、文件、短视频等时用来区分是哪种聊天）.
 */
public class Const
{
	/** 好友（一对一）聊天 */
	public final static String CHAT_TYPE_FREIDN$CHAT = "friend";
	/** 陌生人（临时）聊天 */
	public final static String CHAT_TYPE_GUEST$CHAT = "guest";
	/** 群聊 */
	public final static String CHAT_TYPE_GROUP$CHAT = "group";
	/** 密聊（阅后即焚） */
	public final static String CHAT_TYPE_SECRET$CHAT = "secret";
}
