/*
 * Static slots holding the last login's account and password; they stay null until something
 * assigns them.
 */
package com.renvovan.rainbowchat.utils;

/**
 * 最近一次登陆所用的帐号和密码（登陆时记下，供日志使用）.
 */
public class LogHelper
{
	public static String loginName = null;
	public static String loginPsw = null;
}
