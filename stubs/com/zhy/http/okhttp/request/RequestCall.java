// Stand-in for the okhttputils library: runs one request and hands the outcome to a Callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final int ID = 0;
    private final OkHttpClient client;
    private final Request request;

    public RequestCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /** onBefore now; parseNetworkResponse on the worker thread; then onResponse or onError, and onAfter, on the main thread. */
    public <T> void execute(final Callback<T> callback) {
        callback.onBefore(request, ID);
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("request failed, response's code is: " + r.code());
                    T result = callback.parseNetworkResponse(r, ID);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onResponse(result, ID);
                        callback.onAfter(ID);
                    });
                } catch (Exception e) {
                    fail(callback, call, e);
                }
            }
        });
    }

    private static void fail(Callback<?> callback, Call call, Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onError(call, e, ID);
            callback.onAfter(ID);
        });
    }
}
