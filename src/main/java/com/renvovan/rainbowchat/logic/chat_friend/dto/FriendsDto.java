/*
 * Roster entity extended with one integer message-type field, fMsgType, which stays 0 until its
 * setter runs.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

public class FriendsDto extends RosterElementEntity {

    private int fMsgType = 0;

    public int getfMsgType() {
        return fMsgType;
    }

    public void setfMsgType(int fMsgType) {
        this.fMsgType = fMsgType;
    }
}
