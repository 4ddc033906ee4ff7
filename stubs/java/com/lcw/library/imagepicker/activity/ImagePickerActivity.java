// Stand-in for the picker screen of com.lcw.library:imagepicker (JitPack only): opens the system
// picker, copies what it returns into files of this app's cache (a picked file:// keeps its path)
// and returns their paths as ImagePicker.EXTRA_SELECT_IMAGES.
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity
{
	public static final String KEY_TITLE = "title";
	public static final String KEY_TYPE = "type";
	public static final String KEY_MAX_COUNT = "maxCount";

	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra(KEY_MAX_COUNT, 1);
		String type = getIntent().getStringExtra(KEY_TYPE);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
				.setType(type)
				.addCategory(Intent.CATEGORY_OPENABLE)
				.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
		if ("*/*".equals(type))
			pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
		startActivityForResult(Intent.createChooser(pick, getIntent().getStringExtra(KEY_TITLE)), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ArrayList<Uri> uris = new ArrayList<>();
		if (resultCode == RESULT_OK && data != null)
		{
			ClipData clip = data.getClipData();
			if (clip != null)
			{
				for (int i = 0; i < clip.getItemCount(); i++)
					uris.add(clip.getItemAt(i).getUri());
			}
			else if (data.getData() != null)
				uris.add(data.getData());
		}
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < uris.size() && paths.size() < maxCount; i++)
		{
			try
			{
				paths.add(toFile(uris.get(i), i));
			}
			catch (IOException e)
			{
				Log.w("ImagePicker", "can't read " + uris.get(i), e);
			}
		}
		if (paths.isEmpty())
			setResult(RESULT_CANCELED);
		else
			setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths));
		finish();
	}

	private String toFile(Uri uri, int index) throws IOException
	{
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		File dir = new File(getCacheDir(), "imagepicker");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + "_" + index + "." + (ext == null ? "jpg" : ext));
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file))
		{
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		return file.getAbsolutePath();
	}
}
