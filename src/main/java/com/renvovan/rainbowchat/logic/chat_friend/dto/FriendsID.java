/*
 * Mutable wrapper around a single friend UID string, set by the constructor and replaceable
 * through its setter.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

public class FriendsID {
    private String FriendUid;

    public FriendsID(String friendUid) {
        this.FriendUid = friendUid;
    }

    public String getFriendUid() {
        return FriendUid;
    }

    public void setFriendUid(String friendUid) {
        FriendUid = friendUid;
    }
}
