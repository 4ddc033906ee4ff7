/*
 * Write-only holder for the mail, phone, area code, user id and code sent when a code is asked for
 * or checked. Only user_id can also be read back through a getter.
 */
package com.renvovan.rainbowchat.logic.register.bean;

/**
 * 验证码的请求与校验、绑定手机或邮箱等提交给服务端的数据（JSON）.
 */
public class VerificationCodePostBean
{
	private String user_mail;
	private String user_phone;
	private String area_code;
	private String user_id;
	private String code;

	public void setUser_mail(String user_mail) { this.user_mail = user_mail; }
	public void setUser_phone(String user_phone) { this.user_phone = user_phone; }
	public void setArea_code(String area_code) { this.area_code = area_code; }
	public String getUser_id() { return user_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
	public void setCode(String code) { this.code = code; }
}
