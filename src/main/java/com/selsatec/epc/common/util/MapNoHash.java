/*
 * A LinkedHashMap whose keys() returns a new list of its keys in insertion order; changing that
 * list leaves the map alone.
 */
package com.selsatec.epc.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in the order they were put.
 */
public class MapNoHash<K, V> extends LinkedHashMap<K, V>
{
	/** the keys in the order they were put */
	public ArrayList<K> keys()
	{
		return new ArrayList<K>(keySet());
	}
}
