/*
 * Holds code, msg and score, which start at 0, null and 0.
 */
package com.renvovan.rainbowchat.http.logic.dto;

/**
 * 送礼物和领取积分的服务端结果（JSON）：code 1成功，score为此后的积分余额.
 */
public class GiftProcessResult
{
	private int code = 0;
	private String msg = null;
	private int score = 0;
}
