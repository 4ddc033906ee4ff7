/*
 * Sends secret-chat messages to a friend over the IM connection and records some outgoing ones in
 * local storage. Each public sender fixes a message-type number (0 to 8) and an ID, then hands off
 * to sendMessageAsync, sendDeleteMessageAsync or sendReadMessageAsync. Those build a
 * MessageHelper.MsgBody5Friend on a background AsyncTask thread, serialize it with Gson and send
 * it through SendDataHelper with a fixed or caller-given protocol code. The result code comes back
 * on the UI thread, where 0 runs the caller's observer (plus a local alarm entry for normal sends)
 * and anything else logs and shows an error toast. The static msgID field is shared by all senders
 * and is overwritten at the start of most of them.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.provider.SecretAlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.im.SendDataHelper;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

import net.renvovan.mobileimsdk.server.protocal.Protocal;

/**
 * Holds only static members; every sender is callable without an instance, and msgID is the one
 * piece of mutable state they share.
 */
public class SecretMessageHelper {
    private static final String TAG = "SecretMessageHelper";
    /**
     * Overwritten by most public senders before they call sendMessageAsync, which receives the
     * value as it stands at that moment, so the argument, not this field, is what goes into the
     * message body.
     */
    private static String msgID;
    /**
     * Passed as the last argument to every MessageExt outgoing-entity factory called in this
     * class.
     */
    private static String isSecret = "1";
    public static void sendPlainTextMessageAsync(final Activity activity, final String friendUID, final String message
            ,final Observer sucessObsExtra) {
        // A fresh fingerprint per call; for text it serves both as the protocol fingerprint and as
        // the message ID inside the body.
        String fingerPring = Protocal.genFingerPrint();
        Log.d(TAG, "sendPlainTextMessageAsync: fingerPring===>"+fingerPring);
        msgID=fingerPring;
        Log.d(TAG, "sendPlainTextMessageAsync: msgID===>"+msgID);
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The entity uses fingerPring, captured from this call, for both IDs, so a send
                // started before this callback runs cannot change the stored ID.
                SecretDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPring,fingerPring,isSecret));
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        // Text uses type 0; fingerPring and msgID are equal here because msgID was assigned from
        // fingerPring a few lines above.
        sendMessageAsync(activity, 0, friendUID, message,fingerPring, msgID,  innerObs);
    }


    /**
     * Read receipts get an empty observer, so the caller learns nothing on success and sees only
     * the error toast on failure; type is forwarded unchanged as the protocol code.
     */
    public static void sendReadMessage(final Context activity, final String friendUID, final String message,final String msgID, final int type) {
        sendReadMessageAsync(activity, 0, friendUID, message,msgID,type, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
            }
        });
    }

    private static void sendReadMessageAsync(final Context activity, final int messageType
            ,final String friendUID, final String message,final String msgID, final int type$send, final Observer sucessObsExtra) {
        // A null or empty message sends nothing and triggers neither the callback nor a toast.
        if (message != null && message.length() > 0) {
            MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
            new AsyncTask<Object, Integer, Integer>() {
                private Observer sucessObs = null;

                // para[0] is the observer handed to executeOnExecutor below; it is copied to a
                // field so onPostExecute, which runs on the UI thread, can reach it.
                protected Integer doInBackground(Object[] para) {
                    if (para != null) {
                        this.sucessObs = (Observer) para[0];
                    }

                    MessageHelper.MsgBody5Friend msgBody = MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
                            MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid(),
                            friendUID,
                            message,
                            msgID,
                            System.currentTimeMillis(),
                            messageType
                    );

                    return SecretMessageHelper.sendReadChatMessage(activity, "0",// 服务端转发，此值传任何值都可以，因为接收者是在自己的聊天消息数据库检索的消息ID
                            msgBody,type$send
                    );
                }

                protected void onPostExecute(Integer code) {
                    // Zero from sendReadChatMessage counts as success; any other code is logged
                    // and shown to the user as a send error.
                    if (code.intValue() == 0) {
                        if (this.sucessObs != null)
                            this.sucessObs.update(null, null);
                    } else {

                        Log.e(SecretMessageHelper.TAG, "网络发送数据失败，错误码：code=" + code);
                        WidgetUtils.showToast(activity, activity.getString(com.renvovan.rainbowchat.R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
                    }
                }
            }
                    .executeOnExecutor(Executors.newCachedThreadPool(), new Object[]{sucessObsExtra});
        }
    }

    /**
     * Asks the friend to delete the text message identified by msgID (type 0); nothing is changed
     * in local storage here, only the caller's observer runs on success.
     */
    public static void sendDeletePlainTextMessageAsync(final Activity activity, final String friendUID, final String message,final String msgID,
                                                       final Observer sucessObsExtra) {

        sendDeleteMessageAsync(activity, 0, friendUID, message, msgID,new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if(sucessObsExtra != null){
                    sucessObsExtra.update(null, null);
                }
            }
        });
    }
    /**
     * Image sends use a caller-supplied msgID and type 1, and unlike text they add no local
     * record; storing the image entry is left to the caller's observer.
     */
    public static void sendImageMessageAsync(final Activity activity, final String friendUID, final String message,final String msgID
            ,final Observer sucessObsExtra) {
                    SecretMessageHelper.msgID = msgID;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if(sucessObsExtra != null){
                    sucessObsExtra.update(null, null);
                }
            }
        };
        sendMessageAsync(activity, 1, friendUID, message,msgID, SecretMessageHelper.msgID, innerObs);
    }

    /**
     * This goes through sendDeleteMessageAsync with type 1, so the friend deletes that image.
     */
    public static void sendDelImageMessageAsync(final Activity activity, final String friendUID, final String message,final String msgID
            , final Observer sucessObsExtra) {
        // Sets the shared ID, although the delete path below receives msgID directly as an
        // argument.
        SecretMessageHelper.msgID = msgID;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if(sucessObsExtra != null){
                    sucessObsExtra.update(null, null);
                }
            }
        };
        sendDeleteMessageAsync(activity, 1, friendUID, message, msgID, innerObs);
    }
    /**
     * Voice uses type 2 and, like images, stores nothing locally; the caller's observer is the
     * only success hook.
     */
    public static void sendVoiceMessageAsync(final Activity activity, final String friendUID, final String message,final String msgID
            , final Observer sucessObsExtra) {
        SecretMessageHelper.msgID = msgID;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if(sucessObsExtra != null){
                    sucessObsExtra.update(null, null);
                }
            }
        };
        sendMessageAsync(activity, 2, friendUID, message,msgID, SecretMessageHelper.msgID, innerObs);
    }

    /**
     * Gift-send messages use type 3 and carry the gift identifier as the message text; the entity
     * stored on success holds this call's fingerprint.
     */
    public static void sendGift$For$SendMessageAsync(final Activity activity, final String friendUID, final String giftIdent
            , final Observer sucessObsExtra) {
        final String fingerPring = Protocal.genFingerPrint();
        msgID=fingerPring;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Reassigning here means the entity built on the next line gets this call's
                // fingerprint as its second ID, even if another send changed msgID after this one
                // started.
                msgID=fingerPring;
                SecretDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$SEND(giftIdent, fingerPring,msgID,isSecret));
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        sendMessageAsync(activity, 3, friendUID, giftIdent, fingerPring, msgID,innerObs);
    }

    /**
     * Gift-request messages use type 4; both IDs of the stored entity are the captured
     * fingerPring, so the shared field is not read in the callback.
     */
    public static void sendGift$For$GetMessageAsync(final Activity activity, final String friendUID, final String giftIdent
            , final Observer sucessObsExtra) {
        final String fingerPring = Protocal.genFingerPrint();
        msgID=fingerPring;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                SecretDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$GET(giftIdent, fingerPring,fingerPring,isSecret));
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        sendMessageAsync(activity, 4, friendUID, giftIdent, fingerPring, msgID,innerObs);
    }

    /**
     * The FileMeta is sent as its Gson JSON form with type 5; no local entity is written here.
     */
    public static void sendFileMessageAsync(final Activity activity, final String friendUID, final FileMeta content,final String msgID
            , final Observer sucessObsExtra) {
        SecretMessageHelper.msgID = msgID;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        sendMessageAsync(activity, 5, friendUID, new Gson().toJson(content), msgID, SecretMessageHelper.msgID, innerObs);
    }

    /**
     * Short video follows the file path but with type 6, again serializing FileMeta to JSON as the
     * message text.
     */
    public static void sendShortVideoMessageAsync(final Activity activity, final String friendUID, final FileMeta content,final String msgID
            , final Observer sucessObsExtra) {
        SecretMessageHelper.msgID = msgID;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        sendMessageAsync(activity, 6, friendUID, new Gson().toJson(content), msgID, SecretMessageHelper.msgID,innerObs);
    }

    /**
     * Contact cards use type 7; the ContactMeta is sent as JSON while the stored entity is built
     * from the object itself.
     */
    public static void sendContactMessageAsync(final Activity activity, final String friendUID, final ContactMeta content
            , final Observer sucessObsExtra) {
        final String fingerPring = Protocal.genFingerPrint();
        msgID=fingerPring;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                SecretDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fingerPring,fingerPring,isSecret));
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        sendMessageAsync(activity, 7, friendUID, new Gson().toJson(content), fingerPring, msgID,innerObs);
    }

    /**
     * Location uses type 8, sent as LocationMeta JSON and stored on success with the captured
     * fingerprint for both IDs.
     */
    public static void sendLocationMessageAsync(final Activity activity, final String friendUID, final LocationMeta content
            , final Observer sucessObsExtra) {
        final String fingerPring = Protocal.genFingerPrint();
        msgID=fingerPring;
        Observer innerObs = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                SecretDataHelper.addChatMessageData_outgoing(activity, friendUID, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content,fingerPring,fingerPring,isSecret));
                if(sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };
        sendMessageAsync(activity, 8, friendUID, new Gson().toJson(content), fingerPring, msgID,innerObs);
    }

    /**
     * Central send path: validates the text and recipient on the calling thread, builds and sends
     * the body in the background, then reports on the UI thread. fingerPring is the protocol
     * fingerprint, msgID goes into the body, and messageType is both the body's chat type and the
     * alarm type.
     */
    private static void sendMessageAsync(final Activity activity, final int messageType, final String friendUID, final String message, final String fingerPring,final String msgID, final Observer sucessObsExtra) {
        // A null or empty message returns silently, so callers with an empty text or gift
        // identifier get no callback.
        if (message != null && message.length() > 0) {
            final RosterElementEntity currentChattingUser = MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
            // A friend missing from the roster stops the send with a warning toast, and the
            // observer never runs.
            if (currentChattingUser == null) {
                WidgetUtils.showToastLong(activity, "ID:" + friendUID + " is not your lover, please check it!", WidgetUtils.ToastType.WARN);
                return;
            }
            new AsyncTask<Object, Integer, Integer>() {
                private Observer sucessObs = null;

                protected Integer doInBackground(Object[] para) {
                    if (para != null) {
                        this.sucessObs = (Observer) para[0];
                    }

                    // The sender UID is read from the local user info at send time, and the
                    // timestamp is taken when the background work starts, not when the public
                    // method was called.
                    MessageHelper.MsgBody5Friend msgBody = MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
                            MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid(),
                            friendUID,
                            message,
                            msgID,
                            System.currentTimeMillis(),
                            messageType
                    );

                    // The roster entry's UID, not the raw friendUID argument, is used as the
                    // forward target.
                    return SecretMessageHelper.sendChatMessage(activity, currentChattingUser.getUser_uid(),
                            msgBody,
                            fingerPring);
                }

                // Runs on the UI thread, so observers may touch views and local storage directly.
                protected void onPostExecute(Integer code) {
                    if (code == 0) {
                        if (this.sucessObs != null) {
                            // The observer runs before the alarm entry is added, so for text,
                            // gifts, contacts and locations the outgoing record is already stored
                            // when the alarm is created.
                            this.sucessObs.update(null, null);
                        }

                        // The display name is the friend's remark when one is set, otherwise the
                        // nickname; for example a friend with no remark is listed under their
                        // nickname.
                        SecretAlarmsProvider.addChatMsgAlarmForLocal(activity, currentChattingUser.getUser_uid()
                                , currentChattingUser.getRemarks() != null ? currentChattingUser.getRemarks() : currentChattingUser.getNickname()
                                , currentChattingUser.getUserAvatarFileName()
                                , message
                                , messageType);
                    } else {
                        Log.e(SecretMessageHelper.TAG, "网络发送数据失败，错误码：code=" + code);
                        WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
                    }
                }
            }
                    .executeOnExecutor(Executors.newCachedThreadPool(), sucessObsExtra);
        }
    }

    /**
     * Same validation and threading as sendMessageAsync, but it sends a delete request through
     * sendDelChatMessage and adds no alarm on success.
     */
    private static void sendDeleteMessageAsync(final Activity activity, final int messageType, final String friendUID, final String message,final String msgID, final Observer sucessObsExtra) {
        if (message != null && message.length() > 0) {
            final RosterElementEntity currentChattingUser = MyApplication.getInstance(activity).getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
            if (currentChattingUser == null) {
                WidgetUtils.showToastLong(activity, "ID:" + friendUID + " is not your lover, please check it!", WidgetUtils.ToastType.WARN);
                return;
            }
            new AsyncTask<Object, Integer, Integer>() {
                private Observer sucessObs = null;

                protected Integer doInBackground(Object[] para) {
                    if (para != null) {
                        this.sucessObs = (Observer) para[0];
                    }

                    MessageHelper.MsgBody5Friend msgBody = MessageHelper.MsgBody5Friend.constructFriendChatMsgBodyMsgBody5Friend(
                            MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getUser_uid(),
                            friendUID,
                            message,
                            msgID,
                            System.currentTimeMillis(),
                            messageType
                    );

                    // No fingerprint is passed; sendDelChatMessage generates a new one for each
                    // delete request.
                    return SecretMessageHelper.sendDelChatMessage(activity, currentChattingUser.getUser_uid(),
                            msgBody
                    );
                }

                protected void onPostExecute(Integer code) {
                    if (code == 0) {
                        if (this.sucessObs != null) {
                            this.sucessObs.update(null, null);
                        }

                    } else {
                        Log.e(SecretMessageHelper.TAG, "网络发送数据失败，错误码：code=" + code);
                        WidgetUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
                    }
                }
            }
                    .executeOnExecutor(Executors.newCachedThreadPool(), sucessObsExtra);
        }
    }

