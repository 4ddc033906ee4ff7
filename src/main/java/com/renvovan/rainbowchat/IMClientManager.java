/*
 * Holds the client's instant-messaging session state. Construction points the static SDK config at
 * the server address and port 9903, then creates the three SDK event listeners, registers them
 * with the ClientCoreSDK singleton and builds the friend, group, message and alarm providers that
 * other code reads through the getters. The class also tracks which friend, stranger, group or
 * video screen is in front. releaseMobileIMSDK undoes this: it releases the SDK, unregisters the
 * listeners, nulls the providers and front-screen fields and clears _init so initMobileIMSDK can
 * rebuild. doLogoutIMServer sends logout off the UI thread, then releases and notifies the
 * caller's Observer.
 */
package com.renvovan.rainbowchat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.SecretMessagesProvider;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.provider.SecretAlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IVideoActivity;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VVP2PProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsMessagesProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.ProhibitSpeechCheckerProvider;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;
import com.renvovan.rainbowchat.network.im.ChatBaseEventListener;
import com.renvovan.rainbowchat.network.im.ChatMessageEventListener;
import com.renvovan.rainbowchat.network.im.MessageQoSListener;

import java.util.Observer;
import java.util.concurrent.Executors;

import net.renvovan.mobileimsdk.android.ClientCoreSDK;
import net.renvovan.mobileimsdk.android.conf.ConfigEntity;
import net.renvovan.mobileimsdk.android.core.LocalDataSender;

/**
 * IM客户端核心类。本类主要职责是完成与服务器的通信、以及收到服务器消息后的通知上层界面更新等。
 */
public class IMClientManager {

    /**
     * 本类的日志输出TAG。
     */
    private static String TAG = "IMClientManager";

    /** MobileIMSDK是否已被初始化的标识位 */
    private boolean _init = false;

    /**
     * 上下文的引用。注意：Service对象本身也是Context的子类。
     */
    private Context context;

    /**
     * 即时通讯基础数据事件实时监听类。
     */
    private ChatBaseEventListener baseEventListener = null;
    /**
     * 即时通讯消息事件实时监听类。
     */
    private ChatMessageEventListener transDataListener = null;
    /**
     * 消息QoS机制监听类。
     */
    private MessageQoSListener messageQoSListener = null;

    // XXX --------------------------------------------------------------------------------- 与用户信息有关的
    /**
     * 当前登陆的用户信息。
     */
    private RosterElementEntity localUserInfo = null;

    // XXX --------------------------------------------------------------------------------- 与消息收发有关的（含好友聊天和群聊）
    /**
     * 好友统一消息提供者。
     */
    private MessagesProvider messagesProvider = null;

    /**
     * 好友之间针对加密会话的消息提供者。
     */
    private SecretMessagesProvider secretMessagesProvider=null;

    /**
     * 群聊信息提供者。
     */
    private MessagesProvider groupsMessagesProvider = null;

    /**
     * 用于"消息"页面上的聊天记录展示数据提供者。
     */
    private AlarmsProvider alarmsProvider = null;

    /**
     * 用于"加密聊天"页面上的聊天记录展示数据。
     */
    private SecretAlarmsProvider secretAlarmsProvider=null;

    // XXX --------------------------------------------------------------------------------- 与好友和群组列表有关的
    /**
     * 好友列表提供者。
     */
    private FriendsListProvider friendsListProvider = null;
    /**
     * 群组列表提供者。
     */
    private GroupsProvider groupsProvider = null;

    // XXX --------------------------------------------------------------------------------- 当前的特殊状态
    /**
     * 当前在前台正在好友聊天界面的好友uid。
     */
    private String currentFrontChattingUserUID = null;

    /**
     * 当前在前台正在陌生人聊天界面的陌生人uid。
     */
    private String currentFrontTempChattingUserUID = null;

    /**
     * 当前在前台正在群聊界面的群group_id。
     */
    private String currentFrontGroupChattingGroupID = null;

    /**
     * 当前在前台正在实时视频聊天界面界面的那个Activity的引用。
     */
    private IVideoActivity currentVideoChattingActivity = null;

    /**
     * 构造方法。
     * @param context 上下文引用。注意：Service对象本身也是Context的子类。
     */
    public IMClientManager(Context context) {
        // The context must be stored before init(), because the listeners and alarm providers
        // built there are given this reference.
        this.context = context;
        init();
    }

