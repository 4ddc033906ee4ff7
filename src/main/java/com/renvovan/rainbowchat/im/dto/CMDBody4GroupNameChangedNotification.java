/*
 * A read-only body: the fields arrive filled in and are read through getters. nnewGroupName holds
 * the new name, and gid the group it applies to.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 服务端通知：群名被修改（typeu 51）.
 */
public class CMDBody4GroupNameChangedNotification
{
	private String changedByUid = null;
	private String changedByNickName = null;
	private String nnewGroupName = null;
	private String gid = null;

	public String getChangedByUid() { return changedByUid; }
	public String getChangedByNickName() { return changedByNickName; }
	public String getNnewGroupName() { return nnewGroupName; }
	public String getGid() { return gid; }
}
