/*
 * Immutable payload that pairs a message string with an isRefresh flag, both set once in the
 * constructor.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

public class RefreshDto {
    public final String message;
    public final boolean isRefresh;

    public RefreshDto(String message, boolean isRefresh) {
        this.message = message;
        this.isRefresh = isRefresh;
    }
}
