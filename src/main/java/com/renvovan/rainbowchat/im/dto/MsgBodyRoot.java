/*
 * The base of every chat message body, with plain getters and setters; parseFromSender reads any
 * incoming body as this base type.
 */
package com.renvovan.rainbowchat.im.dto;

import com.google.gson.Gson;

/**
 * 聊天消息体的公共部分（JSON）：f 发送者uid，t 接收者（uid或gid），m 内容，ty 内容类型（见MsgType）.
 */
public class MsgBodyRoot
{
	private String f = null;
	private String t = null;
	private String m = null;
	private int ty = 0;

	/** 解析对方发来的消息体JSON */
	public static MsgBodyRoot parseFromSender(String json)
	{
		// Makes a new Gson per call. Parsing into the base type keeps only f, t, m and ty, and
		// Gson drops unknown fields such as nickName.
		return new Gson().fromJson(json, MsgBodyRoot.class);
	}

	public String getF() { return f; }
	public void setF(String f) { this.f = f; }
	public String getT() { return t; }
	public void setT(String t) { this.t = t; }
	public String getM() { return m; }
	public void setM(String m) { this.m = m; }
	public int getTy() { return ty; }
	public void setTy(int ty) { this.ty = ty; }
}
