/*
 * A read-only body: the inviter's uid and nickname plus a nested GroupEntity carrying the whole
 * group record, all null until filled in.
 */
package com.renvovan.rainbowchat.im.dto;

import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;

/**
 * 服务端通知：自己被邀请入群（typeu 46），带上邀请人和群信息.
 */
public class CMDBody4MyselfBeInvitedGroupResponse
{
	private String inviteUid = null;
	private String inviteNickName = null;
	private GroupEntity groupInfo = null;

	public String getInviteUid() { return inviteUid; }
	public String getInviteNickName() { return inviteNickName; }
	public GroupEntity getGroupInfo() { return groupInfo; }
}
