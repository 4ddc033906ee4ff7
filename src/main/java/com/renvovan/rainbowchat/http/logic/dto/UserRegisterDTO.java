/*
 * Serializable holder with getters only for uid, mail and password, so the values arrive filled in
 * and are then just read.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 注册成功的用户（注册成功界面显示，并回填到登陆界面）.
 */
public class UserRegisterDTO implements Serializable
{
	private String user_uid = null;
	private String user_mail = null;
	private String user_psw = null;

	public String getUser_uid() { return user_uid; }
	public String getUser_mail() { return user_mail; }
	public String getUser_psw() { return user_psw; }
}
