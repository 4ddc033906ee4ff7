/*
 * Holds a message ID and a read status string, reusing the receive and read codes that
 * ReadingStatus also declares.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus;

public class Receive {
    /**
     * 接收
     */
    public static final String receive="0";
    /**
     * 已读
     */

    public static final String read="1";


    public String messageID;
    public String readStatus;


    public Receive(String messageID, String readStatus){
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
     * This static method returns a ReadingStatus, not a Receive, built exactly like
     * ReadingStatus.getInstance with the same two arguments.
     */
    public  static ReadingStatus Receive(String messageID, String readStatus){
        return new ReadingStatus(messageID,readStatus);
    }

    public Receive(String messageID){
        this.messageID = messageID;
    }
}
