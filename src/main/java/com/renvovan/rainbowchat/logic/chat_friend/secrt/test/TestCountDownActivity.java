/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.test;

public class TestCountDownActivity
{
}
