/*
 * A String-keyed HashMap whose p() puts and returns the same map, so entries are added in one
 * expression; a repeated key keeps the last value.
 */
package com.selsatec.epc.common.util;

import java.util.HashMap;

/**
 * A HashMap built in one chain, e.g. RestHashMap.n().p("uid", uid).p("sex", sex).
 */
public class RestHashMap extends HashMap<String, Object>
{
	public static RestHashMap n()
	{
		return new RestHashMap();
	}

	public RestHashMap p(String key, Object value)
	{
		put(key, value);
		return this;
	}
}
