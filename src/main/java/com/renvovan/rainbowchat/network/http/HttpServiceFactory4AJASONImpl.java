/*
 * getInstance lazily creates one factory under the class lock, and its single HttpService does all
 * posts. sendObjToServer serializes the DataFromClient with Gson, posts it and maps the outcome to
 * a DataFromServer. A non-2xx status, an I/O error or an unreadable body all come back as
 * createDefaultFailed() instead of an exception, so callers must check the result's success flag.
 */
package com.renvovan.rainbowchat.network.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The factory of the app's HTTP services. Its default service posts a DataFromClient as JSON to
 * the server's REST controller (HTTP_COMMON_CONTROLLER_URL + "rest_post") and reads the JSON answer
 * back as a DataFromServer.
 */
public class HttpServiceFactory4AJASONImpl
{
	private static final String TAG = HttpServiceFactory4AJASONImpl.class.getSimpleName();

	/**
	 * Created on the first getInstance call; the method is synchronized, so two threads cannot
	 * create two factories.
	 */
	private static HttpServiceFactory4AJASONImpl instance = null;

	private final HttpService defaultService = new HttpService();

	public static synchronized HttpServiceFactory4AJASONImpl getInstance()
	{
		if (instance == null)
			instance = new HttpServiceFactory4AJASONImpl();
		return instance;
	}

	public HttpService getDefaultService()
	{
		return defaultService;
	}

	/**
	 * Sends requests to the REST controller, one blocking call each (callers run it off the UI thread).
	 */
	public static class HttpService
	{
		/**
		 * One client per service, so every post through the default service shares its
		 * connections.
		 */
		private final OkHttpClient client = new OkHttpClient();

		/**
		 * 提交数据到服务端。
		 *
		 * @param d 要提交的数据；d.isDoInput()为false时不读取服务端的返回结果
		 * @return 服务端返回的结果，网络或服务端出错时为DataFromServer.createDefaultFailed()
		 */
		public DataFromServer sendObjToServer(DataFromClient d)
		{
			// Every request goes to the same address; what it asks for is carried inside the
			// serialized DataFromClient.
			Request request = new Request.Builder()
					.url(MyApplication.HTTP_COMMON_CONTROLLER_URL + "rest_post")
					.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(d)))
					.build();
			try (Response response = client.newCall(request).execute())
			{
				if (!response.isSuccessful())
				{
					Log.w(TAG, "服务端返回了HTTP " + response.code());
					return DataFromServer.createDefaultFailed();
				}
				// 客户端表示不需要服务端的返回结果
				if (!d.isDoInput())
				{
					// When the caller wants no answer, the body is never read, and a result with
					// only success set to true is returned.
					DataFromServer sent = new DataFromServer();
					sent.setSuccess(true);
					return sent;
				}
				// A body that is not JSON of this shape throws and ends in the catch below as the
				// default failed result.
				return new Gson().fromJson(response.body().string(), DataFromServer.class);
			}
			catch (Exception e)
			{
				Log.w(TAG, "提交数据到服务端时出错了，" + e.getMessage(), e);
				return DataFromServer.createDefaultFailed();
			}
		}
	}
}
