/*
 * A plain field holder for one member; is_owner is a string flag and liveStatus an int that starts
 * at 0.
 */
package com.renvovan.rainbowchat.http.logic.dto;

/**
 * 群成员（服务端JSON，建群时也作为成员列表提交）.
 */
public class GroupMemberEntity
{
	private String g_id = null;
	private String user_uid = null;
	private String nickname = null;
	private String nickname_ingroup = null;
	private String userAvatarFileName = null;
	/** "1"表示是群主 */
	private String is_owner = null;
	private int liveStatus = 0;
}
