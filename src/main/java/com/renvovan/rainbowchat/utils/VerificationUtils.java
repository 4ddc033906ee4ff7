/*
 * Delegates email checking to ToolKits.isEmail, so both share one rule.
 */
package com.renvovan.rainbowchat.utils;

public class VerificationUtils
{
	public static boolean isEmail(String str)
	{
		return ToolKits.isEmail(str);
	}
}
