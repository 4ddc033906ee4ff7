/*
 * Schedules a one-shot callback from the constructor. The handler is bound to the main looper, so
 * fireRun runs on the main thread whichever thread builds the object.
 */
package com.selsatec.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs {@link #fireRun()} once on the main thread after the given delay, counted from
 * construction, unless {@link #stop()} is called first.
 */
public abstract class DelayedHandler
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			fireRun();
		}
	};

	public DelayedHandler(long delayMillis)
	{
		handler.postDelayed(runnable, delayMillis);
	}

	/** cancels the pending run */
	public void stop()
	{
		// Once fireRun has started, this has no effect.
		handler.removeCallbacks(runnable);
	}

	protected abstract void fireRun();
}
