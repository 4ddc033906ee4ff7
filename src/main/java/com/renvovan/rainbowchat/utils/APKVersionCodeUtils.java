/*
 * Reads this app's versionName from the package manager, returning an empty string if the package
 * lookup fails.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils
{
	/** 本应用的版本名（versionName），取不到时为"" */
	public static String getVerName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
