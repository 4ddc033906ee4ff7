/*
 * Turns incoming friend-chat data into a Message and fans it out: into the message cache, a read
 * receipt when that friend's chat screen is on top, a sound prompt, a system notification, and an
 * entry in the recent-messages alarm list, then the caller's Observer. The string overload parses
 * the raw protocol body and forwards its text, time and type to the typed overload, which does all
 * the work. Call-type messages have their content rewritten into readable strings before the
 * preview text is built. Outgoing messages only go into the same cache, keyed by the friend's uid.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.AppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.NewMsgType;

import java.util.Observer;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;

/**
 * 朋友聊天时聊天数据处理辅助类。
 */
public class ChatDataHelper
{
    private static final String TAG = "ChatDataHelper";
    public ChatDataHelper()
    {

    }
    /**
     * 添加一条收到的聊天消息。
     *
     * 本方法的主要功能包含有两个：<br>
     * 1）将数据解码后作为一条消息放到UI界面的集合中;<br>
     * 2）如果界面上在聊天则更新到界面，否则在右上角以消息数量的形式提示有未读消息;
     *
     * @param fingerPrint 本条消息的指纹特征码，主要用于消息送达判断机制
     * @param observer 用于处理完本消息后的扩展UI的观察者刷新；本项目中主要是
     * 用于触发最新消息列表UI刷新
     */
    public static void addChatMessageData_incoming(Context context, RosterElementEntity re, String data, long ts, boolean playPrompt, boolean isNeedNotification,String fingerPrint, String msgid, Observer observer)
    {
        // Decodes the sender's body; the forwarded text, timestamp and type come from this parsed
        // object, and msgid passes through unchanged to become the relay id.
        MessageHelper.MsgBody5Friend mb = MessageHelper.MsgBody5Friend.parseFromSender(data);

        if(ClientCoreSDK.DEBUG)
            Log.e(TAG,"回复消息ID: "+msgid+"---"+mb.getRelayID());

        ChatDataHelper.addChatMessageData_incoming(context, re, mb.getM(), mb.getTime(), playPrompt, isNeedNotification, mb.getTy(), fingerPrint, msgid , observer);
    }

    /**
     * When re is null, no Message is built, cached or added to the alarm list.
     */
    public static void addChatMessageData_incoming(Context context, RosterElementEntity re, String data, long ts, boolean playPrompt, boolean isNeedNotification, int ty, String fingerPrint,String msgid, Observer observer)
    {
        Message message = null;
        // outMsg starts as the raw data and is replaced only for recognised call types; it feeds
        // the preview text.
        String outMsg = data;

        // 空值安全判断
        if(re != null)
        {
            // The display name prefers the friend's remark over the nickname; the notification and
            // alarm entry below use the same rule.
            message = MessageExt.prepareChatMessageData_incoming(re.getUser_uid()
                    , re.getRemarks() != null ? re.getRemarks() : re.getNickname()
                    , data, context,  ts, ty);
            message.setFingerPrintOfProtocal(fingerPrint);
            // The message id is set to the same fingerPrint as the protocol fingerprint, and the
            // read receipt below sends that value; msgid is kept separately as the relay id.
            message.setMsgID(fingerPrint);
            message.setRelayID(msgid);

            Log.d(TAG, "read已读：--回复消息ID: "+fingerPrint+"-----60");

            // 如果聊天界面在最上层，实时发送已读
            if (AppManager.getAppManager().currentActivity() instanceof FriendChattingActivity){

                FriendChattingActivity currentActivity = (FriendChattingActivity) AppManager.getAppManager().currentActivity();
                // Only a message from the friend whose chat screen is open is marked read and
                // acknowledged; one from another friend stays unread.
                if (FriendChattingActivity.getFriendUIDForInit().equals(message.getSenderId())){
                    message.isFriendRead = true;
                    message.setReadTime(System.currentTimeMillis());
                    message.setReceive(true);
                    if (message.isReceive()){
                        currentActivity.sendReadMessageImpl("read已读 消息已读",fingerPrint);
                        Log.d(TAG, "read已读:  接收端发送52"+fingerPrint+"--getFriendUIDForInit--"+FriendChattingActivity.getFriendUIDForInit()+"----"+message.getSenderId());
                    }
                }
            }

            // 以下代码用于将消息放入到聊天消息中心的内存缓存中
            MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, re.getUser_uid(), message);
        }

