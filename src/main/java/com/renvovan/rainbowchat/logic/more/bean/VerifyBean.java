/*
 * Holds the server's JSON answer for the friend-request setting: the status code and message, plus
 * DataDTO with one string switch per way others can add the user.
 */
package com.renvovan.rainbowchat.logic.more.bean;

/**
 * "别人可以怎样加我为好友"设置的服务端应答（JSON）：code 1成功，-1/-3失败（见msg）.
 */
public class VerifyBean
{
	/**
	 * Integer rather than int, so a missing code stays null instead of turning into 0.
	 */
	private Integer code;
	private String msg;
	private DataDTO data;

	public Integer getCode() { return code; }
	public String getMsg() { return msg; }
	public DataDTO getData() { return data; }

	/** 各加好友方式的开关（all_refuse为全部拒绝） */
	public static class DataDTO
	{
		/**
		 * Like DestroyBean's user id, only settable, never read back here.
		 */
		private String user_id;
		/**
		 * All switches are strings, so checks compare text values rather than booleans.
		 */
		private String all_refuse;
		private String card;
		private String phone;
		private String mail;
		private String qrcode;
		private String nickname;

		public void setUser_id(String user_id) { this.user_id = user_id; }
		public String getAll_refuse() { return all_refuse; }
		public void setAll_refuse(String all_refuse) { this.all_refuse = all_refuse; }
		public String getCard() { return card; }
		public void setCard(String card) { this.card = card; }
		public String getPhone() { return phone; }
		public void setPhone(String phone) { this.phone = phone; }
		public String getMail() { return mail; }
		public void setMail(String mail) { this.mail = mail; }
		public String getQrcode() { return qrcode; }
		public void setQrcode(String qrcode) { this.qrcode = qrcode; }
		public String getNickname() { return nickname; }
		public void setNickname(String nickname) { this.nickname = nickname; }
	}
}
