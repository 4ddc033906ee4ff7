/*
 * Sets or clears FLAG_TRANSLUCENT_STATUS on an activity's window, so its content can be laid out
 * beneath the status bar; calling twice with the same value changes nothing.
 */
package com.selsatec.android.x;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helpers.
 */
public class XToolKits
{
	/**
	 * Lets the screen draw under a see-through status bar, or not.
	 */
	public static void setStatusBarTranslucent(Activity activity, boolean translucent)
	{
		if (translucent)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
