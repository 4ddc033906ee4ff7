/*
 * Opens the vendor autostart settings screen supplied by PermissionManager. When no activity
 * handles that intent, it falls back to this app's system details page.
 */
package com.renvovan.rainbowchat.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.renvovan.rainbowchat.permission.PermissionManager;

public class AutostartSettingUtils
{
	/** 打开本机厂商的自启动设置页，没有时打开本应用的系统设置页 */
	public static void startToAutoStartSetting(Context context)
	{
		try
		{
			context.startActivity(PermissionManager.getAutostartSettingIntent(context));
		}
		catch (ActivityNotFoundException e)
		{
			// The package URI selects this app's details page, and FLAG_ACTIVITY_NEW_TASK allows
			// starting it from a non-activity context.
			context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
					.setData(Uri.fromParts("package", context.getPackageName(), null))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
