package com.renvovan.rainbowchat.im.dto;

/**
 * 聊天消息内容类型的根接口（各类型常量见utils.NewMsgType）.
 */
public interface MsgType
{
}
