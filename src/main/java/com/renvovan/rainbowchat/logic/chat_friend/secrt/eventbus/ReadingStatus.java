/*
 * Event object carrying a message ID, a read status string and, optionally, the Message itself.
 * The status is meant to be one of the three string codes declared here, and is compared as a
 * string, not a number. Each constructor sets a different subset of fields, and fields it does not
 * set stay null.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus;

import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

public class ReadingStatus {

    /**
     * 接收
     */
    public static final String receive="0";
    /**
     * 已读
     */

    public static final String read="1";
    /**
     * 已截屏
     */

    public static final String Screenshot="2";

    public String messageID;
    public String readStatus;

    /**
     * Null unless the three-argument constructor or setMessage supplied it.
     */
    public Message message;

    public ReadingStatus(String messageID, String readStatus, Message message){
        this.message = message;
        this.messageID = messageID;
        this.readStatus = readStatus;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public ReadingStatus(String messageID, String readStatus){
        this.messageID = messageID;
        this.readStatus = readStatus;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }



    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    /**
     * Builds an instance without a Message, so getMessage returns null until setMessage is called.
     */
    public  static ReadingStatus getInstance(String messageID,String readStatus){
        return new ReadingStatus(messageID,readStatus);
    }

    /**
     * Leaves readStatus and message null until the setters fill them.
     */
    public ReadingStatus(String messageID){
        this.messageID = messageID;
    }
}
