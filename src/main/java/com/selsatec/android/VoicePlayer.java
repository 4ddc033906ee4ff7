/*
 * Holds at most one MediaPlayer. play releases any current player before making a new one, and
 * both the completion listener and stop release it, so a finished or stopped file leaves no native
 * player behind.
 */
package com.selsatec.android;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Observer;

/**
 * Plays one voice file at a time. The completion observer is told when a file plays to its end.
 */
public class VoicePlayer
{
	protected Context context;
	private MediaPlayer player;
	private Observer onCompletionObserver;

	public VoicePlayer(Context context)
	{
		this.context = context;
	}

	public void setOnCompletionObserver(Observer onCompletionObserver)
	{
		this.onCompletionObserver = onCompletionObserver;
	}

	/**
	 * Stops what is playing and plays the file at path.
	 */
	public void play(String path) throws Exception
	{
		release();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// The player is released before the observer is told, so the observer can call
				// play again at once; update gets null for both arguments.
				release();
				if (onCompletionObserver != null)
					onCompletionObserver.update(null, null);
			}
		});
		player.setDataSource(path);
		// prepare blocks the calling thread until the file is ready to play.
		player.prepare();
		player.start();
	}

	public void stop()
	{
		if (player != null && player.isPlaying())
			player.stop();
		release();
	}

	public void release()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}
}
