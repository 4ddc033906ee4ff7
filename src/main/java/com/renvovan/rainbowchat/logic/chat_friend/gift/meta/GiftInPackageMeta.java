/*
 * Counts of each gift the user holds, keyed by gift_ident, plus a loaded flag that the load task
 * checks before it queries the server.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import com.selsatec.epc.common.util.MapNoHash;

/**
 * 本地用户的礼物包：收到的各种礼物的数量（key为礼物标识）.
 */
public class GiftInPackageMeta
{
	/** 礼物包所属用户的uid */
	private String userUid;
	/**
	 * Stays false until putGiftCounts runs. receivedNewGift leaves it alone, so counts added
	 * before loading are lost when the server result arrives.
	 */
	private boolean hasLoaded = false;
	private MapNoHash<String, Integer> giftCounts = new MapNoHash<String, Integer>();

	public GiftInPackageMeta(String userUid)
	{
		this.userUid = userUid;
	}

	public String getUserUid()
	{
		return userUid;
	}

	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	/** 放入从服务端加载到的各礼物数量，之后即为已加载 */
	public void putGiftCounts(MapNoHash<String, Integer> giftCounts)
	{
		this.giftCounts = giftCounts;
		hasLoaded = true;
	}

	/** 又收到了一个礼物 */
	public void receivedNewGift(Gift gift)
	{
		if(gift != null)
		{
			Integer n = giftCounts.get(gift.getGift_ident());
			// The first gift of a kind starts at 1, and each later one adds 1 to the stored count;
			// for example, 2 becomes 3.
			giftCounts.put(gift.getGift_ident(), n == null ? 1 : n + 1);
		}
	}
}
