/*
 * Shows toasts on the main thread, cancelling any toast still showing so only one is visible at a
 * time; callers on other threads have the work posted to the main handler.
 */
package com.calmeto.smartclient.custom;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.calmeto.smartclient.utils.ThreadManager;

/**
 * One toast at a time: a new one replaces the one showing. Callable from any thread.
 */
public class CustomToast {
    /**
     * Read and written only inside runnables that run on the main thread, from show and
     * calcelToast.
     */
    private static Toast toast;

    /**
     * The null check comes before getString, which would throw on a null context; the String
     * overloads leave that check to show.
     */
    public static void longToast(Context context, int resId) {
        if (context != null) show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void shortToast(Context context, int resId) {
        if (context != null) show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void calcelToast() {
        ThreadManager.getMainHandler().post(() -> {
            if (toast != null) toast.cancel();
            toast = null;
        });
    }

    private static void show(Context context, String text, int duration) {
        if (context == null) return;
        // The toast holds the application context when there is one, not the caller's context.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        Runnable r = () -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(app, text, duration);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else ThreadManager.getMainHandler().post(r);
    }
}
