// Stand-in for com.tencent.mmkv.MMKV (the served AAR's native library can't load on the JVM).
// initialize makes the storage folder the real library would use and returns it.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV
{
	public static String initialize(Context context)
	{
		// Only makes the folder and returns its path; MMKV's initialize would also load its native
		// library and set this folder up as its storage root.
		File root = new File(context.getFilesDir(), "mmkv");
		root.mkdirs();
		return root.getAbsolutePath();
	}
}
