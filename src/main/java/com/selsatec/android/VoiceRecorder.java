/*
 * Drives a MediaRecorder together with a 200 ms main-thread ticker. start starts the recorder and
 * then posts the ticker, which updates duration and reports elapsed time and peak volume until
 * stop removes it. The recorder field doubles as the flag that isRecording and the ticker read.
 */
package com.selsatec.android;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

/**
 * Records the microphone into an AMR file. While recording, the subclass is told the elapsed
 * time (ms) and the volume five times a second, on the main thread.
 */
public abstract class VoiceRecorder
{
	private final Handler handler;
	private MediaRecorder recorder;
	private String filePath;
	private long startTime;
	private long duration;

	private final Runnable ticker = new Runnable()
	{
		@Override
		public void run()
		{
			// Copying the field to a local lets one tick use a single recorder even if stop clears
			// the field meanwhile; a null recorder ends the chain.
			MediaRecorder r = recorder;
			if (r == null)
				return;
			duration = System.currentTimeMillis() - startTime;
			durationChanged(duration);
			volumnCaptured(r.getMaxAmplitude());
			// Reposting itself every 200 ms gives the five updates a second.
			handler.postDelayed(this, 200);
		}
	};

	public VoiceRecorder(Activity parentActivity)
	{
		this.handler = new Handler(parentActivity.getMainLooper());
	}

	/**
	 * Starts recording into the file at path (its folder is made if missing).
	 */
	public synchronized void start(String path) throws Exception
	{
		new File(path).getParentFile().mkdirs();
		MediaRecorder r = new MediaRecorder();
		r.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder needs the format and then the encoder set after the source and before
		// prepare.
		r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		r.setOutputFile(path);
		r.prepare();
		r.start();
		filePath = path;
		startTime = System.currentTimeMillis();
		// recorder is set only after start succeeded, so a failure above leaves isRecording false
		// and no ticker running.
		recorder = r;
		handler.post(ticker);
	}

	/**
	 * Stops recording.
	 *
	 * @return the path of the recorded file
	 */
	public synchronized String stop()
	{
		handler.removeCallbacks(ticker);
		// Taken before stopping, so getDuration gives the length up to the stop call.
		duration = System.currentTimeMillis() - startTime;
		MediaRecorder r = recorder;
		recorder = null;
		try
		{
			r.stop();
		}
		finally
		{
			r.release();
		}
		return filePath;
	}

	public boolean isRecording()
	{
		return recorder != null;
	}

	public void resetDuration()
	{
		duration = 0;
	}

	/** the length of the last recording (or of the current one so far) in ms */
	public long getDuration()
	{
		return duration;
	}

	/** @param amplitude the loudest sample since the last call */
	protected abstract void volumnCaptured(double amplitude);

	protected abstract void durationChanged(long duration);
}
