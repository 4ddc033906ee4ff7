// Stand-in for com.zhy.http.okhttp.callback.Callback of com.zhy:okhttputils (Maven Central does
// not serve it): the base class of an OkHttp response callback. onBefore is the hook run before
// the request is sent; parseNetworkResponse turns the response into the callback's result.
package com.zhy.http.okhttp.callback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Lacks the abstract onError and onResponse that okhttputils' Callback declares.
 */
public abstract class Callback<T>
{
	public void onBefore(Request request, int id)
	{
	}

	public abstract T parseNetworkResponse(Response response, int id) throws Exception;
}
