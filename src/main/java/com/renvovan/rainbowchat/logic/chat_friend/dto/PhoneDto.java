/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

public class PhoneDto {
}
