/*
 * Immutable message holder with a private constructor, so instances are created only through the
 * static getInstance factory.
 */
package com.renvovan.rainbowchat.logic.chat_friend.evenbus;

public class DelMessg {
    public final String message;
    public static DelMessg getInstance(String message) {
        return new DelMessg(message);
    }

    private DelMessg(String lectureId) {
        this.message = lectureId;
    }
}
