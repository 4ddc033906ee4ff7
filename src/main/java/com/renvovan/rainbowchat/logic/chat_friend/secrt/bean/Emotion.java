package com.renvovan.rainbowchat.logic.chat_friend.secrt.bean;

/**
 * 表情（聊天界面只以它作为表情列表的元素类型）.
 */
public class Emotion
{
}
