/*
 * Turns an HTTP response into a typed bean for the okhttp-utils callback: parseNetworkResponse
 * reads the body as text and passes it, with the subclass's type argument, to
 * GsonUtlils.jsonToBean.
 */
package com.renvovan.rainbowchat.framewok;

import android.util.Log;

import com.renvovan.rainbowchat.utils.GsonUtlils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;

import okhttp3.Request;
import okhttp3.Response;

public abstract class RequestCallback<CallbackBean> extends Callback<CallbackBean> {


    @Override
    public CallbackBean parseNetworkResponse(Response response, int id) throws Exception {
        String string = response.body().string();
        Log.e("TAG", "\"-----------------parseNetworkResponse-------------------------\\n\": ", null);
        // Reads the first type argument of the direct generic superclass, so subclasses must
        // extend RequestCallback with a concrete bean class, or the casts fail.
        Class<CallbackBean> classz = (Class<CallbackBean>) (((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0]);

        return GsonUtlils.jsonToBean(string, classz);
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        request.newBuilder()
                .addHeader("Content-type", "application/x-www-form-urlencoded");
    }
}
