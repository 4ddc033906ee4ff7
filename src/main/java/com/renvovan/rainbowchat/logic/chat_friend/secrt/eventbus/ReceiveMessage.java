/*
 * Immutable event object carrying a message string and an isReload flag; getInstance only forwards
 * to the constructor.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus;

/**
 * @ClassName: ReceiveMessage
 * @Description: EventBus发送的随阅后即焚消息实体
 */
public class ReceiveMessage {

    public final String message;
    public final boolean isReload;

    public ReceiveMessage(String message, boolean isReload) {
        this.message = message;
        this.isReload = isReload;
    }

    public static ReceiveMessage getInstance(String message, boolean isReload) {
        return new ReceiveMessage(message, isReload);
    }


}
