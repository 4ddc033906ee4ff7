/*
 * A single process-wide instance, created lazily by getInstance, holds a per-group map. clear
 * empties that map, so a later login starts with no cached entries.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import java.util.HashMap;

/**
 * 群禁言状态的缓存（key为群id，value为本地用户在该群是否被禁言）；它是单例，注销时须清空.
 */
public class ProhibitSpeechCheckerProvider
{
	private static ProhibitSpeechCheckerProvider instance = null;

	private HashMap<String, Boolean> prohibitedGroups = new HashMap<String, Boolean>();

	public static ProhibitSpeechCheckerProvider getInstance()
	{
		if(instance == null)
			instance = new ProhibitSpeechCheckerProvider();
		return instance;
	}

	/** 清空全部缓存 */
	public void clear()
	{
		prohibitedGroups.clear();
	}
}
