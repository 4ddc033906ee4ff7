/*
 * Adds the sender's group nickname to the common body; constructGroupChatMsgBody fills type,
 * sender, nickname, group id and content in one call.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 群聊消息体：t为群id，nickName为发送者在群里的昵称.
 */
public class MsgBody4Group extends MsgBodyRoot
{
	private String nickName = null;

	public static MsgBody4Group constructGroupChatMsgBody(int ty, String fromUid, String nickName, String gid, String m)
	{
		MsgBody4Group b = new MsgBody4Group();
		b.setTy(ty);
		b.setF(fromUid);
		b.nickName = nickName;
		b.setT(gid);
		b.setM(m);
		return b;
	}

	public String getNickName() { return nickName; }
}
