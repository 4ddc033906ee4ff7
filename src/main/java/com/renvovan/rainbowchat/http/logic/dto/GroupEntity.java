/*
 * A serializable group record. update copies every field from another instance, so everything
 * holding this same object sees the new values without swapping references.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 群信息（服务端JSON）.
 */
public class GroupEntity implements Serializable
{
	private String g_id = null;
	private String g_name = null;
	private String g_owner_user_uid = null;
	private String g_owner_name = null;
	private String g_notice = null;
	private String g_notice_updateuid = null;
	private String g_notice_updatetime = null;
	private int g_member_count = 0;
	private String create_time = null;
	/** 我在本群的昵称 */
	private String nickname_ingroup = null;

	/** 是否是"世界频道"（随机群聊，固定群id为"-1"） */
	public static boolean isWorldChat(String gid)
	{
		// Compares against the constant first, so a null gid returns false instead of throwing.
		return "-1".equals(gid);
	}

	/** 用另一实体的内容更新本实体（引用不变） */
	public void update(GroupEntity e)
	{
		// All ten fields are copied, nulls included, so a field that is null in e clears the
		// current value.
		g_id = e.g_id;
		g_name = e.g_name;
		g_owner_user_uid = e.g_owner_user_uid;
		g_owner_name = e.g_owner_name;
		g_notice = e.g_notice;
		g_notice_updateuid = e.g_notice_updateuid;
		g_notice_updatetime = e.g_notice_updatetime;
		g_member_count = e.g_member_count;
		create_time = e.create_time;
		nickname_ingroup = e.nickname_ingroup;
	}

	public String getG_id() { return g_id; }
	public void setG_id(String g_id) { this.g_id = g_id; }
	public String getG_name() { return g_name; }
	public void setG_name(String g_name) { this.g_name = g_name; }
	public String getNickname_ingroup() { return nickname_ingroup; }
}
