package com.renvovan.rainbowchat.language.util;

/**
 * EventBus事件：应用语言已切换.
 */
public class OnChangeLanguageEvent
{
}
