/*
 * Integer message-type codes declared as interface constants, so they are implicitly public,
 * static and final. Each of the sixteen constants has a distinct value between 52 and 70, so one
 * code never stands for two types.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

public interface MsgConfiguration {
    int TYPE_UPDATE$NICKNAME = 59; //昵称
    int TYPE_WithdrawSecret$SEND = 58;
    int TYPE_READ$SEND = 52; //阅后即焚
    int TYPE_GIFT$SEND = 53;
    int TYPE_Withdraw$SEND = 54;
    int TYPE_SERVICE_READ$SEND = 61; //阅后即焚
    int TYPE_Screenshot =66;//截屏
    int TYPE_CHACT_READ$SEND = 60;//商家端阅后即焚
    int TYPE_CHACT_OUT_READ$SEND = 65;
    int TYPE_MOBILE_READ$SEND = 62; //用户阅后即焚
    int TYPE_SERVICE_READ = 63;//客服阅后即焚
    int TYPE_MOBILE_READ_SEND = 64;//用户端阅后即焚后
    int TYPE_Offline_SEND = 67;  //离线消息处理同步
    int TYPE_Offline_GET = 68;  //离线消息处理同步
    int TYPE_Offline_S_GET = 69;  //1V1专用离线消息处理同步
    int TYPE_Offline_S_Friends = 70;  //1V1专用离线消息处理同步，点击好友列表刷新
}
