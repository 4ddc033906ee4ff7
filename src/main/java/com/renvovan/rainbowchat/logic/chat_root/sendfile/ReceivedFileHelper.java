/*
 * Gives the folder for received files as the app's file subfolder on external storage.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

/**
 * 收到的文件的辅助工具类.
 */
public class ReceivedFileHelper
{
	/** 收到的文件的保存目录（带“/”），如：/sdcard/.helloApp/file/ ，外部存储不可用时返回null。 */
	public static String getReceivedFileSavedDirHasSlash()
	{
		String temp = SendImageHelper.getAppSubDir("file");
		// A null result passes through unchanged, so callers must check it before appending a file
		// name.
		return (temp == null ? null : temp + "/");
	}
}
