/*
 * Write-only bean with no getters; its values are read back only when it is serialized to JSON for
 * the request.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.bean;

/**
 * 应用锁安全码提交给服务端的数据（JSON，安全码为MD5）.
 */
public class SecurityCodeBean
{
	private String user_uid;
	private String user_securitycode;

	public void setUser_uid(String user_uid) { this.user_uid = user_uid; }
	public void setUser_securitycode(String user_securitycode) { this.user_securitycode = user_securitycode; }
}
