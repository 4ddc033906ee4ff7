/*
 * Plain holder of the login fields sent to the server. Each field has a getter and a setter and no
 * checks, so any value, null included, is passed on exactly as set.
 */
package com.renvovan.rainbowchat.logic.register.bean;

/**
 * 提交给服务端的登陆信息（用fastjson经getter序列化）.
 * loginType："0"帐号密码，其它为验证码登陆方式.
 */
public class LoginInfo2
{
	private String loginName;
	private String loginType;
	private String loginPsw;
	private String clientVersion;
	private String deviceInfo;
	private String osType;

	/**
	 * Serialization goes through the getters, so renaming a getter changes the JSON key the server
	 * receives.
	 */
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getLoginType() { return loginType; }
	public void setLoginType(String loginType) { this.loginType = loginType; }
	public String getLoginPsw() { return loginPsw; }
	public void setLoginPsw(String loginPsw) { this.loginPsw = loginPsw; }
	public String getClientVersion() { return clientVersion; }
	public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
	public String getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
	public String getOsType() { return osType; }
	public void setOsType(String osType) { this.osType = osType; }
}