    private void init() {
        Log.e(TAG, "MyApplication：IMClientManager-----初始化");

        // The static ConfigEntity fields are written on every construction, before the SDK core
        // and listeners are set up.
        ConfigEntity.serverIP = MyApplication.IM_SERVER_IP;
        ConfigEntity.serverPort = 9903;

        //** MobileIMSDK相关初始化及启动（第1步）
        initMobileIMSDK();
    }

    /**
     * 首次使用前的初始化工作。
     */
    public void initMobileIMSDK() {
        // Makes repeated calls no-ops until releaseMobileIMSDK clears the flag; without it a
        // second call would register new listener objects and replace providers that other code
        // may already hold.
        if(!_init) {
            //** 初始化MobileIMSDK数据监听类
            baseEventListener = new ChatBaseEventListener(context);
            // Each listener gets the same context; they are kept in fields so the getters can hand
            // them out after registration.
            transDataListener = new ChatMessageEventListener(context);
            messageQoSListener = new MessageQoSListener(context);

            //** 初始化MobileIMSDK核心类
            ClientCoreSDK.getInstance().init(context);

            //** 设置MobileIMSDK消息\事件监听（系统进行数据通信和处理的核心监听）
            ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);
            // The three setters attach the listeners to the singleton; releaseMobileIMSDK detaches
            // them by passing null.
            ClientCoreSDK.getInstance().setChatMessageEvent(transDataListener);
            ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);

            //** 初始化好友列表提供者
            friendsListProvider = new FriendsListProvider();
            //** 初始化群组列表提供者
            groupsProvider = new GroupsProvider();
            //** 初始化好友统一消息提供者
            messagesProvider = new MessagesProvider();
            // The secret-chat provider is a separate object from messagesProvider, so plain and
            // secret messages are held apart.
            secretMessagesProvider=new SecretMessagesProvider();
            //** 初始化群聊信息提供者
            groupsMessagesProvider = new GroupsMessagesProvider();
            //** 初始化消息列表（聊天列表展示使用）的提供者
            alarmsProvider = new AlarmsProvider(context);
            //** 初始化加密聊天消息列表
            secretAlarmsProvider=new SecretAlarmsProvider(context);

