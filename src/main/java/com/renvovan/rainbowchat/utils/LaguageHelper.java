/*
 * Tests whether the device's default locale is Simplified Chinese.
 */
package com.renvovan.rainbowchat.utils;

import java.util.Locale;

public class LaguageHelper
{
	/** 当前系统语言是否是简体中文 */
	public static boolean isChinese_SimplifiedChinese()
	{
		Locale l = Locale.getDefault();
		// Needs language zh plus either country CN or script Hans.
		return "zh".equals(l.getLanguage()) && ("CN".equals(l.getCountry()) || "Hans".equals(l.getScript()));
	}
}
