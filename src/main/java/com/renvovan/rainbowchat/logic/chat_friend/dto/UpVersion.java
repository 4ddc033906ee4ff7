/*
 * Immutable holder for a single message string, set at construction.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

public class UpVersion {
    public final String message;

    public UpVersion(String message) {
        this.message = message;
    }
}
