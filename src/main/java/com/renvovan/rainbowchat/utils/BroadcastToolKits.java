/*
 * Registers and unregisters receivers for two app-specific broadcast actions. Both register
 * methods go through one helper that picks the call by API level. The unregister methods are plain
 * unregisterReceiver calls on the given context.
 */
package com.renvovan.rainbowchat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 应用内广播的注册与注销.
 */
public class BroadcastToolKits
{
	/** 位置消息的地图预览图上传完成（extra "fname"：预览图文件名） */
	public final static String ACTION_LOCATION_MSG_PREVIEW_IMG_UPLOADED = "com.renvovan.rainbowchat.location_msg_preview_img_uploaded";
	/** 某群的头像已变，需清掉缓存（extra "gid"） */
	public final static String ACTION_RESET_GROUP_AVATAR_CACHE = "com.renvovan.rainbowchat.reset_group_avatar_cache";

	public static void locationMsgPreviewImgUploaded_REGISTER(Context context, BroadcastReceiver receiver)
	{
		register(context, receiver, ACTION_LOCATION_MSG_PREVIEW_IMG_UPLOADED);
	}

	public static void locationMsgPreviewImgUploaded_UNREGISTER(Context context, BroadcastReceiver receiver)
	{
		// The receiver must have been registered on this context, otherwise unregisterReceiver
		// throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
	}

	public static void resetGroupAvatarCache_REGISTER(Context context, BroadcastReceiver receiver)
	{
		register(context, receiver, ACTION_RESET_GROUP_AVATAR_CACHE);
	}

	public static void resetGroupAvatarCache_UNREGISTER(Context context, BroadcastReceiver receiver)
	{
		context.unregisterReceiver(receiver);
	}

	private static void register(Context context, BroadcastReceiver receiver, String action)
	{
		// From API 33 the receiver is flagged not exported, so broadcasts from other apps cannot
		// reach it. Older levels lack that flag and use the two-argument call.
		if(Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, new IntentFilter(action));
	}
}
