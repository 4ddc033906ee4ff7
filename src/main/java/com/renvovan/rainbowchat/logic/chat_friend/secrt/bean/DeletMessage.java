/*
 * Carries one final string, described as a message fingerprint, as an event object; getInstance
 * only calls the constructor.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.bean;

/**
 * @ClassName: DeletMessage
 * @Description: EventBus发送的随阅后即焚消息fingerprint
 */
public class DeletMessage {

    public final String message;

    public static DeletMessage getInstance(String message) {
        return new DeletMessage(message);
    }

    public DeletMessage(String message) {
        this.message = message;
    }

}
