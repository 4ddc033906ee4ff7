/*
 * Pairs a name with an expiration time in a plain mutable holder with public fields.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.bean;

public class TimeDownItem {

    public TimeDownItem(String name,long expirationTime){
        this.name = name;
        this.expirationTime = expirationTime;
    }

    public String name;
    public long expirationTime;

}
