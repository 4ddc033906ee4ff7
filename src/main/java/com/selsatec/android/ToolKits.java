/*
 * Wraps small system calls: the app label, a manifest meta-data lookup, a clipboard copy, hiding
 * the keyboard, saving a bitmap to the gallery and grabbing a video's first frame. Each call
 * stands alone and keeps no state.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * Small helpers around the Android system.
 */
public class ToolKits
{
	public static String getAppName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * @return the manifest's application meta-data value for key, or null
	 */
	public static String getApplicationMetaData(Context context, String key)
	{
		try
		{
			// GET_META_DATA is needed for metaData to be filled at all; without it the bundle is
			// null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest value that parses as a number or boolean is not stored as a String, so
			// getString gives null for it too.
			return ai.metaData == null ? null : ai.metaData.getString(key);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static void copyTextToClipborad(Context context, String text)
	{
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void hideInputMethod(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Adds the bitmap to the phone's picture gallery, titled with the file name of path.
	 *
	 * @return true when the gallery took it
	 */
	public static boolean saveBmp2Gallery(String path, Context context, Bitmap bitmap)
	{
		// insertImage returns null on failure; only the title comes from path, and the pixels come
		// from bitmap.
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, new File(path).getName(), null) != null;
	}

	/**
	 * @return the video's first frame, or null when it cannot be read
	 */
	public static Bitmap getFirstFrameForVideo(String videoPath)
	{
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try
		{
			r.setDataSource(videoPath);
			// Time 0 asks for the frame at the start; the retriever may return the nearest key
			// frame.
			return r.getFrameAtTime(0);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				// A failing release is swallowed so it cannot replace the frame or the null being
				// returned.
				r.release();
			}
			catch (Exception e)
			{
			}
		}
	}
}
