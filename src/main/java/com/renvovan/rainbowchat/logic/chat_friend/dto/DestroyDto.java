/*
 * Holds the server reply for the account-destruction setting, as parsed from JSON by field name.
 * DataDTO carries the user and the idle time that was submitted or returned.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

/**
 * 帐号销毁设置的服务端应答（JSON）：code 1成功，-1/-3失败（见msg）.
 */
public class DestroyDto
{
	/**
	 * Field names follow the JSON keys, so renaming a field changes which key it binds to.
	 */
	private Integer code;
	private String msg;
	private DataDTO data;

	public Integer getCode() { return code; }
	public String getMsg() { return msg; }
	public DataDTO getData() { return data; }

	/** 提交和返回的设置：多久不登陆则销毁帐号（毫秒） */
	public static class DataDTO
	{
		private String user_id;
		private String destruction_time;

		public void setUser_id(String user_id) { this.user_id = user_id; }
		public String getDestruction_time() { return destruction_time; }
		public void setDestruction_time(String destruction_time) { this.destruction_time = destruction_time; }
	}
}