/*********************************************************** 处理消息 - start ****************************************************************/
    public static class MsgBody5Friend extends MsgBody4Friend {

        /**
         * Carries the ID of the message being sent, deleted or acknowledged; null until set.
         */
        private String msgID=null;
        private long time=0;

        /**
         * Copies the arguments into the inherited sender, receiver, text and type fields plus this
         * class's ID and time, and returns a MessageHelper.MsgBody5Friend, the body type every
         * sender in this class uses.
         */
        public static MessageHelper.MsgBody5Friend constructFriendChatMsgBodyMsgBody5Friend(String from_user_uid, String to_user_uid, String msg ,String msgID ,long time ,int chatType)
        {
            MessageHelper.MsgBody5Friend msgBody = new MessageHelper.MsgBody5Friend();
            msgBody.setF(from_user_uid);
            msgBody.setT(to_user_uid);
            msgBody.setM(msg);
            msgBody.setTy(chatType);
            msgBody.setMsgID(msgID);
            msgBody.setTime(time);
            return  msgBody;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public  void setMsgID(String msgID) {
            this.msgID = msgID;
        }
        public  String getMsgID(){
            return this.msgID;
        }

        /**
         * Malformed JSON yields null instead of an exception, so callers must check for null
         * before reading fields.
         */
        public static MessageHelper.MsgBody5Friend parseFromSender(String inMsg){
            try {
                MessageHelper.MsgBody5Friend msgBoy = new Gson().fromJson(inMsg, MessageHelper.MsgBody5Friend.class);
                return  msgBoy;
            }catch (JsonSyntaxException e) {
                return null;
            }
        }

    }
/*********************************************************** 处理消息 - end ******************************************************************/


/*********************************************************** 具体发送消息 - start ****************************************************************/
    public static int sendChatMessage(Context activity, String serverSideForwardTo_uid, MessageHelper.MsgBody5Friend msgBody, String fingerPring) {
    // 通过网络发送数据
        String jsonMsg = new Gson().toJson(msgBody);
        // Logs the forward target, reply ID, fingerprint and the fixed type code used on the next
        // line.
        Log.e(TAG, "sendChatMessage:所发送的参数--- " +activity+"---"+serverSideForwardTo_uid+"--回复消息ID-"+msgBody.getRelayID()+"---"+true+"---"+fingerPring+"---"+58);
        // Every normal secret message goes out with protocol code 58 and the caller's fingerprint;
        // the returned code is what onPostExecute compares with 0.
        return SendDataHelper.sendMessageImpl(activity, serverSideForwardTo_uid, jsonMsg, true, fingerPring, 58);
    }
    public static int sendDelChatMessage(Context activity, String serverSideForwardTo_uid, MessageHelper.MsgBody5Friend msgBody) {
        // 通过网络发送数据
        String jsonMsg = new Gson().toJson(msgBody);
        // Each delete request gets its own fingerprint, separate from the ID of the message being
        // deleted, which travels inside msgBody.
        final String fingerPring = Protocal.genFingerPrint();
        return SendDataHelper.sendMessageImpl(activity, serverSideForwardTo_uid, jsonMsg, true, fingerPring, 53);//回撤消息
    }
    public static int sendReadChatMessage(Context activity, String serverSideForwardTo_uid, MessageHelper.MsgBody5Friend msgBody ,int type) {
        // 通过网络发送数据
        String jsonMsg = new Gson().toJson(msgBody);
        final String fingerPring = Protocal.genFingerPrint();
        // The protocol code comes from the caller, so one method serves every read-receipt type.
        return SendDataHelper.sendMessageImpl(activity, serverSideForwardTo_uid, jsonMsg, true, fingerPring, type);//已读消息
    }

    /**
     * Each video/voice signalling helper sends the raw content string with its own fixed code from
     * 14 to 20, with no JSON wrapping and using the overload without a fingerprint argument.
     */
    public static int sendVideoAndVoice$EndChatting_from$a(Context activity, String friendUID, String content)
    {
        return SendDataHelper.sendMessageImpl(activity, friendUID, content, true, 14);
    }
    public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(Context activity, String friendUID, String content)
    {
        return SendDataHelper.sendMessageImpl(activity, friendUID, content, true, 15);
    }
    public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(Context activity, String friendUID, String content)
    {
        return SendDataHelper.sendMessageImpl(activity, friendUID, content, true, 16);
    }

    public static int sendVideoAndVoiceRequest$Requestting_from$a(Context activity, String friendUID, String content)
    {
        return SendDataHelper.sendMessageImpl(activity, friendUID, content, true, 17);
    }
    public static int sendVideoAndVoiceRequest$Abort_from$a(Context activity, String friendUID, String content)
    {
        return SendDataHelper.sendMessageImpl(activity, friendUID, content, true, 18);
    }

    public static int sendVideoAndVoiceRequest$Accept_to$a(Context activity, String friendUID, String content)
    {
        return SendDataHelper.sendMessageImpl(activity, friendUID, content, true, 19);
    }
    public static int sendVideoAndVoiceRequest$Reject_to$a(Context activity, String friendUID, String content)
    {
        return SendDataHelper.sendMessageImpl(activity, friendUID, content, true, 20);
    }

    /**
     * The parse helpers return their input unchanged, since the matching senders transmit content
     * as-is.
     */
    public static String pareseVideoAndVoice$EndChatting_from$a(String inMsg)
    {
        return  inMsg;
    }
    public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String inMsg)
    {
        return  inMsg;
    }
    public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String inMsg)
    {
        return  inMsg;
    }

    public static String pareseVideoAndVoiceRequest$Requestting_from$a(String inMsg)
    {
        return  inMsg;
    }
    public static String pareseVideoAndVoiceRequest$Abort_from$a(String inMsg)
    {
        return  inMsg;
    }
    public static String pareseVideoAndVoiceRequest$Accept_to$a(String inMsg)
    {
        return  inMsg;
    }
    public static String pareseVideoAndVoiceRequest$Reject_to$a(String inMsg)
    {
        return  inMsg;
    }
/*********************************************************** 具体发送消息- end ******************************************************************/
}
