/*
 * Static helpers that turn loose input into usable values: empty checks, number parsing with a
 * fallback, page counts and readable byte sizes.
 */
package com.selsatec.epc.common.util;

import java.text.DecimalFormat;

/**
 * Small helpers for strings, numbers and sizes.
 */
public class CommonUtils
{
	public static boolean isStringEmpty(String s)
	{
		return isStringEmpty(s, false);
	}

	/**
	 * @param trim true to count a string of only spaces as empty
	 */
	public static boolean isStringEmpty(String s, boolean trim)
	{
		// Without trim, "  " has length 2 and is not empty; with trim it is empty.
		return s == null || (trim ? s.trim() : s).length() == 0;
	}

	public static int getIntValue(String s)
	{
		return getIntValue(s, 0);
	}

	/**
	 * @return the number in s, or defaultValue when s is null or not a number
	 */
	public static int getIntValue(String s, int defaultValue)
	{
		try
		{
			// Trimming first lets " 42 " parse as 42; a null s throws NullPointerException here
			// and "1.5" throws NumberFormatException, and the catch turns both into the fallback.
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	/**
	 * @return the number in s, or 0 when s is null or not a number
	 */
	public static long getLongValue(String s)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * How many pages dataSize rows fill at pageSize rows a page, e.g. 10 rows at 4 give 3.
	 */
	public static int getLikePageNum(int dataSize, int pageSize)
	{
		// Rounds the division up: 8 rows at 4 give (8+3)/4 = 2, 9 rows give 3, and 0 rows give 0.
		return (dataSize + pageSize - 1) / pageSize;
	}

	/**
	 * A byte count in the largest unit that keeps it at 1 or more, e.g. 1536 with 2 decimals gives
	 * "1.50 KB".
	 */
	public static String getConvenientFileSize(double bytes, int decimals)
	{
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int i = 0;
		// Stops at TB, so 2^50 bytes shows as "1024 TB" instead of running past the last unit.
		while (bytes >= 1024 && i < units.length - 1)
		{
			bytes /= 1024;
			i++;
		}
		// decimals 2 builds the pattern "0.00"; 0 builds "0", which shows whole numbers only.
		StringBuilder pattern = new StringBuilder("0");
		if (decimals > 0)
			pattern.append('.');
		for (int k = 0; k < decimals; k++)
			pattern.append('0');
		return new DecimalFormat(pattern.toString()).format(bytes) + " " + units[i];
	}
}
