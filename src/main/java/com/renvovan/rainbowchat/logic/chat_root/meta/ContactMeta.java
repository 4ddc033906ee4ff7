/*
 * Contact card payload carried as message text in JSON. fromJSON lets Gson fill the private fields
 * by name, so renaming uid or nickName changes the keys it expects.
 */
package com.renvovan.rainbowchat.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 名片消息的内容（以JSON作为消息文本）：被推荐用户的uid和昵称.
 */
public class ContactMeta implements Serializable
{
	private String uid;
	private String nickName;

	public ContactMeta(String uid, String nickName)
	{
		this.uid = uid;
		this.nickName = nickName;
	}

	public static ContactMeta fromJSON(String json)
	{
		return new Gson().fromJson(json, ContactMeta.class);
	}

	public String getUid() { return uid; }
	public String getNickName() { return nickName; }
}
