/*
 * Runs after login. In the background it fetches the requests sent while offline for the local
 * uid; when there is no local user it raises the fatal alert and fails. onPostExecute then parses
 * the list on the main thread and adds each request as a merged add-friend alarm through the
 * AlarmsProvider.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 登陆后查询离线期间别人发来的加好友请求，并合并到“消息”列表的加好友请求提醒中。
 */
public class QueryOfflineBeAddFriendsReqAsync extends AsyncTask<Object, Integer, DataFromServer>
{
	private static final String TAG = QueryOfflineBeAddFriendsReqAsync.class.getSimpleName();
	/**
	 * Kept for the task's whole run to reach MyApplication and the alert.
	 */
	private Context context = null;

	public QueryOfflineBeAddFriendsReqAsync(Context context)
	{
		this.context = context;
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Without a logged-in user there is no uid to query.
		if(localUserInfo == null)
		{
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}
		return HttpRestHelper.submitGetOfflineAddFriendsReqToServer(localUserInfo.getUser_uid());
	}

	@Override
	protected void onPostExecute(DataFromServer dataFromServer)
	{
		// A failed query is only logged; the alarms list is left as it was.
		if(dataFromServer == null || !dataFromServer.isSuccess())
		{
			Log.w(TAG, "离线加好友请求查询失败了！");
			return;
		}
		ArrayList<RosterElementEntity> reqs = HttpRestHelper.parseGetOfflineAddFriendsReqFromServer((String)dataFromServer.getReturnValue());
		AlarmsProvider ap = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider();
		// Nothing is added when the parse gives null or there is no alarms provider. An empty list
		// adds nothing and never triggers a refresh.
		if(reqs == null || ap == null)
			return;
		Log.d(TAG, "离线期间的加好友请求共" + reqs.size() + "个。");
		for(int i = 0; i < reqs.size(); i++)
		{
			// Each request is added with count 1 and true, and the last flag is true only when i
			// equals size - 1. For example, with 3 requests only i = 2 refreshes the list.
			RosterElementEntity r = reqs.get(i);
			// ex10是请求时间；列表只在最后一条时刷新
			ap.addAddFriendReqMergeAlarm(r.getUser_uid(), r.getNickname(), CommonUtils.getLongValue(r.getEx10()), 1, true, i == reqs.size() - 1);
		}
	}
}
