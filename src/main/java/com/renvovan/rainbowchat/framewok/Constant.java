/*
 * Declares one public string constant, KEY_LANGUAGE, whose value is LANGUAGE.
 */
package com.renvovan.rainbowchat.framewok;

public class Constant {
    public static final String KEY_LANGUAGE = "LANGUAGE";
}
