/*
 * Parses JSON text into an instance of the given class using a new Gson on each call. json2b is a
 * shorter alias for the same call.
 */
package com.renvovan.rainbowchat.utils;

import com.google.gson.Gson;

/**
 * JSON文本转为对象（Gson）.
 */
public class GsonUtlils
{
	public static <T> T jsonToBean(String json, Class<T> clazz)
	{
		return new Gson().fromJson(json, clazz);
	}

	public static <T> T json2b(String json, Class<T> clazz)
	{
		return jsonToBean(json, clazz);
	}
}
