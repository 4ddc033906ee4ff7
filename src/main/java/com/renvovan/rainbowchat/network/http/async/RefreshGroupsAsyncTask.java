/*
 * Fetches the user's group list in the background and, on success, parses it and hands it to the
 * subclass's postData. It then posts a sticky RefreshName event with each group's id and name. Any
 * failure is only logged.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.RefreshName;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class RefreshGroupsAsyncTask extends AsyncTask<String, Integer, DataFromServer> {
    private static final String TAG = RefreshRosterAsyncTask.class.getSimpleName();
    private Context context = null;

    public RefreshGroupsAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected DataFromServer doInBackground(String... params) {

        return GroupsProvider.getGroupsListFromServer(context);
    }

    @Override
    protected void onPostExecute(DataFromServer dataFromServer) {
        // 从服务端获取数据包成功时
        if (dataFromServer != null && dataFromServer.isSuccess()) {
            ArrayList<GroupEntity> groups = HttpRestHelper.parseGetGroupsListFromServer((String) dataFromServer.getReturnValue());
            // The subclass receives the parsed list before any RefreshName events are posted.
            postData(groups);
            Log.d(TAG, "群组列表读取成功，共有群组数：" + groups.size());
            for (GroupEntity groupEntity : groups) {
                // EventBus keeps only the most recent sticky event for each event class, so a
                // subscriber that registers later receives only the last group's RefreshName.
                EventBus.getDefault().postSticky(new RefreshName(groupEntity.getG_id(),groupEntity.getG_name()));
            }

        } else {
            // 从服务端获取数据包失败时
            Log.e(TAG, "群组列表从服务端获取失败.");
        }
    }

    protected abstract void postData(ArrayList<GroupEntity> rosterList);
}