        if(playPrompt)
            PromtHelper.messagePromt(context);


        // 通话类消息转换为可读的提示文本
        try {
            // If re was null, message is null and this call throws; that exception, like a
            // non-numeric body or a body without "time", is swallowed by the empty catch and
            // outMsg keeps the raw data.
            if (message.getMsgType() == NewMsgType.TYPE_REAL_VIDEO_SUCCESS){
                // Splits on the literal "time" and replaces the first piece with the call-end
                // string; e.g. "abctime03:20" becomes the call-end text followed by "03:20", and a
                // body with no "time" has no strs[1] and falls into the catch.
                String[] strs = data.split("time");
                String s = context.getString(R.string.vedio_call_end);
                strs[0] = s;
                outMsg = strs[0] +strs[1];
            }else if (message.getMsgType() == NewMsgType.TYPE_REAL_VIDEO){
                // Video status codes map 1 to refused, 2 to cancelled and 3 to the call hint; any
                // other number leaves the raw digits.
                int i = Integer.parseInt(data);
                if (i == 1){
                    outMsg = context.getString(R.string.refuse);
                }else if (i==2){
                    outMsg = context.getString(R.string.cancelled);
                }else if (i==3){
                    outMsg = context.getString(R.string.vedio_call_hint);
                }
            }else if (message.getMsgType() == NewMsgType.TYPE_REAL_VOICE){
                int i = Integer.parseInt(data);
                if (i == 1){
                    outMsg = context.getString(R.string.real_time_chat_request_be_refused);
                }else if (i==2){
                    outMsg = context.getString(R.string.voice_cancelled);
                }else if (i==3){
                    outMsg = context.getString(R.string.voice_call_time_out);
                }
            }
            else if (message.getMsgType() == NewMsgType.TYPE_REAL_VOICE_SUCCESS){
                String[] strs = data.split("time");
                // Voice call end reuses the video call-end string.
                String s = context.getString(R.string.vedio_call_end);
                strs[0] = s;
                outMsg = strs[0] +strs[1];
            }
        }catch (Exception e){

        }

        // 通知（全局的）最新消息列表界面
        String notiText = MessageExt.parseMessageContentPreview(context, outMsg, ty);
        if(re != null)
        {
        // callFrom becomes 0 when this friend's chat is the one in front and stays 1 otherwise; a
        // notification is shown only in the 1 case, when isNeedNotification is set and the app is
        // in the background.
        int callFrom = 1;//好友聊天类型
        if((MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID() != null
                && MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID().equals(re.getUser_uid())))
            callFrom = 0;
        else if(isNeedNotification && MyApplication.isBackground(context))
            NotificationPromptHelper.showRecievedFriendMessageNotivication(context, re.getUser_uid(), re.getRemarks() != null ? re.getRemarks() : re.getNickname(), notiText);

        // The alarm entry uses ts, not the current time.
        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context
                , re.getUser_uid()
                , re.getRemarks() != null ? re.getRemarks() : re.getNickname()
                , re.getUserAvatarFileName()
                , notiText
                , callFrom
                , ts);
        }

        // 通知观察者
        if(observer != null)
        {
            // Both arguments are null, so the observer gets only a refresh signal.
            observer.update(null, null);
        }
    }

    /**
     * 添加一条要发送出去的聊天消息（即本地代码发出的）。
     */
    public static Message addChatMessageData_outgoing(Context context, String user_uid, Message message)
    {
        // 先与自己的聊天信息实例缓存一下（以便界面显示）
        MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, user_uid, message);
        // Returns the same instance it was given, after caching it under user_uid.
        return message;
    }
}
