/*
 * Receives the IM SDK's connection callbacks and passes them on to up to three optional observers,
 * each set through a setter; a null field means nobody is listening. When the link closes, the
 * network and video-chat observers are told and every local friend is marked offline. On a login
 * response, code 0 fires the one-shot launch observer and starts the follow-up refreshes in
 * afterLinkSucess; any other code shows an error toast. Both outcomes then notify the network and
 * video-chat observers. The observer fields have no locking, so set them from the thread that
 * receives the callbacks.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoActivityNew;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineBeAddFriendsReqAsync;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;

import java.text.MessageFormat;
import java.util.Observer;

import net.renvovan.mobileimsdk.android.event.ChatBaseEvent;

public class ChatBaseEventListener
        implements ChatBaseEvent
{
    private static final String TAG = ChatBaseEventListener.class.getSimpleName();

    private int disconnect = 0;
    /**
     * Used to reach the application singleton, the string resources and the toast in the callbacks
     * below.
     */
    private Context context = null;

    // 音频/视频聊天或群聊观察者
    private VideoActivityNew.BaseEventForVideoChatObserver baseEventForVideoChatObserver = null;
    // APP启动后登录IM服务器成功的观察者
    private Observer loginOkForLaunchObserver = null;
    // 监听网络状态的观察者
    private Observer networkStatusObserver = null;

    public ChatBaseEventListener(Context _context)
    {
        this.context = _context;
    }

    /**
     * 与服务器的网络连接断开时由MobileIMSDK回调本方法.
     */
    @Override
    public void onLinkClose(int error)
    {
        // The SDK's error code is only logged and passed to the video-chat observer; the network
        // observer gets no arguments and must query the state itself.
        Log.e(TAG, "服务器连接已断开，error："+error);

        // 通知上层的监听者他们：网络连接已经断开
        if(this.networkStatusObserver != null)
            this.networkStatusObserver.update(null, null);

        // 通知音频/视频聊天界面：连接已断开
        if(this.baseEventForVideoChatObserver != null)
            baseEventForVideoChatObserver.onChatLinkCloseMessage_atVideoChatting(error);

        // 通知本地好友列表数据也离线下线吧
        MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().offlineAll();
    }

    @Override
    public void onLoginResponse(int code)
    {
        // 登录成功
        if(code == 0)
        {
            Log.i(TAG, "连接IM服务器成功！服务端响应码="+code);

            // 通知上层的监听者他们：已经连接IM服务器并登录成功了
            if(loginOkForLaunchObserver != null)
            {
                // The observer receives the response code as the argument, which is 0 on this
                // path.
                loginOkForLaunchObserver.update(null, code);
                // Cleared after firing so later reconnect logins do not re-run launch logic; a new
                // launch flow must register again through the setter.
                loginOkForLaunchObserver = null;
            }

            // 登录成功后要做的后续事情
            afterLinkSucess();
        }
        // 登录失败
        else
        {
            // MessageFormat puts the code into the string's placeholder and formats it as a locale
            // number, so code 1234 can appear as "1,234".
            String errorStr = context.getResources().getString(R.string.login_failure_by_code);
            WidgetUtils.showToast(context, MessageFormat.format(errorStr, code)
                    , WidgetUtils.ToastType.ERROR);
            Log.e(TAG, "与IM服务器连接失败，错误代码："+code);
        }

        // 通知上层的监听者他们：网络状态有变化了（本方法的参数code不为0，我们约定表示是连接IM服务器失败了）
        if(this.networkStatusObserver != null)
            this.networkStatusObserver.update(null, null);

        // 如果用户已经处于音频/视频/群聊过程中，则更新状态UI
        if(this.baseEventForVideoChatObserver != null)
            baseEventForVideoChatObserver.onChatLoginMessage_atVideoChatting(code);
    }

    /**
     * 与IM服务器连接成功后要做的后续事情.
     */
    private void afterLinkSucess()
    {
        // 重新刷新好友列表
        MyApplication
                .getInstance(this.context)
                .getIMClientManager()
                .getFriendsListProvider()
                .refreshRosterAsync(this.context);

        // 刷新群组列表
        MyApplication
                .getInstance(this.context)
                .getIMClientManager()
                .getGroupsProvider()
                .refreshGroupsListAsync(this.context);

        // 立即执行查询一次离线消息
        new QueryOfflineChatMsgAsync(this.context).execute();

        // 立即执行查询一次离线时别人发来的加你为好友的请求消息
        new QueryOfflineBeAddFriendsReqAsync(this.context).execute();
    }

    public Observer getLoginOkForLaunchObserver()
    {
        return loginOkForLaunchObserver;
    }

    public void setLoginOkForLaunchObserver(Observer loginOkForLaunchObserver)
    {
        this.loginOkForLaunchObserver = loginOkForLaunchObserver;
    }

    public VideoActivityNew.BaseEventForVideoChatObserver getBaseEventForVideoChatObserver()
    {
        return baseEventForVideoChatObserver;
    }

    public void setBaseEventForVideoChatObserver(VideoActivityNew.BaseEventForVideoChatObserver baseEventForVideoChatObserver)
    {
        this.baseEventForVideoChatObserver = baseEventForVideoChatObserver;
    }

    public Observer getNetworkStatusObserver()
    {
        return networkStatusObserver;
    }

    public void setNetworkStatusObserver(Observer networkStatusObserver)
    {
        this.networkStatusObserver = networkStatusObserver;
    }
}
