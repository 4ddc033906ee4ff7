/*
 * Adds the sender's nickname and avatar file name to the common body. constructGuestChatMsgBody
 * sets type, sender, nickname, receiver and content, and leaves userAvatarFileName null.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 陌生人（临时聊天）消息体：带上发送者的昵称和头像文件名，因对方没有其好友信息.
 */
public class MsgBody4Guest extends MsgBodyRoot
{
	private String nickName = null;
	private String userAvatarFileName = null;

	public static MsgBody4Guest constructGuestChatMsgBody(int ty, String fromUid, String fromNickName, String toUid, String m)
	{
		MsgBody4Guest b = new MsgBody4Guest();
		b.setTy(ty);
		b.setF(fromUid);
		b.nickName = fromNickName;
		b.setT(toUid);
		b.setM(m);
		return b;
	}

	public String getNickName() { return nickName; }
	public String getUserAvatarFileName() { return userAvatarFileName; }
}
