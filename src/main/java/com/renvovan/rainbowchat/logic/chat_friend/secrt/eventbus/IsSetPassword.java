/*
 * Wraps one boolean flag, readable directly as a public field or through the getter and setter, so
 * it can be posted as a single event object.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.eventbus;

public class IsSetPassword {

    public boolean isSetPassword;//是否设置了密码

    public IsSetPassword(boolean isSetPassword) {
        this.isSetPassword = isSetPassword;
    }

    public boolean isSetPassword() {
        return isSetPassword;
    }

    public void setSetPassword(boolean setPassword) {
        isSetPassword = setPassword;
    }
}
