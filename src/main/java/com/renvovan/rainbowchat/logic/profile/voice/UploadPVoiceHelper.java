/*
 * Returns the local directory for profile voice files, the "pvoice" app subdirectory with a
 * trailing slash, or null when SendImageHelper gives none.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.content.Context;

import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

/**
 * 个人语音（“我的声音”）的辅助工具类.
 */
public class UploadPVoiceHelper
{
	/** 个人语音文件的存放目录（带“/”），如：/sdcard/.helloApp/pvoice/ ，外部存储不可用时返回null。 */
	public static String getSendVoiceSavedDirHasSlash(Context context)
	{
		String temp = SendImageHelper.getAppSubDir("pvoice");
		return (temp == null ? null : temp + "/");
	}
}
