/*
 * Keeps the local friend roster in an observable list and fills it from the server, either
 * synchronously or through a background task. Both refresh paths end in putFriends, which stores
 * the parsed list and notifies observers. putFriend inserts a single friend, but first removes any
 * existing entry with the same user UID. Lookups scan the list linearly, and getFriendInfoByUid
 * matches the vv_id as well as the user UID. getRosterDatasFromServer reads the local user's UID
 * from the application's IM client manager and returns a default failure when no local user is
 * set.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.RefreshRosterAsyncTask;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 本类全面负责好友列表UI中所需要数据的拉取和处理逻辑。
 */
public class FriendsListProvider {
    private static final String TAG = FriendsListProvider.class.getSimpleName();

    /**
     * The single cached roster that every method reads or changes. Its observers are notified by
     * putFriends and by remove.
     */
    private ArrayListObservable<RosterElementEntity> rosterData = new ArrayListObservable<RosterElementEntity>();

    /**
     * Removing the old entry first keeps one entry per user UID, and that removal goes through
     * remove(int), which notifies observers. For example, with roster [A,B,C], putFriend(0, B')
     * removes index 1 to leave [A,C], then inserts to give [B',A,C]. Because position is applied
     * to the shortened list, entries after the removed one shift left by one.
     */
    public void putFriend(int position, RosterElementEntity friend) {
        // 如果此朋友已在好友列表中，则先把老的删除后，再put新的记录
        if (isUserInRoster(friend.getUser_uid())) {
            int oldIndex = getIndex(friend.getUser_uid());
            if (oldIndex != -1) {
                this.remove(oldIndex);
            }

            Log.d(TAG, friend.getUser_uid() + "已存在好友列表中，本次将先将老的从数据模型中删除后，再继续正常逻辑。");
        }

        // 正常put新的
        this.rosterData.add(position, friend);
    }

    public void putFriend(RosterElementEntity friend) {
        this.putFriend(0, friend);//每次将新添加的好友先暂存放到index 为0 的位置下
    }

    public void putFriends(ArrayList<RosterElementEntity> friends) {
        // 将拉取的新朋友数据加入缓存
        this.rosterData.putDataList(friends, false);

        // Observers are notified only when the roster is non-empty after the put. The update type
        // is unknow, and the last list element is attached as the payload.
        if (this.rosterData.getDataList().size() > 0) {
            // 通过通知观察者（当前界面）来刷新界面好友列表的显示
            ArrayListObservable.UpdateDataToObserver<RosterElementEntity> data = new ArrayListObservable.UpdateDataToObserver<RosterElementEntity>(ArrayListObservable.UpdateTypeToObserver.unknow, this.rosterData.get(this.rosterData.getDataList().size() - 1));
            this.rosterData.notifyObservers(data);
        }
    }

    public boolean remove(int index) {
        return this.remove(index, true);
    }

    /**
     * Returns true when the underlying remove handed back the removed element, and false when it
     * returned null.
     */
    public boolean remove(int index, boolean autoNotifyObservers) {
        return this.rosterData.remove(index, autoNotifyObservers) != null;
    }

    public boolean refreshRosterSync(Context context) {
        // Succeeds only when a response arrived and reported success. The result is then parsed as
        // a roster and merged through putFriends. On failure the cached roster is left as it was.
        boolean ok = false;

        DataFromServer fromServer = getRosterDatasFromServer(context);
        if (fromServer != null && fromServer.isSuccess()) {
            ok = true;
        } else {
            ok = false;
        }

        if (ok) {
            // The return value is cast to String and passed to the roster parser as the raw
            // response text.
            ArrayList<RosterElementEntity> datas = HttpRestHelper.parseGetRosterFromServer((String) fromServer.getReturnValue());
            this.putFriends(datas);
        }

        return ok;
    }

    /**
     * Starts RefreshRosterAsyncTask and returns at once; its postData later hands the parsed list
     * to putFriends.
     */
    public void refreshRosterAsync(Context context) {
        new RefreshRosterAsyncTask(context) {
            @Override
            protected void postData(ArrayList<RosterElementEntity> datas) {
                FriendsListProvider.this.putFriends(datas);
            }
        }.execute();
    }

    /**
     * When needRefreshBeforeReturn is true, a synchronous refresh runs first and its failure is
     * ignored. The same list instance is returned either way, so callers also see later updates to
     * it.
     */
    public ArrayListObservable<RosterElementEntity> getRosterData(Context context, boolean needRefreshBeforeReturn) {
        if (needRefreshBeforeReturn) {
            this.refreshRosterSync(context);
        }
        return rosterData;
    }

    public RosterElementEntity getFriendInfoByUserId(String user_uid) {
        return this.getFriendInfoByUid(user_uid);
    }

    public RosterElementEntity getFriendInfoByUid(String user_uid) {
        if (rosterData != null) {
            for (RosterElementEntity ree : rosterData.getDataList()) {
                // A vv_id can also find a friend, and the first match in list order wins. Each
                // entry checked needs a non-null user UID, and also a non-null vv_id when its UID
                // differs.
                if (ree.getUser_uid().equals(user_uid) || ree.getVv_id().equals(user_uid)) {
                    return ree;
                }
            }
        }
        return null;
    }

    public boolean isUserInRoster(String user_uid) {
        if (rosterData != null) {
            for (RosterElementEntity ree : rosterData.getDataList()) {
                // Unlike getFriendInfoByUid, this check compares only the user UID.
                if (ree.getUser_uid().equals(user_uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first position whose user UID equals the argument, or -1 when no entry matches.
     */
    public int getIndex(String user_uid) {
        if (rosterData != null) {
            for (int i = 0; i < rosterData.getDataList().size(); i++) {
                if (rosterData.get(i).getUser_uid().equals(user_uid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getIndex(RosterElementEntity friend) {
        return this.getIndex(friend.getUser_uid());
    }

    /**
     * Counts the entries whose isOnline is true; an empty roster gives 0.
     */
    public int onlineCount() {
        int result = 0;
        if (rosterData != null) {
            Iterator<RosterElementEntity> it = rosterData.getDataList().iterator();
            while (it.hasNext()) {
                RosterElementEntity ree = it.next();
                if (ree.isOnline()) {
                    result++;
                }
            }
        }
        return result;
    }

    public int size() {
        return this.rosterData.getDataList().size();
    }

    /**
     * 将所有本地缓存的好友的状态都改为“离线”状态。
     */
    public void offlineAll() {
        // This method itself sends no observer notification; it only calls offline on each cached
        // entry.
        if (rosterData != null) {
            for (RosterElementEntity ree : rosterData.getDataList()) {
                ree.offline();
            }
        }
    }

    /**
     * 从服务端获取本地用户的好友列表数据。
     *
     * @param context
     * @return 服务端返回结果，本地用户信息不存在时返回默认的失败结果
     */
    public static DataFromServer getRosterDatasFromServer(Context context) {
        // 重要防错，此处逻辑并不正常，至少在APP启动后经过初始登陆时，下面的变量是不需要null的！
        if (MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null) {
            // Shows the fatal error alert before returning a default failed result, so
            // refreshRosterSync then reports false.
            ToolKits.fetalErrorAlert(context);
            return DataFromServer.createDefaultFailed();
        }

        // Passes the local user's UID to the roster request.
        return HttpRestHelper.submitGetRosterToServer(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid());
    }
}
