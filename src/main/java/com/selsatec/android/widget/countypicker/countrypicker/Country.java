/*
 * Holds countries with their dialling codes, plus one process-wide list of them that load() fills
 * from a raw JSON resource and destroy() empties. load() must run before getAll() is read, because
 * the list starts empty. PickActivity copies that list, shows it, and returns the tapped entry as
 * toJson() text, which fromJson(String) turns back into a Country.
 */
package com.selsatec.android.widget.countypicker.countrypicker;

import android.content.Context;

import com.renvovan.rainbowchat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * A country and its telephone dialling code. load() reads the list of all countries (the data
 * file res/raw/countries.json: [{"code":86,"name":"China"}, ...]) for {@link PickActivity};
 * destroy() frees it.
 */
public class Country
{
	/**
	 * Static and shared by every caller; load() refills it and destroy() empties it in place, so a
	 * reference taken from getAll() sees both changes.
	 */
	private static final ArrayList<Country> countries = new ArrayList<Country>();

	/** the dialling code, e.g. 86 */
	public int code;
	public String name;

	public Country(int code, String name)
	{
		this.code = code;
		this.name = name;
	}

	public static void load(Context context, Language language) throws IOException, JSONException
	{
		InputStream in = context.getResources().openRawResource(R.raw.countries);
		try
		{
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// file as one token; parsing it before clear() means a malformed file throws while the
			// old list is still intact.
			JSONArray a = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			// Cleared before adding, so a second load() replaces the entries instead of doubling
			// them.
			countries.clear();
			for (int i = 0; i < a.length(); i++)
				countries.add(fromJson(a.getJSONObject(i)));
		}
		finally
		{
			in.close();
		}
	}

	public static void destroy()
	{
		countries.clear();
	}

	/** the countries load() read */
	public static ArrayList<Country> getAll()
	{
		return countries;
	}

	/** as the picker's list shows it, e.g. "China +86" */
	@Override
	public String toString()
	{
		return name + " +" + code;
	}

	public String toJson()
	{
		try
		{
			return new JSONObject().put("code", code).put("name", name).toString();
		}
		catch (JSONException e)
		{
			// The checked JSONException becomes unchecked, so callers of toJson() need no try
			// block.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param json as made by toJson()
	 */
	public static Country fromJson(String json)
	{
		try
		{
			return fromJson(new JSONObject(json));
		}
		catch (JSONException e)
		{
			// The rejected text becomes the exception message, so the failing input shows in the
			// stack trace.
			throw new IllegalArgumentException(json, e);
		}
	}

	private static Country fromJson(JSONObject o) throws JSONException
	{
		return new Country(o.getInt("code"), o.getString("name"));
	}
}
