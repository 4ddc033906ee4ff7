/*
 * startListen records the start time and registers one observer on the internal and one on the
 * external image collection, both calling back on the main thread. Each change queries the newest
 * image; if it passes the time and keyword checks, its path goes to the listener once. stopListen
 * unregisters the observers made by the latest startListen. A null listener means shots are still
 * detected but not reported.
 */
package com.renvovan.rainbowchat.framewok;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 截屏监听：监视媒体库中新增的图片，路径中带有截屏关键字、且是开始监听后刚拍下的即认为用户截了屏.
 */
public class ScreenShotListenManager
{
	private final static String TAG = ScreenShotListenManager.class.getSimpleName();
	private final static String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot"
			, "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "截屏"};

	public interface OnScreenShotListener
	{
		void onShot(String imagePath);
	}

	private final Context context;
	private OnScreenShotListener listener;
	private long startListenTime;
	private String lastShotPath;
	private ContentObserver internalObserver, externalObserver;

	private ScreenShotListenManager(Context context)
	{
		this.context = context;
	}

	public static ScreenShotListenManager newInstance(Context context)
	{
		return new ScreenShotListenManager(context);
	}

	public void setListener(OnScreenShotListener listener)
	{
		this.listener = listener;
	}

	public void startListen()
	{
		startListenTime = System.currentTimeMillis();
		// The main-looper handler makes onChange, the query and the listener callback all run on
		// the UI thread.
		Handler h = new Handler(Looper.getMainLooper());
		internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, h);
		externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, h);
		// notifyForDescendants true also reports changes to single image rows under each
		// collection URI.
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
	}

	public void stopListen()
	{
		if(internalObserver != null)
			context.getContentResolver().unregisterContentObserver(internalObserver);
		if(externalObserver != null)
			context.getContentResolver().unregisterContentObserver(externalObserver);
		internalObserver = externalObserver = null;
	}

	/** 取最新的一张图片，判断是否是刚截的屏 */
	private void handleMediaContentChange(Uri contentUri)
	{
		Cursor c = null;
		try
		{
			// Only the path and add time are read, newest first, so moveToFirst lands on the most
			// recent image.
			c = context.getContentResolver().query(contentUri
					, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED}
					, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
			if(c == null || !c.moveToFirst())
				return;
			String path = c.getString(0);
			// DATE_ADDED is stored in seconds, so it is scaled to milliseconds before comparing
			// with currentTimeMillis.
			long dateAdded = c.getLong(1) * 1000;
			// The image is rejected if it was the one already reported, was added more than one
			// second before listening began, or lies more than ten seconds from now. For example,
			// listening from 100000 ms, an image at 98500 ms is dropped, and one at 100500 ms
			// passes while now is before 110500.
			if(path == null || path.equals(lastShotPath) || dateAdded < startListenTime - 1000
					|| Math.abs(System.currentTimeMillis() - dateAdded) > 10 * 1000)
				return;
			// Matching runs on the lower-cased path, so the keywords are kept in lower case.
			String lower = path.toLowerCase();
			for(String k : KEYWORDS)
			{
				if(lower.contains(k))
				{
					// Remembering the path stops a second change notice for the same image from
					// reporting it twice.
					lastShotPath = path;
					if(listener != null)
						listener.onShot(path);
					return;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception from the query or from the listener is only logged, and the cursor is
			// still closed below.
			Log.w(TAG, e);
		}
		finally
		{
			if(c != null)
				c.close();
		}
	}

	private class MediaObserver extends ContentObserver
	{
		private final Uri contentUri;

		MediaObserver(Uri contentUri, Handler handler)
		{
			super(handler);
			this.contentUri = contentUri;
		}

		@Override
		public void onChange(boolean selfChange)
		{
			handleMediaContentChange(contentUri);
		}
	}
}
