/*
 * Declares the constant that tags a chat message as secret chat.
 */
package com.renvovan.rainbowchat;

public interface SecretChatType {

    /**
     * 密聊消息类型
     */
    public final static int CHAT_TYPE_SECRET$CHAT = 3;
}
