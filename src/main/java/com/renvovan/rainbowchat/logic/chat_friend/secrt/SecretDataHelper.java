/*
 * Stores one-to-one secret-chat messages in memory and raises the notices that go with incoming
 * ones. An incoming JSON payload is parsed into content and content type, turned into a Message
 * flagged secret and put in the messages provider. If the secret chat screen for that sender is in
 * front, a read receipt goes back at once. A prompt may then play, the secret alarm list gets a
 * preview and an unread increment, and the optional Observer is told to refresh. Outgoing messages
 * are only stored.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.AppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBodyRoot;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

import java.util.Observer;

/**
 * 悄悄话数据存储助手类。
 */
public class SecretDataHelper {
    private static final String TAG = "SecretDataHelper";

      /**
       * Parses the raw payload with MsgBodyRoot and hands its content and type to the overload
       * below, so both entry points share one path.
       */
      public static void addChatMessageData_incoming(Context context, RosterElementEntity rosterElementEntity
            , String message, long timeStamp, boolean againLogin
            , boolean showNotification, String fingerPrintOfProtocal, Observer ui){

        // 收到消息是json格式
        MsgBodyRoot msgBodyRoot = MsgBodyRoot.parseFromSender(message);

        addChatMessageData_incoming(context, rosterElementEntity
                , msgBodyRoot.getM(), timeStamp, againLogin, showNotification
                , msgBodyRoot.getTy(), fingerPrintOfProtocal, ui);
    }

    public static void addChatMessageData_incoming(Context context, RosterElementEntity rosterElementEntity
            , String message, long timeStamp, boolean againLogin
            , boolean showNotification, int contentType, String fingerPrintOfProtocal, Observer ui){

        // 先将收到的聊天或提示信息存入内存中
        if(rosterElementEntity != null) {
            // The display name uses remarks whenever they are non-null, even if empty, and falls
            // back to the nickname otherwise.
            Message msg = MessageExt.prepareChatMessageData_incoming(rosterElementEntity.getUser_uid()
                    , rosterElementEntity.getRemarks() != null ? rosterElementEntity.getRemarks() : rosterElementEntity.getNickname()
                    , message, context, timeStamp, contentType);
            // The protocol fingerprint also becomes the message ID, so the read receipt sent below
            // names the same ID the stored message carries.
            msg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
            msg.setMsgID(fingerPrintOfProtocal);
            //一对一增加是否悄悄话字段
            msg.setIsSecret("1");

            // 当前正处于与该好友的悄悄话界面时，自动发回已读回执消息
            if (AppManager.getAppManager().currentActivity() instanceof SecretChattingActivity) {
                SecretChattingActivity secretChattingActivity = (SecretChattingActivity) AppManager.getAppManager().currentActivity();
                //消息已读回执
                if (SecretChattingActivity.getFriendUIDForInit().equals(msg.getSenderId())){
                    // The message is marked read with the current time before it is stored, so the
                    // copy in memory is already read.
                    msg.isFriendRead = true;
                    msg.setReadTime(System.currentTimeMillis());
                    msg.setReceive(true);
                    if (msg.isReceive()) {
                        // The receipt is sent only when the front screen is a secret chat with
                        // this exact sender.
                        secretChattingActivity.sendReadMessageImpl("read\u5df2\u8bfb \u6d88\u606f\u5df2\u8bfb",fingerPrintOfProtocal);
                        Log.d(TAG, "read\u5df2\u8bfb:  \u63a5\u6536\u7aef\u53d1\u900152"+fingerPrintOfProtocal
                                +"--getFriendUIDForInit--"+ SecretChattingActivity.getFriendUIDForInit()
                                +"----"+msg.getSenderId());
                    }
                }

            }

            // 将消息放入内存
            MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putSecretMessage(context, rosterElementEntity.getUser_uid(), msg);
        }

        // 是否播放提示音和震动
        if (againLogin) {
            // The sound and vibration prompt depends only on againLogin, not on which chat is in
            // front.
            PromtHelper.messagePromt(context);
        }

        String msgContentPreview = MessageExt.parseMessageContentPreview(context, message, contentType);
        //提示框
        if(rosterElementEntity != null) {
        int increaseNum = 1 ;//新消息来时增加的数量,聊天正在进行时不需要增加
        // If the user is viewing this friend's chat, the unread count is not raised and no
        // notification is shown; for any other friend it grows by one. The null check keeps equals
        // from being called on a missing UID.
        if(MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID() != null
                && MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID().equals(rosterElementEntity.getUser_uid())){
            increaseNum = 0 ;
        }else {
            // Notifications use the fixed secret title and hint strings, not the message text.
            if (showNotification) {
                NotificationPromptHelper.showRecievedSecretMessageNotivication(context, rosterElementEntity.getUser_uid()
                        , context.getString(R.string.secret_titel_chat), context.getString(R.string.secret_hint));
            }

        }
        // The alarm is updated in both cases, so the preview refreshes even when the increment is
        // 0.
        MyApplication.getInstance(context).getIMClientManager().getSecretAlarmsProvider().addChatMessageAlarm(context, rosterElementEntity.getUser_uid(),
                rosterElementEntity.getRemarks() != null?rosterElementEntity.getRemarks():rosterElementEntity.getNickname(),
                rosterElementEntity.getUserAvatarFileName(), msgContentPreview, increaseNum);
        }

        // 刷新ui
        if(ui != null)
            ui.update(null, null);
    }

    /**
     * Outgoing messages are stored under the friend's UID with no prompt, alarm or UI refresh. The
     * same instance is returned to the caller.
     */
    public static Message addChatMessageData_outgoing(Context context, String friendUid, Message msg)
    {
        MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().
                putSecretMessage(context,friendUid, msg);
        return msg;
    }


}
