/*
 * Keeps per-friend secret-chat message lists in memory, loading each from the local SQLite history
 * table the first time that friend's list is requested. putMessage appends to the list, decides
 * whether a time header shows, records the message under its fingerprint in a
 * pending-acknowledgement map and saves it to SQLite. friendReceivedMessage and sendToFriendFaild
 * later drop entries from that map. Each database helper opens the table, does one operation and
 * closes it in finally, logging failures instead of throwing them. Neither map is synchronized, so
 * concurrent callers share them unguarded.
 */
package com.renvovan.rainbowchat.logic.chat_friend.secrt.provider;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.sqlutils.SecretChatHisrtoryTable;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SecretMessagesProvider {

    private static final String TAG = "SecretMessagesProvider";

    /**
     * 每个好友的消息集合
     */
    private HashMap<String, ArrayListObservable<Message>> allFriendsMessages = new HashMap<String, ArrayListObservable<Message>>();




    /**
     * 用于应答丢失检测的：已发送但尚未收到应答的消息
     * <p>
     *  key：发送出去的消息指纹ID fingerprint
     *  value：Message原始消息
     */


    private HashMap<String, Message> allFriendsMessagesGhostForNoReceived = new HashMap<String, Message>();

    /**
     * 添加一条消息并显示到界面，同时保存到本地sqlite
     *
     * @param context
     * @param uid     消息归属的好友uid
     * @param messageA     待显示的消息
     */
    public void putMessage(Context context, String uid, Message messageA) {
        // On the first put for a friend this also loads stored history, so the new message is
        // appended after older messages.
        ArrayListObservable<Message> aObservable = getSecretMessages(context,uid);
        if (aObservable != null) {
            Message lastMessage = null;
            // The current last element decides whether the new message shows a time header; an
            // empty list means it always does.
            int len = aObservable.getDataList().size();
            if (len > 0) {
                lastMessage = aObservable.get(len - 1);
            }
            setMessageShowTopTime(messageA, lastMessage);
            aObservable.add(messageA);
        }

        // 记下该消息fingerPrint，以便收到应答后从ghost列表中移除
        if(messageA.getFingerPrintOfProtocal() != null){
            allFriendsMessagesGhostForNoReceived.put(messageA.getFingerPrintOfProtocal(), messageA);
            Log.w(TAG, "【QoS------------A0】fingerPrint="+messageA.getFingerPrintOfProtocal()+
                    "已发出，正在放入ghost列表中哦."+allFriendsMessagesGhostForNoReceived.size());
        }


        // The save is skipped silently when no local user info is available.
        saveSecretToSqlite(context,uid,messageA);// 保存到本地sqlite


    }

    /**
     * 获取屏幕聊天记录
     *
     * @param context
     * @param uid     消息归属的好友uid
     * @return 消息集合
     */
    public ArrayListObservable<Message> getSecretMessages(Context context, String uid) {
        // Only a missing key triggers loading; a key whose list is empty stays cached and is not
        // reloaded, so a list cleared by removeMessages does not bring stored history back.
        if (allFriendsMessages.get(uid) == null) {
            ArrayListObservable<Message> arrays = new ArrayListObservable<>();
            loadSecretChatMessageHistory(context,arrays, uid);// 从本地sqlite加载聊天记录。
            allFriendsMessages.put(uid, arrays);// 将聊天记录添加进入回话窗口
        }

        return (ArrayListObservable<Message>) allFriendsMessages.get(uid);
    }


    /**
     * 移除聊天记录
     *
     * @param context
     * @param uid     消息归属的好友uid
     */
    public void removeMessages(Context context, String uid,boolean isDeleteSqlite) {
        // Clears the cached list in place instead of removing the key, so anyone holding the same
        // list object sees it emptied.
        ArrayListObservable<Message> toBeRemoved = (ArrayListObservable<Message>) allFriendsMessages.get(uid);
        if (toBeRemoved != null) {
            toBeRemoved.clear();

        }
        //删除本地sqlite
        if(isDeleteSqlite) {
            deleteChatMessageHistory(context, uid);
        }
    }

    /**
     * 消息通知
     */
    public void notifyAllObserver() {
        // Posts an update of type unknow with a null payload to each cached friend list, telling
        // its observers that something changed without saying what.
        Iterator<String> it = allFriendsMessages.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            ArrayListObservable<Message> observer = allFriendsMessages.get(key);
            if (observer != null) {
                observer.notifyObservers(new ArrayListObservable.UpdateDataToObserver<Message>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
            }
        }
    }

    /**
     * 删除本地指定消息
     *
     * @param context
     * @param uid
     * @param message 需要删除的消息的fingerprint
     */
    public void delMessages(Context context, String uid, String message) {
        // Loads history first when nothing is cached, so the lookup also covers stored messages.
        ArrayListObservable<Message> toBeRemoved = (ArrayListObservable<Message>) allFriendsMessages.get(uid);
        if (toBeRemoved == null) {
            toBeRemoved = new ArrayListObservable<>();
            loadSecretChatMessageHistory(context,toBeRemoved, uid);// 从本地sqlite加载聊天记录
            allFriendsMessages.put(uid, toBeRemoved);// 将聊天记录添加进入回话窗口
        }
        // Removes only the first in-memory entry whose fingerprint matches, working on the raw
        // data list; the SQLite rows are left untouched.
        for (int i = 0; i < allFriendsMessages.get(uid).getDataList().size(); i++) {
            String fp = allFriendsMessages.get(uid).getDataList().get(i).getFingerPrintOfProtocal();
            if (fp != null && fp.equals(message)) {
                allFriendsMessages.get(uid).getDataList().remove(i);
                break;
            }
        }
    }

    /**
     * 设置消息时间戳显示
     *
     * @param currentMessage
     * @param previousMessage
     */
    public static void setMessageShowTopTime(Message currentMessage, Message previousMessage) {
        // The flag is only ever set to true here, never cleared.
        if (currentMessage == null) return;
        if (previousMessage == null) {
            currentMessage.setShowTopTime(true);
        } else {
            long previousDateTimeStamp = previousMessage.getDate();
            long currentDateTimeStamp = currentMessage.getDate();
            long diff = currentDateTimeStamp - previousDateTimeStamp;
            // Example: previous at 10:00:00 and current at 10:01:30 gives a diff of 90000 ms,
            // which is above 60000, so the header shows; a gap of exactly 60000 ms does not.
            if (diff > 60 * 1000) {
                currentMessage.setShowTopTime(true);
            }
        }
    }

    /**
     * 保存到sqlite
     * @param context
     * @param uid
     * @param messageA
     */
    protected void saveSecretToSqlite(Context context,String uid, Message messageA){
        // Without a local user there is no owner uid to key the row by, so nothing is saved.
        RosterElementEntity ree = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if (ree == null)
            return;

        SecretChatHisrtoryTable tb = null;
        try {
            tb = SecretChatHisrtoryTable.getInstance(context);
            tb.open();
            tb.insertHistory(ree.getUser_uid(), uid, messageA);
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            // Errors from close are swallowed so they cannot hide the result of the insert.
            if (tb != null) {
                try {
                    tb.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * 获取本地sqlite聊天记录
     * @param context
     * @param arrays  消息集合
     * @param uid
     */
    protected void loadSecretChatMessageHistory(Context context,ArrayListObservable<Message> arrays, String uid) {
        if (arrays == null)
            return;
        RosterElementEntity ree = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if (ree == null)
            return;
        SecretChatHisrtoryTable tb = null;
        try {
            tb = SecretChatHisrtoryTable.getInstance(context);
            tb.open();
            // 删除过期的聊天记录
            long deletedRow = tb.deleteOldHistory(ree.getUser_uid(), uid);
            Log.i(TAG, "删除与uid:" + uid + "的超出存储期限的老聊天消息完成，影响的行数为：" + deletedRow);


            ArrayList<Message> histories = tb.findHistory(ree.getUser_uid(), uid);
            if (histories != null && histories.size() > 0) {
                // Walks from the end so each message is compared with the element after it in the
                // returned list; the last element gets a null previous and always shows a header.
                for (int i = histories.size() - 1; i >= 0; i--) {
                    Message currentMessage = histories.get(i);
                    Message previousMessage = (i == histories.size() - 1) ? null : histories.get(i + 1);
                    setMessageShowTopTime(currentMessage, previousMessage);
                }
                // Inserting each element at index 0 reverses the order. For example, findHistory
                // returning [C, B, A] leaves arrays as [A, B, C], matching the order used by the
                // header step above.
                for (Message meta : histories) {
                    arrays.add(0, meta, false);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (tb != null) {
                try {
                    tb.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * sqlite数据删除
     *
     * @param context  sqlite上下文
     * @param uid
     */
    protected void deleteChatMessageHistory(Context context, String uid) {
        RosterElementEntity ree = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        // A null uid returns early, so no delete is issued.
        if (ree == null || uid == null)
            return;
        SecretChatHisrtoryTable tb = null;
        try {
            tb = SecretChatHisrtoryTable.getInstance(context);
            tb.open();
            tb.deleteHistory(ree.getUser_uid(), uid);
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (tb != null) {
                try {
                    tb.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 对方已收到消息时，将其从ghost列表中移除.
     *
     * @param fingerPrint 接收者收到的真实消息fingerPrint
     */
    public void friendReceivedMessage(String fingerPrint) {
        // 尝试从“待应答Map”中移除该fingerPrint（移除结果为null表示在map中没找到该key）
        if (fingerPrint != null && allFriendsMessagesGhostForNoReceived.remove(fingerPrint) != null){
            // Logs only when the key was present, so repeated or unknown acknowledgements pass
            // silently.
            Log.w(TAG, "【QoS------------R1】fingerPrint="+fingerPrint+"已收到应答，已从ghost中删除！"+allFriendsMessagesGhostForNoReceived.size());
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect the tracking here.
     */
    public HashMap<String, Message> getAllFriendsMessagesGhostForNoReceived() {
        return allFriendsMessagesGhostForNoReceived;
    }

    /**
     * 未收到应答且超时的消息，从ghost列表中移除
     */
    public void sendToFriendFaild(String fingerPrint) {
        // Unlike friendReceivedMessage, this logs even when the fingerprint was not in the map.
        if(fingerPrint != null){
            allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
            Log.w(TAG, "【QoS------------R2】fingerPrint="+fingerPrint+"未收到应答且超时了，已从ghost中删除！"+allFriendsMessagesGhostForNoReceived.size());
        }
    }
}
