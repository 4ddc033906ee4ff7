/*
 * Read-only view of one entry in a batched offline-message reply; with no setters or constructor,
 * only deserialization of the JSON array fills its fields.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

/**
 * 批量离线消息（typeu 68的JSON数组）中的一条：typeu为原消息的协议类型.
 */
public class OfflineMessageDto
{
	private Integer typeu;
	private String f;
	private String t;
	private String msgID;

	public Integer getTypeu() { return typeu; }
	public String getF() { return f; }
	public String getT() { return t; }
	public String getMsgID() { return msgID; }
}
