/*
 * Hashes a string with MD5 into lowercase hexadecimal text.
 */
package com.renvovan.rainbowchat.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * Returns an empty string for null or empty input and when MD5 is unavailable; otherwise 32
	 * hex characters, with bytes taken in the platform default charset.
	 */
	public static String md5(String str){
		if(TextUtils.isEmpty(str)){
			return "";
		}
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		byte[] byteArray = md.digest(str.getBytes());
		str = "";
		for(byte b:byteArray){
			// Masking with 0xff drops sign extension, and single digits get a leading zero, so
			// byte 0x0a becomes "0a".
			String tmep = Integer.toHexString(0xff&b);
			if(tmep.length() == 1){
				tmep = "0"+tmep;
			}
			str+=tmep;
		}
		return str;
	}

}