            // The flag is set last, so if any constructor above throws, _init stays false and the
            // next call starts the whole setup again.
            _init = true;
        }
    }

    /**
     * 客户端注销时统一释放。
     */
    public void releaseMobileIMSDK() {
        // The SDK singleton is released before its listeners are unregistered and the local state
        // is dropped.
        ClientCoreSDK.getInstance().release();

        // Clearing the flag lets a later initMobileIMSDK call build fresh listeners and providers.
        resetInitFlag();
        ClientCoreSDK.getInstance().setChatBaseEvent(null);
        ClientCoreSDK.getInstance().setChatMessageEvent(null);
        ClientCoreSDK.getInstance().setMessageQoSEvent(null);
        // Nulling the user also makes the login checks in doLogoutIMServer treat the client as
        // logged out.
        localUserInfo = null;
        currentFrontGroupChattingGroupID = null;
        currentFrontTempChattingUserUID = null;
        currentFrontChattingUserUID = null;
        // After this point every provider getter returns null until initMobileIMSDK runs again, so
        // callers must not assume a provider exists.
        friendsListProvider = null;
        groupsProvider = null;
        messagesProvider = null;
        secretMessagesProvider=null;

        groupsMessagesProvider = null;
        alarmsProvider = null;
        secretAlarmsProvider = null;

        // The video activity reference is dropped so the released manager no longer points at that
        // screen.
        currentVideoChattingActivity = null;

        // The shared ProhibitSpeechCheckerProvider singleton is cleared here because it outlives
        // this manager's fields.
        ProhibitSpeechCheckerProvider.getInstance().clear();

        // 释放实时视频通信Provider
        VVP2PProvider.getInstance(context).release();
    }

    /**
     * Only releaseMobileIMSDK calls this.
     */
    private void resetInitFlag()
    {
        _init = false;
    }

    /**
     * The three listener getters return whatever initMobileIMSDK created; they are null only
     * before the first init.
     */
    public ChatMessageEventListener getTransDataListener() {
        return transDataListener;
    }

    public ChatBaseEventListener getBaseEventListener() {
        return baseEventListener;
    }

    public MessageQoSListener getMessageQoSListener() {
        return messageQoSListener;
    }

    /**
     * The front-screen IDs start null and are reset to null on release; the setters store whatever
     * value they are given.
     */
    public String getCurrentFrontChattingUserUID() {
        return currentFrontChattingUserUID;
    }

    public void setCurrentFrontChattingUserUID(String currentFrontChattingUserUID) {
        this.currentFrontChattingUserUID = currentFrontChattingUserUID;
    }

    public String getCurrentFrontTempChattingUserUID() {
        return currentFrontTempChattingUserUID;
    }

    public void setCurrentFrontTempChattingUserUID(
            String currentFrontTempChattingUserUID) {
        this.currentFrontTempChattingUserUID = currentFrontTempChattingUserUID;
    }

    public String getCurrentFrontGroupChattingGroupID() {
        return currentFrontGroupChattingGroupID;
    }

    public void setCurrentFrontGroupChattingGroupID(
            String currentFrontGroupChattingGroupID) {
        this.currentFrontGroupChattingGroupID = currentFrontGroupChattingGroupID;
    }

    /**
     * The local user doubles as the logged-in marker: doLogoutIMServer sends and logs logout only
     * while it is non-null.
     */
    public RosterElementEntity getLocalUserInfo() {
        return localUserInfo;
    }

    public void setLocalUserInfo(RosterElementEntity localUserInfo) {
        this.localUserInfo = localUserInfo;
    }

    public FriendsListProvider getFriendsListProvider() {
        return friendsListProvider;
    }

    public GroupsProvider getGroupsProvider() {
        return groupsProvider;
    }

    public AlarmsProvider getAlarmsProvider() {
        return alarmsProvider;
    }

    public SecretAlarmsProvider getSecretAlarmsProvider() {
        return secretAlarmsProvider;
    }

    public MessagesProvider getMessagesProvider() {
        return messagesProvider;
    }

    public SecretMessagesProvider getSecretMessagesProvider() {
        return secretMessagesProvider;
    }

    public MessagesProvider getGroupsMessagesProvider() {
        return groupsMessagesProvider;
    }

    /**
     * The reference is held until a setter replaces it or release clears it.
     */
    public IVideoActivity getCurrentVideoChattingActivity() {
        return currentVideoChattingActivity;
    }

    public void setCurrentVideoChattingActivity(IVideoActivity currentVideoChattingActivity) {
        this.currentVideoChattingActivity = currentVideoChattingActivity;
    }

    /**
     * Static so it can run with only a Context; it reaches the live manager through MyApplication
     * each time.
     */
    public static void doLogoutIMServer(final Context context, Observer observer)
    {
        // A new cached thread pool runs doInBackground off the main thread, while AsyncTask
        // delivers onPostExecute on the main thread.
        new AsyncTask<Object,  Integer,  Integer>(){

            // The observer arrives as the task's single parameter and is kept here for
            // onPostExecute.
            private Observer obsForSucess = null;

            @Override
            protected Integer doInBackground(Object... params) {
                // -1 stays as the result when no user is logged in or sendLoginout throws.
                int code = -1 ;
                try
                {
                    // params is the one-element array from executeOnExecutor; the element itself
                    // may be null, which onPostExecute tolerates.
                    if(params != null)
                        this.obsForSucess = (Observer)params[0];

                    // 仅在用户信息不为空（即已登录）时才发送注销指令
                    if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() != null)
                        code = LocalDataSender.getInstance().sendLoginout();
                }
                catch (Exception e)
                {
                    // The exception is logged and swallowed, so onPostExecute still releases the
                    // SDK.
                    Log.e(TAG, "错误发生于doLogout:sendLoginout时："+e.getMessage(),e);
                }
                return code;
            }

            // The login check runs before releaseMobileIMSDK, which nulls the user; in the reverse
            // order no result would ever be logged.
            @Override
            protected void onPostExecute(Integer code) {
                // 仅在用户信息不为空（即已登录）时才记录注销结果
                if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() != null)
                {
                    // Only 0 counts as success; for example, a logged-in user whose send threw is
                    // logged here with code -1.
                    if(code == 0)
                        Log.d(LoginActivity.class.getSimpleName(), "注销登陆请求已成功发出！");
                    else
                        Log.w(LoginActivity.class.getSimpleName(), "注销登陆请求发送失败。错误码是："+code+"！");
                }

                // Release runs whatever the send result was, and its own failure is caught so the
                // observer is still notified.
                try
                {
                    MyApplication.getInstance(context).getIMClientManager().releaseMobileIMSDK();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "错误发生于logoutMobileIMSDK:onPostExecute:releaseMobileIMSDK()时："+e.getMessage(),e);
                }

                // The observer is updated with null arguments, after release, only if one was
                // supplied.
                if(obsForSucess != null)
                    obsForSucess.update(null,null);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), observer);
    }
}
