// Stand-in for com.chenzhou.qx.library.PreferencesUtils (a private library no registry serves):
// booleans and strings kept in the app's SharedPreferences file.
package com.chenzhou.qx.library;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils
{
	private static final String PREFERENCE_NAME = "chenzhou_prefs";

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** Returns false when the key was never stored. */
	public static boolean getBoolean(Context context, String key)
	{
		return prefs(context).getBoolean(key, false);
	}

	public static boolean putBoolean(Context context, String key, boolean value)
	{
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	/** Returns null when the key was never stored. */
	public static String getString(Context context, String key)
	{
		return prefs(context).getString(key, null);
	}

	public static boolean putString(Context context, String key, String value)
	{
		return prefs(context).edit().putString(key, value).commit();
	}
}
