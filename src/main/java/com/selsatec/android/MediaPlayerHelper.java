/*
 * Keeps one process-wide helper, created on first use, that makes prepared players from raw sound
 * resources and can play a sound once without the caller tracking it.
 */
package com.selsatec.android;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's short sounds (R.raw).
 */
public class MediaPlayerHelper
{
	private static MediaPlayerHelper instance;

	private final Context context;

	private MediaPlayerHelper(Context context)
	{
		// Holding the application context keeps the singleton from pinning whatever Activity was
		// passed; only the first caller's context is ever used.
		this.context = context.getApplicationContext();
	}

	public static synchronized MediaPlayerHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new MediaPlayerHelper(context);
		return instance;
	}

	/**
	 * Plays the sound once; the player is released when it ends.
	 */
	public void play(int rawResId)
	{
		MediaPlayer player = createMediaPlayer(rawResId);
		// MediaPlayer.create gives null when the sound cannot be opened
		if (player == null)
			return;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Releasing on completion frees the native player without the caller keeping a
				// reference.
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * @return a prepared player of the sound (the caller starts and releases it), or null when it
	 * cannot be opened
	 */
	public MediaPlayer createMediaPlayer(int rawResId)
	{
		return MediaPlayer.create(context, rawResId);
	}
}
