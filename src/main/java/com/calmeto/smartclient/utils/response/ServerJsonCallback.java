/*
 * Turns any JSON reply into the subclass's T with Gson and only logs failures, leaving onResponse
 * to the subclass.
 */
package com.calmeto.smartclient.utils.response;

import com.calmeto.smartclient.utils.L;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Parses the whole reply with Gson into T, the type argument of the (anonymous) subclass.
 */
public abstract class ServerJsonCallback<T> extends Callback<T> {
    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // T must be given on the direct superclass, as in new ServerJsonCallback<Foo>(){}, because
        // a raw subclass makes this cast throw ClassCastException.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return new Gson().fromJson(response.body().string(), type.getActualTypeArguments()[0]);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A failure is only logged, and no subclass hook is called.
        L.e("ServerJsonCallback", String.valueOf(e));
    }
}
