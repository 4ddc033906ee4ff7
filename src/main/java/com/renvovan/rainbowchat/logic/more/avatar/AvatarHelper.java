/*
 * Static helpers for avatars. The cache directory is the "avatar" app subdirectory from
 * SendImageHelper, the download URL is a fixed server root plus the uid, and the viewer is
 * launched with both.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.IntentFactory;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;

/**
 * 用户头像的辅助工具类：头像的缓存目录、下载地址和查看大图.
 */
public class AvatarHelper
{
	/** 头像缓存目录（带“/”），如：/sdcard/.helloApp/avatar/ ，外部存储不可用时返回null。 */
	public static String getUserAvatarSavedDirHasSlash(Context context)
	{
		String temp = getUserAvatarSavedDir(context);
		// A null directory stays null instead of becoming the text "null/".
		return (temp == null ? null : temp + "/");
	}

	/** 头像缓存目录（不带“/”），如：/sdcard/.helloApp/avatar ，外部存储不可用时返回null。 */
	public static String getUserAvatarSavedDir(Context context)
	{
		return SendImageHelper.getAppSubDir("avatar");
	}

	/** 用户uid的头像的下载URL（服务端返回该用户当前的头像） */
	public static String getUserAvatarDownloadURL(Context context, String uid)
	{
		// The uid is appended directly to the query string, e.g. uid 123 gives the root followed
		// by ?user_uid=123.
		return MyApplication.AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT + "?user_uid=" + uid;
	}

	/**
	 * 查看用户的头像大图（从服务端下载最新的头像）.
	 *
	 * @param saveDir 大图的保存目录，为null时存到头像缓存目录
	 */
	public static void showAvatarImage(Activity activity, String uid, String saveDir)
	{
		// The viewer always fetches from the server URL; a null saveDir falls back to the avatar
		// cache directory without the trailing slash.
		activity.startActivity(IntentFactory.createImageViewActivityIntent_fromUrl(activity
				, getUserAvatarDownloadURL(activity, uid), saveDir != null ? saveDir : getUserAvatarSavedDir(activity)));
	}
}
