/*
 * Builds the names, local folders and download URLs for short videos and their first-frame
 * thumbnails. Names are derived from duration and MD5, so a thumbnail name follows from the video
 * name alone.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

/**
 * 短视频的辅助工具类：文件和首帧预览图的命名、存放目录和下载地址.
 */
public class ReceivedShortVideoHelper
{
	/**
	 * 构造短视频的“标准”文件名.
	 *
	 * @param duration 时长（单位：毫秒）
	 * @return 格式是：<时长（毫秒）>_<MD5>.mp4 的文件名（时长可用SendVoiceHelper.getDurationFromVoiceFileName解析）
	 */
	public static String constructShortVideoFileName(long duration, String fileMd5)
	{
		// Example: 5230 ms and MD5 abc give 5230_abc.mp4.
		return duration + "_" + fileMd5 + ".mp4";
	}

	/** 短视频首帧预览图的文件名：“th_”加去掉扩展名的视频文件名加“.jpg”，参数为null时返回null */
	public static String constructShortVideoThumbName_localSaved(String shortVideoFileName)
	{
		if(shortVideoFileName == null)
			return null;
		// dot > 0 keeps a name that starts with a dot whole. For example, 5230_abc.mp4 gives
		// th_5230_abc.jpg, and a name with no dot just gets .jpg appended.
		int dot = shortVideoFileName.lastIndexOf('.');
		return "th_" + (dot > 0 ? shortVideoFileName.substring(0, dot) : shortVideoFileName) + ".jpg";
	}

	/** 短视频文件的存放目录（带“/”），如：/sdcard/.helloApp/video/ ，外部存储不可用时返回null。 */
	public static String getReceivedShortVideoSavedDirHasSlash()
	{
		String temp = SendImageHelper.getAppSubDir("video");
		return (temp == null ? null : temp + "/");
	}

	/** 首帧预览图的存放目录（与聊天图片相同，聊天列表由同一个图片加载器显示它们），外部存储不可用时返回null。 */
	public static String getReceivedShortVideoPreviewSavedDirHasSlash()
	{
		String temp = SendImageHelper.getAppSubDir("img");
		return (temp == null ? null : temp + "/");
	}

	/** 短视频文件的下载URL */
	public static String getShortVideoDownloadURL(Context context, String fileName, String fileMd5)
	{
		return downloadURL(context, MyApplication.SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT, fileName, fileMd5);
	}

	/** 短视频首帧预览图的下载URL */
	public static String getShortVideoThumbDownloadURL(Context context, String thumbName, String fileMd5)
	{
		return downloadURL(context, MyApplication.SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT, thumbName, fileMd5);
	}

	private static String downloadURL(Context context, String root, String fileName, String fileMd5)
	{
		RosterElementEntity myInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Without local user info, user_uid is sent empty instead of failing. The same query
		// layout is used for both videos and thumbnails.
		return root + "?user_uid=" + (myInfo == null ? "" : myInfo.getUser_uid()) + "&file_name=" + fileName + "&file_md5=" + fileMd5;
	}
}
