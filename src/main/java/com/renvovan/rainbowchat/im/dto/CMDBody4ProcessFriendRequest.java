/*
 * A write-only body set through two setters. Whether the request is accepted or rejected is not
 * carried here, only the two uids.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 处理加好友请求（B发给服务端，同意或拒绝）：localUserUid为处理者B，friendUserUid为请求者A.
 */
public class CMDBody4ProcessFriendRequest
{
	private String localUserUid = null;
	private String friendUserUid = null;

	public void setLocalUserUid(String localUserUid) { this.localUserUid = localUserUid; }
	public void setFriendUserUid(String friendUserUid) { this.friendUserUid = friendUserUid; }
}
