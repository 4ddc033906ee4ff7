/*
 * Immutable payload that pairs a message string with an isMe flag, both fixed at construction.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

public class AlarmsRefreshDto {
    public final String message;
    public final boolean isMe;

    public AlarmsRefreshDto(String message, boolean isMe) {
        this.message = message;
        this.isMe = isMe;
    }
}
