/*
 * A read-only view of one stored message: only getters exist, so every value arrives already
 * filled in. history_time2 is a string of milliseconds that callers must convert. The group fields
 * apply to group messages, and friend_user_uid names the receiver.
 */
package com.renvovan.rainbowchat.http.logic.dto;

/**
 * 一条离线消息（服务端JSON）：chat_type "2"为群聊消息，其它为好友或陌生人消息.
 */
public class OfflineMsgDTO
{
	private String chat_type = null;
	private int msg_type = 0;
	/** 发送者uid */
	private String user_uid = null;
	/** 发送者昵称 */
	private String nickName = null;
	private String group_id = null;
	private String group_name = null;
	private String msg_content = null;
	/** 附加内容（消息指纹） */
	private String msg_content2 = null;
	/** 消息时间（毫秒） */
	private String history_time2 = null;
	/** 接收者uid */
	private String friend_user_uid = null;

	public String getChat_type() { return chat_type; }
	public int getMsg_type() { return msg_type; }
	public String getUser_uid() { return user_uid; }
	public String getNickName() { return nickName; }
	public String getGroup_id() { return group_id; }
	public String getGroup_name() { return group_name; }
	public String getMsg_content() { return msg_content; }
	public String getMsg_content2() { return msg_content2; }
	public String getHistory_time2() { return history_time2; }
	public String getFriend_user_uid() { return friend_user_uid; }

}
