/*
 * Fetches the friend roster in the background and, on success, passes the parsed list to the
 * subclass's postData. It then posts a sticky RefreshName event for each friend. A failed fetch is
 * only logged.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.RefreshName;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class RefreshRosterAsyncTask extends AsyncTask<String, Integer, DataFromServer>{
	private static final String TAG = RefreshRosterAsyncTask.class.getSimpleName();
		
	private Context context = null;
	
	public RefreshRosterAsyncTask(Context context)
	{
		this.context = context;
	}


	@Override
	protected DataFromServer doInBackground(String... params) {

		return FriendsListProvider.getRosterDatasFromServer(context);
	}
	
	@Override
	protected void onPostExecute(DataFromServer dataFromServer)
	{
		// 从服务端获取数据包成功时
		if (dataFromServer != null && dataFromServer.isSuccess())
		{
			ArrayList<RosterElementEntity> rosterList = HttpRestHelper.parseGetRosterFromServer(
					(String)dataFromServer.getReturnValue());


			if (rosterList != null && rosterList.size() > 0){

				for (RosterElementEntity rosterElement : rosterList){
					rosterElement.setLiveStatus(rosterElement.getLiveStatus());
				}

			}

			// postData is called even when the list is null or empty, so subclasses must handle
			// both cases.
			postData(rosterList);

			Log.d(TAG, "好友列表读取成功，共有好友数：" + (rosterList != null ? rosterList.size() : 0));
			if (rosterList != null) {
				for (RosterElementEntity rosterElement : rosterList){
					// A friend's display name is the remark when one is set and the nickname
					// otherwise. As with any sticky post, only the last friend's event remains
					// stored for subscribers that register later.
					EventBus.getDefault().postSticky(new RefreshName(rosterElement.getUser_uid(),rosterElement.getRemarks()!=null ? rosterElement.getRemarks() : rosterElement.getNickname()));
				}
			}
		}
		else
		{
			// 从服务端获取数据包失败时
			Log.e(TAG, "好友列表从服务端获取失败.");
		}
	}

	protected abstract void postData(ArrayList<RosterElementEntity> rosterList);
}
