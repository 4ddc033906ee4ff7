/*
 * Plain catalogue record that Gson fills from the server's gift list; it is Serializable, so
 * instances can go into Intents or Bundles.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import java.io.Serializable;

/**
 * 一种礼物（服务端礼物库中的一项）.
 */
public class Gift implements Serializable
{
	/** 礼物的唯一标识 */
	private String gift_ident;
	/**
	 * Gson maps these fields by name with no annotations, so each name must match its JSON key.
	 */
	private String gift_name;
	/** 价格（积分） */
	private int price;
	/** 礼物图片的drawable资源名 */
	private String res_drawable_id;
	/** 收到礼物时显示的描述语 */
	private String res_dialogue;

	public String getGift_ident()
	{
		return gift_ident;
	}

	public String getGift_name()
	{
		return gift_name;
	}

	public int getPrice()
	{
		return price;
	}

	public String getRes_drawable_id()
	{
		return res_drawable_id;
	}

	public String getRes_dialogue()
	{
		return res_dialogue;
	}
}
