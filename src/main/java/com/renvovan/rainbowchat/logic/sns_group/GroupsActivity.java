/*
 * Builds a group avatar address from the avatar download root, a fixed action and the given gid as
 * a query parameter.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.app.Activity;
import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;

/**
 * 群组（我的群列表在客户端中尚未开放，目前只提供群头像的下载地址）.
 */
public class GroupsActivity extends Activity
{
	/**
	 * 群头像的下载地址（与用户头像同一个下载服务，以群id区分）.
	 */
	public static String getGroupAvatarDownloadURL(Context context, String gid)
	{
		return MyApplication.AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=gavartar_d&gid=" + gid;
	}
}
