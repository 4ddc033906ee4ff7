/*
 * Returns the local photo directory and builds photo download URLs, both through SendImageHelper,
 * with the "photo" subdirectory and the "photo_d" action.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.content.Context;

import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

/**
 * 个人相册照片的辅助工具类：存放目录和下载地址.
 */
public class UploadPhotoHelper
{
	/** 个人相册照片的存放目录（带“/”），如：/sdcard/.helloApp/photo/ ，外部存储不可用时返回null。 */
	public static String getSendPhotoSavedDirHasSlash(Context context)
	{
		String temp = SendImageHelper.getAppSubDir("photo");
		// Stays null when the subdirectory is unavailable instead of becoming "null/".
		return (temp == null ? null : temp + "/");
	}

	/** 个人相册照片（缩略图为“th_”加文件名）的下载URL，本地用户信息不存在时返回null */
	public static String getPhotoDownloadURL(Context context, String fileName)
	{
		return SendImageHelper.getBinaryDownloadURL(context, "photo_d", fileName, false);
	}
}
