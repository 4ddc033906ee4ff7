/*
 * Write-only holder for the registration fields sent to the server. It has setters but no getters
 * and does no checks on the values it is given.
 */
package com.renvovan.rainbowchat.logic.register.bean;

/**
 * 提交给服务端的注册信息（JSON）.
 */
public class UserRegisterDTO
{
	private String nickname;
	private String area;
	private String user_phone;
	private String user_mail;
	private String user_psw;
	/** "1"男，"0"女 */
	private String user_sex;

	public void setNickname(String nickname) { this.nickname = nickname; }
	public void setArea(String area) { this.area = area; }
	public void setUser_phone(String user_phone) { this.user_phone = user_phone; }
	public void setUser_mail(String user_mail) { this.user_mail = user_mail; }
	public void setUser_psw(String user_psw) { this.user_psw = user_psw; }
	public void setUser_sex(String user_sex) { this.user_sex = user_sex; }
}
