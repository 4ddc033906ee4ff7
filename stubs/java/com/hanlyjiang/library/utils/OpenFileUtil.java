// Stand-in for com.hanlyjiang.library.utils.OpenFileUtil (a viewer module with no published
// artifact): opens a local file in another app with ACTION_VIEW by its MIME type. The app's
// framework has the same helper (com.selsatec.android.OpenFileUtil), so this hands over to it.
package com.hanlyjiang.library.utils;

import android.content.Context;

public class OpenFileUtil
{
	/** False when the file is missing or no app opens it. */
	public static boolean openFile(Context context, String localPath)
	{
		return com.selsatec.android.OpenFileUtil.openFile(context, localPath);
	}
}
