/*
 * Converts a month number to the epoch milliseconds of its first day in 1970 in local time,
 * rejecting text that does not parse. For example, 3 in UTC gives 5097600000.
 */
package com.renvovan.rainbowchat.utils;

import java.text.SimpleDateFormat;

public class DateUtils
{
	/**
	 * 第month月1日（1970年，本地时区）的毫秒数，以字符串返回。用"M"格式化回来即得month，
	 * 帐号自动销毁的时长选项就是这样保存和读回的.
	 *
	 * @param month "1"~"12"
	 */
	public static String dataOne(String month)
	{
		try
		{
			return String.valueOf(new SimpleDateFormat("M").parse(month).getTime());
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("not a month: " + month, e);
		}
	}
}
