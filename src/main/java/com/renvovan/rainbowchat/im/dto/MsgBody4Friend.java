package com.renvovan.rainbowchat.im.dto;

/**
 * 好友聊天消息体（t为好友uid）.
 */
public class MsgBody4Friend extends MsgBodyRoot
{
}
