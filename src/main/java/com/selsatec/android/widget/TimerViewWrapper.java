/*
 * Ticks the elapsed time for a screen. start records the time and runs tick, which works out the
 * seconds since then, formats them, and reposts itself every second on the activity's main looper
 * until stop.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.os.Handler;

import java.util.Locale;

/**
 * Counts the time since start() and hands it to timerChanged every second as "mm:ss", on the
 * main thread.
 */
public abstract class TimerViewWrapper
{
	private final Handler handler;
	private long startTime;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			// The value comes from the clock, not from counting ticks, so late ticks cause no
			// drift: 125 seconds gives "02:05".
			long s = (System.currentTimeMillis() - startTime) / 1000;
			timerChanged(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
			handler.postDelayed(this, 1000);
		}
	};

	public TimerViewWrapper(Activity parentActivity)
	{
		this.handler = new Handler(parentActivity.getMainLooper());
	}

	/** starts counting from 00:00 */
	public void start()
	{
		stop();
		startTime = System.currentTimeMillis();
		tick.run();
	}

	public void stop()
	{
		handler.removeCallbacks(tick);
	}

	protected abstract void timerChanged(String newTimeStr);
}
