/*
 * Reads and writes app settings in the default SharedPreferences, mostly through the is/set
 * boolean helpers. The last login is stored as JSON under one key through LoginInfoToSave's
 * converters, so setAutoLogin has to read, change and rewrite that whole record. Tone flags
 * default to on when never written, and group tones use one key per group id. Every write uses
 * commit(), which saves synchronously before returning.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvovan.rainbowchat.logic.launch.loginimpl.LoginInfoToSave;

/**
 * 本应用保存在SharedPreferences（默认文件，与SharePreferenceUtils相同）中的设置.
 */
public class PreferencesToolkits
{
	private final static String KEY_DEFAULT_LOGIN_NAME = "__default_login_name__";
	private final static String KEY_APP_MSG_TONE_OPEN = "__app_msg_tone_open__";
	private final static String KEY_GROUP_MSG_TONE_OPEN = "__group_msg_tone_open__";

	private static SharedPreferences prefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean is(Context context, String key, boolean defaultValue)
	{
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void set(Context context, String key, boolean value)
	{
		// commit() blocks the calling thread until the value is written; is() reads it back with
		// the same key.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 最近一次登陆成功的帐号信息，没有时为null */
	public static LoginInfoToSave getDefaultLoginName(Context context)
	{
		String json = prefs(context).getString(KEY_DEFAULT_LOGIN_NAME, null);
		// A missing key yields null without calling fromJSON.
		return json == null ? null : LoginInfoToSave.fromJSON(json);
	}

	public static void saveDefaultLoginName(Context context, LoginInfoToSave info)
	{
		prefs(context).edit().putString(KEY_DEFAULT_LOGIN_NAME, LoginInfoToSave.toJSON(info)).commit();
	}

	/** 设置下次启动时是否自动登陆（保存的帐号信息不变） */
	public static void setAutoLogin(Context context, boolean autoLogin)
	{
		// With no saved record nothing is written, so the flag cannot be set before a first
		// saveDefaultLoginName.
		LoginInfoToSave info = getDefaultLoginName(context);
		if(info != null)
		{
			info.setAutoLogin(autoLogin);
			saveDefaultLoginName(context, info);
		}
	}

	/** 新消息提示音是否打开（默认打开） */
	public static boolean isAPPMsgToneOpen(Context context)
	{
		return is(context, KEY_APP_MSG_TONE_OPEN, true);
	}

	public static void setAPPMsgToneOpen(Context context, boolean open)
	{
		set(context, KEY_APP_MSG_TONE_OPEN, open);
	}

	/** 某群的新消息提示音是否打开（默认打开） */
	public static boolean isGroupMsgToneOpen(Context context, String gid)
	{
		// Example: gid "42" reads key __group_msg_tone_open__42; a null gid gives the suffix
		// "null".
		return is(context, KEY_GROUP_MSG_TONE_OPEN + gid, true);
	}

	/** 应用锁（安全码）是否开着 */
	public static boolean isSafeetyOpen(Context context)
	{
		// Only the exact string "1" counts as open; a missing value defaults to "0".
		return "1".equals(prefs(context).getString(SharePreferenceUtils.SHARED_SAFEETY_KEY_APP, "0"));
	}

	/** 是否已设置过安全码 */
	public static void setFirstSafeetyOpen(Context context, boolean set)
	{
		// Stored as the string "1" or "0", not as a boolean.
		prefs(context).edit().putString(SharePreferenceUtils.SHARED_FIRST_SAFEETY_KEY_APP, set ? "1" : "0").commit();
	}
}
