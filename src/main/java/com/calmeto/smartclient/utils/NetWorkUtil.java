/*
 * Runs GET, form POST and multipart upload requests through one shared OkHttp client on OkHttp's
 * own threads. Each public entry point builds its Request inside a RequestMaker, so send can catch
 * a request that fails to build and still reply. send then enqueues the call, and both of its
 * callbacks end in reply, which turns the URL and the body into a Handler message.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's requests off the main thread. Each request puts exactly one Message on the
 * caller's Handler: what = the URL's hashCode(), obj = the reply body, or "" when the request
 * failed. The boolean and String arguments (a loading hint) are not used: callers show their own
 * dialogs.
 */
public class NetWorkUtil {
    /**
     * Eager singleton: every caller shares one OkHttpClient and with it one connection pool.
     */
    private static final NetWorkUtil INSTANCE = new NetWorkUtil();
    /**
     * Content type of the bodies posted by startMultiHttpRequestWithParamsPost. The body must
     * already be URL-encoded.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private final OkHttpClient client = new OkHttpClient();

    public static NetWorkUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Behaves the same as the other two GET entry points; context plays no part either.
     */
    public void startMultiHttpRequestWithParams(Context context, Handler handler, String url, boolean show, String msg) {
        get(handler, url);
    }

    public void startOneHttpRequestWithParams(Context context, Handler handler, String url, boolean show, String msg) {
        get(handler, url);
    }

    public void startMultiHttpRequestNoCheckToken(Context context, Handler handler, String url, boolean show, String msg) {
        get(handler, url);
    }

    /** POSTs body ("k=v&k=v") as a form. */
    public void startMultiHttpRequestWithParamsPost(Context context, Handler handler, String url, String body) {
        send(handler, url, () -> new Request.Builder().url(url).post(RequestBody.create(FORM, body)).build());
    }

    /** POSTs the local file as the multipart field "file". */
    public void uploadFile(Context context, String url, Handler handler, String path, boolean show, String msg) {
        // The file is opened only when OkHttp writes the body, so a missing file ends in onFailure
        // rather than in the catch of send.
        send(handler, url, () -> {
            File file = new File(path);
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            return new Request.Builder().url(url).post(body).build();
        });
    }

    private void get(Handler handler, String url) {
        send(handler, url, () -> new Request.Builder().url(url).build());
    }

    /**
     * Defers building the Request into send, where the IllegalArgumentException that
     * Request.Builder.url throws for a malformed URL is caught.
     */
    private interface RequestMaker {
        Request make();
    }

    private void send(Handler handler, String url, RequestMaker maker) {
        Request request;
        try {
            request = maker.make();
        } catch (RuntimeException e) {
            L.e("NetWorkUtil", "bad request " + url + ": " + e);
            // A request that cannot be built still sends its message, so the caller's wait ends.
            // The return skips the network call.
            reply(handler, url, "");
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("NetWorkUtil", url + " failed: " + e);
                reply(handler, url, "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = "";
                // try-with-resources closes the response on every path and so releases its
                // connection. A non-2xx status leaves body as "", the same as a failure.
                try (Response r = response) {
                    if (r.isSuccessful()) body = r.body().string();
                } catch (IOException e) {
                    L.e("NetWorkUtil", url + " failed: " + e);
                }
                // Called on OkHttp's thread. The Handler delivers the message on its own looper's
                // thread.
                reply(handler, url, body);
            }
        });
    }

    private static void reply(Handler handler, String url, String body) {
        // what is url.hashCode(), so two requests to the same URL give the same what, and a caller
        // can tell their replies apart only by the order they arrive in.
        handler.obtainMessage(url.hashCode(), body).sendToTarget();
    }
}
