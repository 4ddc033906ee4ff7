/*
 * A write-only request body: the sender fills the three fields through setters. There are no
 * getters, so the fields are read only by whatever turns the object into the request.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 加好友请求（A发给服务端）：localUserUid请求加friendUserUid为好友，desc为验证说明.
 */
public class CMDBody4AddFriendRequest
{
	private String localUserUid = null;
	private String friendUserUid = null;
	private String desc = null;

	public void setLocalUserUid(String localUserUid) { this.localUserUid = localUserUid; }
	public void setFriendUserUid(String friendUserUid) { this.friendUserUid = friendUserUid; }
	public void setDesc(String desc) { this.desc = desc; }
}
