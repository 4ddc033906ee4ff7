/*
 * Carries one read receipt as parsed from JSON; with only getters, nothing but deserialization
 * fills its fields.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

/**
 * 已读回执（typeu 63，JSON）：fp_id 被读消息的指纹，f_id 发送者（读者），t_id 接收者.
 */
public class MessageUserIDDto
{
	private String fp_id;
	private String t_id;
	private String f_id;

	public String getFp_id() { return fp_id; }
	public String getT_id() { return t_id; }
	public String getF_id() { return f_id; }
}
