/*
 * Keeps one process-wide cache of the gift catalogue and one of the local user's gift counts, and
 * provides two async tasks that fill them. Callers first get a meta object from a getter, then
 * execute the matching task with that meta and an Observer. The task skips the HTTP call when the
 * meta is already loaded, and it parses the reply on the UI thread into the same meta. It then
 * always hands that meta to the observer. Because a task changes the meta it was given, discarding
 * the cache with reNew only affects callers that fetch again afterwards.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.epc.common.util.MapNoHash;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.meta.GiftsMeta;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 礼物数据的提供者：礼物库（全部礼物）和本地用户的礼物包，都从服务端（处理器1012）加载一次后缓存在内存中.
 */
public class GiftsProvider
{
	/**
	 * Created on the first call to getIntance and kept for the lifetime of the process.
	 */
	private static GiftsProvider instance = null;

	private GiftsMeta giftsMeta = null;
	private GiftInPackageMeta giftInPackageMeta = null;

	public static GiftsProvider getIntance()
	{
		if(instance == null)
			instance = new GiftsProvider();
		return instance;
	}

	/**
	 * @param reNew true表示丢弃已缓存的礼物库，重新从服务端加载
	 * @return 礼物库（可能尚未加载，见{@link GiftsMeta#isHasLoaded()}）
	 */
	public GiftsMeta getGiftsMeta(boolean reNew)
	{
		if(reNew || giftsMeta == null)
			giftsMeta = new GiftsMeta();
		return giftsMeta;
	}

	/**
	 * @param reNew true表示丢弃已缓存的礼物包，重新从服务端加载
	 * @return 当前登陆用户的礼物包（换了用户时也会重新加载）
	 */
	public GiftInPackageMeta getGiftInPackageMeta(boolean reNew, Context context)
	{
		RosterElementEntity u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		String uid = u == null ? null : u.getUser_uid();
		// String.valueOf turns a null uid into the text "null", so a package cached for a real
		// user is replaced after logout. A package built with a null uid is replaced on every
		// call, because its null userUid never equals "null". Example: cached uid "100" and
		// current uid "200" give a fresh meta for "200".
		if(reNew || giftInPackageMeta == null || !String.valueOf(uid).equals(giftInPackageMeta.getUserUid()))
			giftInPackageMeta = new GiftInPackageMeta(uid);
		return giftInPackageMeta;
	}

	/**
	 * 加载礼物库：execute(GiftsMeta, Observer)，已加载时不再访问服务端；完成后以该GiftsMeta回调Observer.
	 */
	public static class LoadGiftsMetaAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private GiftsMeta meta = null;
		private Observer obs = null;

		public LoadGiftsMetaAsyncTask(Context context)
		{
			super(context);
		}

		@Override
		public LoadGiftsMetaAsyncTask setShowProgress(boolean showProgress)
		{
			super.setShowProgress(showProgress);
			return this;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			meta = (GiftsMeta)params[0];
			obs = (Observer)params[1];
			// Runs off the UI thread, and params must be exactly {GiftsMeta, Observer} or the
			// casts fail. Returning null means there is nothing to parse, so an already loaded
			// meta reaches the observer unchanged.
			return meta.isHasLoaded() ? null : HttpRestHelper.queryGifsFromServer();
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// The reply is read as a JSON array of Gift objects. When result is null the meta
			// keeps its previous state, so an unloaded meta is queried again by the next execute.
			if(result != null)
				meta.putGifts(new Gson().<ArrayList<Gift>>fromJson((String)result, new TypeToken<ArrayList<Gift>>(){}.getType()));
			// The observer is called even when nothing was loaded, so it must check isHasLoaded
			// itself if it needs the data.
			if(obs != null)
				obs.update(null, meta);
		}
	}

	/**
	 * 加载礼物包：execute(GiftInPackageMeta, Observer)，已加载时不再访问服务端；完成后以该GiftInPackageMeta回调Observer.
	 */
	public static class LoadGiftInPackageMetaAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private GiftInPackageMeta meta = null;
		private Observer obs = null;

		public LoadGiftInPackageMetaAsyncTask(Context context)
		{
			super(context);
		}

		@Override
		public LoadGiftInPackageMetaAsyncTask setShowProgress(boolean showProgress)
		{
			super.setShowProgress(showProgress);
			return this;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			meta = (GiftInPackageMeta)params[0];
			obs = (Observer)params[1];
			// With no local user (null uid) there is nothing to ask for. The task then finishes
			// without a request, and the observer still gets the empty, unloaded meta.
			return meta.isHasLoaded() || meta.getUserUid() == null ? null : HttpRestHelper.queryUserGifsFromServer(meta.getUserUid());
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(result != null)
			{
				// [{gift_ident, gift_count}, ...]
				MapNoHash<String, Integer> counts = new MapNoHash<String, Integer>();
				// Each array element becomes one count entry, and fastjson's getIntValue gives 0
				// when gift_count is missing. Example: [{"gift_ident":"g1","gift_count":3}] gives
				// the count g1 -> 3.
				JSONArray a = JSONArray.parseArray((String)result);
				for(int i = 0; i < a.size(); i++)
				{
					JSONObject o = a.getJSONObject(i);
					counts.put(o.getString("gift_ident"), o.getIntValue("gift_count"));
				}
				// The whole map is swapped in, which replaces any counts added earlier on this
				// meta by receivedNewGift.
				meta.putGiftCounts(counts);
			}
			if(obs != null)
				obs.update(null, meta);
		}
	}
}
