// Stand-in for com.chenzhou.qx.library.DeviceIdUtil (a private library no registry serves): gives
// this install a device id once, a random UUID kept through PreferencesUtils.
package com.chenzhou.qx.library;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class DeviceIdUtil
{
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * Creates the id on the first run and keeps it afterwards.
	 *
	 * @param log true to write the id to the log
	 */
	public static void init(Context context, boolean log)
	{
		String id = PreferencesUtils.getString(context, KEY_DEVICE_ID);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			PreferencesUtils.putString(context, KEY_DEVICE_ID, id);
		}
		if (log)
			Log.i("DeviceIdUtil", "device id " + id);
	}
}
