// Stand-in for com.hanlyjiang.library.fileviewer.FileViewer (a MuPDF viewer module with no
// published artifact): hands a PDF to the PDF viewer installed on the device (ACTION_VIEW).
package com.hanlyjiang.library.fileviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selsatec.android.OpenFileUtil;

import java.io.File;

public class FileViewer
{
	/** A file:// uri is shared through the app's FileProvider, as other apps can't read it. */
	public static void startMuPDFActivityByUri(Activity activity, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
			uri = OpenFileUtil.getUri(activity, new File(uri.getPath()));
		activity.startActivity(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(uri, "application/pdf")
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}
}
