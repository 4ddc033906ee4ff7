/*
 * Static file helpers: delete by path, take a name's extension, hash bytes with MD5 and read a
 * whole file into one array.
 */
package com.selsatec.epc.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: delete, extension, MD5 and reading a whole file.
 */
public class FileHelper
{
	/**
	 * @return true when the file existed and was deleted
	 */
	public static boolean deleteFile(String path)
	{
		return new File(path).delete();
	}

	/**
	 * @return the extension without the dot, e.g. "pdf" for "a.b.pdf", or null when there is none
	 */
	public static String getFileExName(String fileName)
	{
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		// Only the last dot counts; null, "readme" (no dot) and "a." (dot last) all give null.
		return dot < 0 || dot == fileName.length() - 1 ? null : fileName.substring(dot + 1);
	}

	/**
	 * @return the MD5 of the data as 32 lower-case hex digits
	 */
	public static String getFileMD5(byte[] data) throws NoSuchAlgorithmException
	{
		StringBuilder sb = new StringBuilder();
		// %02x formats a negative byte as its unsigned value, e.g. -1 as "ff", so each of the 16
		// digest bytes gives exactly two digits.
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static byte[] readFileWithBytes(File file) throws IOException
	{
		// The array is sized from the file length taken at the start.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try
		{
			int read = 0;
			// read() may return fewer bytes than asked, so the loop continues from the offset
			// reached until the array is full or the stream reports its end with -1.
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
			}
			return data;
		}
		finally
		{
			in.close();
		}
	}
}
