/*
 * Turns a Uri into a File. File Uris use their path directly; any other Uri is asked, through the
 * content resolver, for its media DATA column.
 */
package com.selsatec.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the local file behind a file:// or content:// Uri.
 */
public class UriToFileHelper
{
	/**
	 * @return the file, or null when the Uri names no local file
	 */
	public static File uri2File(Context context, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
			return new File(uri.getPath());

		Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		// A provider that cannot answer gives no cursor; an empty cursor or a null column value
		// also ends in null.
		if (c == null)
			return null;
		try
		{
			return c.moveToFirst() && c.getString(0) != null ? new File(c.getString(0)) : null;
		}
		finally
		{
			c.close();
		}
	}
}
