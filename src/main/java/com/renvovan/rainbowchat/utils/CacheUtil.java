/*
 * Measures and empties the app's internal and external cache directories, or any directory given
 * by path. It uses recursive size and delete helpers that tolerate missing directories.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;

import com.selsatec.epc.common.util.CommonUtils;

import java.io.File;

/**
 * 应用缓存（内部及外部cache目录）和某个文件目录的大小计算与清除.
 */
public class CacheUtil
{
	public static String getTotalCacheSize(Context context) throws Exception
	{
		// getExternalCacheDir can return null when external storage is unavailable, and
		// getFolderSize counts that as 0.
		return CommonUtils.getConvenientFileSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()), 2);
	}

	public static void clearAllCache(Context context)
	{
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	public static String getFileCacheSize(Context context, String dir) throws Exception
	{
		return CommonUtils.getConvenientFileSize(getFolderSize(new File(dir)), 2);
	}

	public static void clearFileAllCache(Context context, String dir)
	{
		deleteDir(new File(dir));
	}

	private static long getFolderSize(File f)
	{
		// A null or missing entry counts 0, a file counts its length, and a directory counts the
		// sum over its children. A directory that cannot be listed counts 0.
		if(f == null || !f.exists())
			return 0;
		if(f.isFile())
			return f.length();
		long size = 0;
		File[] list = f.listFiles();
		if(list != null)
			for(File c : list)
				size += getFolderSize(c);
		return size;
	}

	/** 删除目录中的全部内容（目录本身保留） */
	private static void deleteDir(File dir)
	{
		File[] list = dir == null ? null : dir.listFiles();
		if(list == null)
			return;
		for(File c : list)
		{
			if(c.isDirectory())
				deleteDir(c);
			// Children are emptied first because File.delete fails on a non-empty directory. The
			// result of delete is not checked.
			c.delete();
		}
	}
}
