/*
 * Binds to the VideoView in the given Activity's layout and turns its completion and error events
 * into a single playComplete call. The default version of that call stops playback, and subclasses
 * may override it.
 */
package com.selsatec.android.shortvideo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.gxapp.hello.R;

/**
 * Plays a video file in the player screen's VideoView (common_short_video_player_ac_videoView).
 * {@link #playComplete(boolean)} is called when it ends or fails.
 */
public class VideoPlayWrapper
{
	private final VideoView videoView;

	public VideoPlayWrapper(Activity parentActivity)
	{
		this.videoView = (VideoView) parentActivity.findViewById(R.id.common_short_video_player_ac_videoView);
		this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				playComplete(false);
			}
		});
		this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				playComplete(true);
				// Returning true marks the error as handled, so the completion listener is not
				// also called and playComplete runs once.
				return true;
			}
		});
	}

	public void play(String filePath) throws Exception
	{
		videoView.setVideoPath(filePath);
		videoView.start();
	}

	public void stop()
	{
		videoView.stopPlayback();
	}

	/**
	 * @param error true when playing failed
	 */
	protected void playComplete(boolean error)
	{
		videoView.stopPlayback();
	}
}
