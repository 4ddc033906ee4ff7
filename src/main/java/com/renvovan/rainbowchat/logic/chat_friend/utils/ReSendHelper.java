/*
 * Re-sends a chat message by routing it, according to its integer type, to the matching send entry
 * point for either a normal friend chat or a burn-after-reading chat. reSend handles types 0 to 8
 * and reSecretSend only 0 to 2. Each private helper forwards the stored text, file path and md5,
 * or meta object to a single send call, adding the right chat-type constant. Unknown types show a
 * general prompt dialog instead of sending. Nothing is returned, so callers see results only
 * through what the send helpers themselves do.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

/**
 * Stateless; every method is static and works only from its arguments.
 */
public class ReSendHelper {

    //重发
    public static void reSend(Activity activity , Message message, String friendUid){
        if (message != null)
            Log.e("TAG", "reSend: "+message.isOutgoing() + "----------"+message.getMsgType());
        // Outgoing messages dispatch on getMsgType(): 0 text, 1 image, 2 voice, 3 and 4 the two
        // gift forms, 5 file, 6 short video, 7 contact card, 8 location. Types 0 to 4 resend
        // getText(), and the rest read a meta object from getTextObject().
        if (message != null && message.isOutgoing()) {
            switch (message.getMsgType()) {
                case 0:
                    ReSendHelper.reSendTextMessage(activity, friendUid, message.getText());
                    break;
                case 1:
                    ReSendHelper.reSendImageMessage(activity, friendUid, message.getText());
                    break;
                case 2:
                    ReSendHelper.reSendVoiceMessage(activity, friendUid, message.getText());
                    break;
                case 3:
                    ReSendHelper.reSendGift$For$Send(activity, friendUid, message.getText());
                    break;
                case 4:
                    ReSendHelper.reSendGift$For$Get(activity, friendUid, message.getText());
                    break;
                case 5:
                    // getTextObject() must hold a FileMeta here, or the cast throws
                    // ClassCastException; its path and md5 are re-sent rather than the message
                    // text.
                    FileMeta fm = (FileMeta) message.getTextObject();
                    ReSendHelper.reSendFileMessage(activity, friendUid, fm.getFilePath(), fm.getFileMd5());
                    break;
                case 6:
                    FileMeta fm2 = (FileMeta) message.getTextObject();
                    ReSendHelper.reSendShortVideoMessage(activity, friendUid, fm2.getFilePath(), fm2.getFileMd5());
                    break;
                case 7:
                    //名片消息
                    ContactMeta contactMeta = (ContactMeta) message.getTextObject();
                    // Contact-card and location messages pass their meta objects through
                    // unchanged.
                    ReSendHelper.reSendContactMessage(activity, friendUid, contactMeta);
                    break;
                case 8:
                    //位置消息
                    LocationMeta meta = (LocationMeta) message.getTextObject();
                    ReSendHelper.reSendLocationMessage(activity, friendUid, meta);
                    break;
                default:
                    // A type outside 0 to 8 is not sent; the user sees a general prompt with the
                    // chat_hit text.
                    WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt), activity.getResources().getString(R.string.chat_hit));
                    break;
            }
        } else {
            // A message that is not outgoing goes through the same type switch as an outgoing one;
            // only a null message stops here, showing the incomplete-data prompt.
            if (message != null) {
                switch (message.getMsgType()) {
                    case 0:
                        ReSendHelper.reSendTextMessage(activity, friendUid, message.getText());
                        break;
                    case 1:
                        ReSendHelper.reSendImageMessage(activity, friendUid, message.getText());
                        break;
                    case 2:
                        ReSendHelper.reSendVoiceMessage(activity, friendUid, message.getText());
                        break;
                    case 3:
                        ReSendHelper.reSendGift$For$Send(activity, friendUid, message.getText());
                        break;
                    case 4:
                        ReSendHelper.reSendGift$For$Get(activity, friendUid, message.getText());
                        break;
                    case 5:
                        FileMeta fm = (FileMeta) message.getTextObject();
                        ReSendHelper.reSendFileMessage(activity, friendUid, fm.getFilePath(), fm.getFileMd5());
                        break;
                    case 6:
                        FileMeta fm2 = (FileMeta) message.getTextObject();
                        ReSendHelper.reSendShortVideoMessage(activity, friendUid, fm2.getFilePath(), fm2.getFileMd5());
                        break;
                    case 7:
                        //名片消息
                        ContactMeta contactMeta = (ContactMeta) message.getTextObject();
                        ReSendHelper.reSendContactMessage(activity, friendUid, contactMeta);
                        break;
                    case 8:
                        //位置消息
                        LocationMeta meta = (LocationMeta) message.getTextObject();
                        ReSendHelper.reSendLocationMessage(activity, friendUid, meta);
                        break;
                    default:
                        WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt), activity.getResources().getString(R.string.chat_hit));
                        break;
                }
            } else
                WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt), activity.getResources().getString(R.string.incomplete_data));
        }
    }

    //重新发送阅后即焚消息
    public static void reSecretSend(Activity activity, Message message, String friendUid){
        // Accepts only outgoing messages; a null or incoming message gets the incomplete-data
        // prompt, and a type other than 0 (text), 1 (image) or 2 (voice) gets the chat_hit prompt.
        if (message != null && message.isOutgoing()) {
            switch (message.getMsgType()) {
                case 0:
                    ReSendHelper.reSecretSendTextMessage(activity, friendUid, message.getText());
                    break;
                case 1:
                    ReSendHelper.reSecretSendImageMessage(activity, friendUid, message.getText());
                    break;
                case 2:
                    ReSendHelper.reSecretSendVoiceMessage(activity, friendUid, message.getText());
                    break;
                default:
                    WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt), activity.getResources().getString(R.string.chat_hit));
                    break;
            }
        }else {
            WidgetUtils.showWithDialog(activity, activity.getResources().getString(R.string.general_prompt), activity.getResources().getString(R.string.incomplete_data));
        }
    }



    private static void reSecretSendTextMessage(Activity activity, String friendUid, String message){
        // Secret text goes through SecretMessageHelper rather than MessageHelper, with null as the
        // last argument.
        SecretMessageHelper.sendPlainTextMessageAsync(activity, friendUid, message,  null);
    }

    private static void reSecretSendImageMessage(Context context, String friendUid, String filePath){
        // Secret images use PreviewAndSendActivity's send logic, while friend-chat images use
        // SendImageWrapper; both take the file path kept in the message text.
        PreviewAndSendActivity.doSendLogic(context, friendUid, Const.CHAT_TYPE_SECRET$CHAT, filePath);
    }

    private static void reSecretSendVoiceMessage(Context context, String friendUid, String filePath){
        // Uses the same voice processor as the friend-chat path; only the CHAT_TYPE_SECRET$CHAT
        // constant tells them apart.
        SendVoiceProcessor.doSendLogic(context, friendUid, Const.CHAT_TYPE_SECRET$CHAT, filePath);
    }



    private static void reSendTextMessage(Activity activity, String friendUid, String message){
        // Re-sends through the normal async text path with null as the last argument, as the other
        // MessageHelper calls here do.
        MessageHelper.sendPlainTextMessageAsync(activity, friendUid, message,  null);
    }

    private static void reSendImageMessage(Context context, String friendUid, String filePath){
        // CHAT_TYPE_FREIDN$CHAT marks this as a normal friend-chat send, in contrast to the secret
        // variants above.
        SendImageWrapper.doSendLogic(context, friendUid, Const.CHAT_TYPE_FREIDN$CHAT, filePath);
    }

    private static void reSendVoiceMessage(Context context, String friendUid, String filePath){
        SendVoiceProcessor.doSendLogic(context, friendUid, Const.CHAT_TYPE_FREIDN$CHAT, filePath);
    }


    /**
     * The gift-send and gift-get re-sends differ only in which MessageHelper method receives the
     * stored text.
     */
    private static void reSendGift$For$Send(Activity activity, String friendUid, String message){
        MessageHelper.sendGift$For$SendMessageAsync(activity, friendUid, message, null);
    }

    private static void reSendGift$For$Get(Activity activity, String friendUid, String message){
        MessageHelper.sendGift$For$GetMessageAsync(activity, friendUid, message, null);
    }


    private static void reSendFileMessage(Context context, String friendUid, String filePath, String fileMd5){
        // File and short-video re-sends pass null as the third argument and send the md5 from the
        // FileMeta along with its path.
        SendFileProcessor.doSendLogic(context, friendUid, null, Const.CHAT_TYPE_FREIDN$CHAT, filePath, fileMd5);
    }

    private static void reSendShortVideoMessage(Context context, String friendUid, String filePath, String fileMd5){
        SendShortVideoProcessor.doSendLogic(context, friendUid, null, Const.CHAT_TYPE_FREIDN$CHAT, filePath, fileMd5);
    }


    private static void reSendContactMessage(Activity activity, String friendUid, ContactMeta contactMeta){
       MessageHelper.sendContactMessageAsync(activity, friendUid, contactMeta, null);
    }

    private static void reSendLocationMessage(Activity activity, String friendUid, LocationMeta meta){
        MessageHelper.sendLocationMessageAsync(activity, friendUid, meta, null);
    }



}
