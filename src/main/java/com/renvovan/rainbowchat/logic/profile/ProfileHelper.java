/*
 * Provides a base task that fetches a user's photo and voice counts in the background, with no
 * progress dialog, and passes each count to a subclass hook. Subclasses only implement the two
 * hooks; the query and the JSON parsing are shared.
 */
package com.renvovan.rainbowchat.logic.profile;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

/**
 * 个人信息（相册、语音）相关的辅助类.
 */
public class ProfileHelper
{
	/**
	 * 查询用户的照片数和个人语音数（不显示进度框），结果由子类显示.
	 */
	public static abstract class QueryPhotosAndPVoiceCountAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private String uid = null;

		public QueryPhotosAndPVoiceCountAsyncTask(Activity context, String uid)
		{
			super(context, false);
			this.uid = uid;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// The uid given to the constructor is the only input; execute arguments are ignored.
			return HttpRestHelper.queryPhotosOrVoicesCountFromServer(uid);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// {photo_count, pvoice_count}
			JSONObject o = JSONObject.parseObject((String)result);
			// fastjson's getIntValue yields 0 for a missing key, so an absent count shows as 0.
			// The photo hook always runs before the voice hook.
			onPostExecute_findPhotoCount(o.getIntValue("photo_count"));
			onPostExecute_findPVoiceCount(o.getIntValue("pvoice_count"));
		}

		protected abstract void onPostExecute_findPhotoCount(int count);

		protected abstract void onPostExecute_findPVoiceCount(int count);
	}
}
