/*
 * Loads an image from a URL on a new background thread and shows it in an ImageView on the main
 * thread through mainHandler. The view's tag holds the URL it currently wants, and a result is
 * applied only while the tag still matches.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows an image from a URL in an ImageView, without keeping it: the default image shows until
 * it arrives, the failure image if it cannot be loaded. A view given another URL meanwhile keeps
 * the newer one.
 */
public class AsyncBitmapLoader2
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void loadBitmap(final ImageView imageView, final String url, int defaultResId, final int failResId)
	{
		imageView.setImageResource(defaultResId);
		// The tag is set before the thread starts, so a later call on the same view replaces this
		// URL and makes this call's result stale.
		imageView.setTag(url);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap b = null;
				try
				{
					InputStream in = new URL(url).openStream();
					try
					{
						b = BitmapFactory.decodeStream(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (Exception e)
				{
					// b stays null: the failure image shows
				}
				final Bitmap result = b;
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!url.equals(imageView.getTag()))
							return;
						// A failed download and a decodeStream that returns null both end here
						// with a null result, so the failure image shows.
						if (result != null)
							imageView.setImageBitmap(result);
						else
							imageView.setImageResource(failResId);
					}
				});
			}
		}).start();
	}
}
