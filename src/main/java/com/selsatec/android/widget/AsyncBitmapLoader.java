/*
 * Resolves an image in three tiers: the in-memory LruCache by key, then the file in the save
 * folder, then a download on a shared three-thread pool. A download is decoded on the worker
 * thread. On the main thread the loader then clears the in-flight mark, caches the bitmap, tells
 * the file-name observer and calls the callback; loading keeps one download per URL.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.HttpFileDownloadHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs, keeping them in a local folder and in memory. loadBitmap returns the
 * image at once when it is in memory or in the folder; otherwise it downloads it in the background
 * and hands it to the ImageCallBack on the main thread (and returns null).
 */
public class AsyncBitmapLoader
{
	private static final String TAG = AsyncBitmapLoader.class.getSimpleName();
	/**
	 * Shared by all loaders, so at most three downloads run at once in the process.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Joined to file names by plain concatenation, so it must end with a separator.
	 */
	private final String saveDirHasSlash;
	/** keyed by URL (or by file name when there is no URL) */
	private final LruCache<String, Bitmap> cache;
	/** the URLs being downloaded */
	private final HashSet<String> loading = new HashSet<String>();

	public AsyncBitmapLoader(String saveDirHasSlash)
	{
		// The default budget is a sixteenth of the heap in KB; e.g. a 256 MB heap gives 262144 KB
		// / 16 = 16384 KB.
		this(saveDirHasSlash, (int) (Runtime.getRuntime().maxMemory() / 1024 / 16));
	}

	/**
	 * @param cacheSizeKB how much memory the cached images may take, in KB
	 */
	public AsyncBitmapLoader(String saveDirHasSlash, int cacheSizeKB)
	{
		this.saveDirHasSlash = saveDirHasSlash;
		this.cache = new LruCache<String, Bitmap>(cacheSizeKB)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				// Measured in KB to match the budget's unit; a 1000x1000 ARGB_8888 bitmap counts
				// as 4000000 / 1024 = 3906.
				return value.getByteCount() / 1024;
			}
		};
	}

	public Bitmap loadBitmap(ImageView imageView, String url, String fileName, ImageCallBack callBack)
	{
		return loadBitmap(imageView, url, fileName, callBack, null, 0, 0, false);
	}

	public Bitmap loadBitmap(ImageView imageView, String url, String fileName, ImageCallBack callBack, int width, int height)
	{
		return loadBitmap(imageView, url, fileName, callBack, null, width, height, false);
	}

	/**
	 * @param fileName the name the image is kept under in the folder; null takes it from the URL
	 * @param fileNameObserver told the file name after a download, or null
	 * @param width the image is loaded downsampled to about this size (0: full size)
	 * @param reload true to download again even when the file is in the folder
	 * @return the image, or null when it is being downloaded (or url is null and it is not kept)
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, String fileName, final ImageCallBack callBack
			, final Observer fileNameObserver, final int width, final int height, boolean reload)
	{
		// With a null URL the file name is the key, so only an image already in memory or in the
		// folder can be returned.
		final String key = url != null ? url : fileName;
		if (key == null)
			return null;
		Bitmap b = cache.get(key);
		// The memory check comes before reload is looked at, so reload only skips the folder copy.
		if (b != null)
			return b;

		final String name = fileName != null ? fileName : HttpFileDownloadHelper.getFileNameOfURL(url);
		final File file = new File(saveDirHasSlash + name);
		// A file that exists but cannot be decoded falls through to a new download.
		if (!reload && file.exists() && (b = decode(file, width, height)) != null)
		{
			cache.put(key, b);
			return b;
		}
		// A second request for a URL that is already downloading returns null at once, and only
		// the first request's callback hears the result.
		if (url == null || !loading.add(url))
			return null;

		pool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap loaded = null;
				try
				{
					// download writes straight into the folder file and deletes it on failure.
					HttpFileDownloadHelper.download(url, file, null);
					loaded = decode(file, width, height);
				}
				catch (Exception e)
				{
					Log.w(TAG, "loading " + url + " failed: " + e.getMessage());
				}
				final Bitmap result = loaded;
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						loading.remove(url);
						if (result == null)
						{
							callBack.imageLoadFaild(imageView);
							return;
						}
						cache.put(key, result);
						if (fileNameObserver != null)
							fileNameObserver.update(null, name);
						callBack.imageLoad(imageView, result);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(File file, int width, int height)
	{
		String path = file.getAbsolutePath();
		// The bounds passed are twice the requested size; e.g. a 4000x3000 image for 500x500 uses
		// the limit 1000x1000 and is decoded with sample size 4.
		return BitmapHelper.loadLocalBitmap(path, width > 0 && height > 0 ? BitmapHelper.computeSampleSize2(path, width * 2, height * 2) : 1);
	}

	/** forgets the image of url kept in memory, so that the next load reads it again */
	public void clearCache(String url)
	{
		// Only the memory copy is dropped; the file stays, so the next load decodes it from the
		// folder.
		cache.remove(url);
	}

	public interface ImageCallBack
	{
		/** the image has been loaded (main thread) */
		void imageLoad(ImageView imageView, Bitmap bitmap);

		/** the image could not be loaded; nothing happens unless overridden */
		default void imageLoadFaild(ImageView imageView)
		{
		}
	}
}
