/*
 * Builds and reads the extras of the image viewer and short-video player screens with one shared
 * set of private keys. An intent made here must be read back by the matching parse method, which
 * returns the values as a positional list in a fixed order. Both screen kinds store their type as
 * an int under the same key, so each parse method supplies its own default.
 */
package com.selsatec.android;

import android.content.Context;
import android.content.Intent;

import com.selsatec.android.shortvideo.ShortVideoPlayerActivity;
import com.selsatec.android.widget.ImageViewActivity;

import java.util.ArrayList;

/**
 * Intents of the framework's screens: the image viewer and the short-video player. Each screen
 * reads its extras back with the parse method beside its create method.
 */
public class IntentFactory
{
	/**
	 * The keys are private, so only this class's create and parse methods agree on them.
	 */
	private static final String TYPE = "__type__", SRC = "__src__", DIR = "__dir__", PATHS = "__paths__", EX1 = "__ex1__", EX2 = "__ex2__";

	/**
	 * Opens target (ImageViewActivity or a subclass of it) on an image.
	 *
	 * @param type one of ImageViewActivity.ImageDataType
	 * @param src the file path, Uri or URL of the image
	 * @param saveDir for a URL, the folder the image is downloaded into
	 * @param imagePaths several picked image files, or null
	 * @param exData1 free data for target (the chat id when previewing an image to send)
	 * @param exData2 free data for target (the chat type when previewing an image to send)
	 */
	public static Intent createImageViewActivityIntent(Context context, Class<? extends ImageViewActivity> target, int type, String src
			, String saveDir, ArrayList<String> imagePaths, String exData1, String exData2)
	{
		// Null values are stored as well, and the parse method reads them back as null.
		return new Intent(context, target).putExtra(TYPE, type).putExtra(SRC, src).putExtra(DIR, saveDir)
				.putExtra(PATHS, imagePaths).putExtra(EX1, exData1).putExtra(EX2, exData2);
	}

	public static Intent createImageViewActivityIntent_fromFile(Context context, String filePath)
	{
		// The fixed-type shortcuts always open the base ImageViewActivity; opening a subclass
		// needs the full method.
		return createImageViewActivityIntent(context, ImageViewActivity.class, ImageViewActivity.ImageDataType.FILE_PATH, filePath, null, null, null, null);
	}

	public static Intent createImageViewActivityIntent_fromUrl(Context context, String url, String saveDir)
	{
		return createImageViewActivityIntent(context, ImageViewActivity.class, ImageViewActivity.ImageDataType.URL, url, saveDir, null, null, null);
	}

	/**
	 * @return [type (Integer), src, saveDir, imagePaths (ArrayList&lt;String&gt;), exData1, exData2]
	 */
	public static ArrayList<Object> parseImageViewActivityIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		// An intent without the type extra reads as FILE_PATH.
		ret.add(intent.getIntExtra(TYPE, ImageViewActivity.ImageDataType.FILE_PATH));
		ret.add(intent.getStringExtra(SRC));
		ret.add(intent.getStringExtra(DIR));
		// Null when no list was put or it was put as null.
		ret.add(intent.getStringArrayListExtra(PATHS));
		ret.add(intent.getStringExtra(EX1));
		ret.add(intent.getStringExtra(EX2));
		return ret;
	}

	public static Intent createShortVideoPlayerActivityIntent_fromFile(Context context, String filePath)
	{
		// A file intent puts no folder, so index 2 of its parsed list is null.
		return new Intent(context, ShortVideoPlayerActivity.class).putExtra(TYPE, ShortVideoPlayerActivity.VideoDataType.FILE_PATH)
				.putExtra(SRC, filePath);
	}

	public static Intent createShortVideoPlayerActivityIntent_fromUrl(Context context, String url, String saveDir)
	{
		return new Intent(context, ShortVideoPlayerActivity.class).putExtra(TYPE, ShortVideoPlayerActivity.VideoDataType.URL)
				.putExtra(SRC, url).putExtra(DIR, saveDir);
	}

	/**
	 * @return [type (Integer, a ShortVideoPlayerActivity.VideoDataType), file path or URL, saveDir]
	 */
	public static ArrayList<Object> parseShortVideoPlayerActivityIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		ret.add(intent.getIntExtra(TYPE, ShortVideoPlayerActivity.VideoDataType.FILE_PATH));
		ret.add(intent.getStringExtra(SRC));
		ret.add(intent.getStringExtra(DIR));
		return ret;
	}
}
