/*
 * One shared instance holds a Stack of activities in the order they were added, and lookups scan
 * from the top so the newest match wins. finishAllActivity finishes a copy of the stack and then
 * clears it, and AppExit follows that by killing the process.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities. Activities add themselves when created and remove themselves
 * when destroyed (see widget.BaseActivity); the last one added is the current one.
 */
public class AppManager
{
	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager()
	{
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity)
	{
		// Removes the first matching entry; an activity that is not on the stack is ignored.
		activityStack.remove(activity);
	}

	public Stack<Activity> getActivityStack()
	{
		// The live stack is returned, so changes made by callers affect this manager.
		return activityStack;
	}

	/**
	 * @return the activity added last, or null when none is open
	 */
	public Activity currentActivity()
	{
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * @return the newest open activity of the given class, or null
	 */
	public Activity findActivity(Class<?> cls)
	{
		for (int i = activityStack.size() - 1; i >= 0; i--)
		{
			if (cls.isInstance(activityStack.get(i)))
				return activityStack.get(i);
		}
		return null;
	}

	public void finishAllActivity()
	{
		// A copy is iterated, so removals made while the activities finish cannot disturb the
		// loop.
		for (Activity a : new ArrayList<Activity>(activityStack))
			a.finish();
		// Cleared here without waiting for each activity to remove itself.
		activityStack.clear();
	}

	/**
	 * Finishes every activity and ends the app's process.
	 */
	public void AppExit(Context context)
	{
		finishAllActivity();
		// Kills the current process right after asking the activities to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
