/*
 * Reports whether an activity is currently resumed by reading its lifecycle state. Activities that
 * are not LifecycleOwners are always reported as not in the foreground.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class ActivityUtils
{
	/** activity是否在前台（已resume，用户正看着它） */
	public static boolean isForeground(Activity activity)
	{
		return activity instanceof LifecycleOwner
				&& ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
	}
}
