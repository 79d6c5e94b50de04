package com.calmeto.smartclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calmeto.smartclient.activitys.LogoMainActivity;
import com.calmeto.smartclient.thirdsdk.push.AppManager;
import com.calmeto.smartclient.thirdsdk.push.PushManage;

/**
 * Ending a session: logging out, or a vendor returning from a sub-account to its own.
 */
public class LifeCycleUtils {
    /**
     * What a login stores about the session (LogoMainActivity.saveAccountMsg and the login reply),
     * and the password, which is kept only while "remember password" is on.
     */
    private static final String[] SESSION_KEYS = {"type", "role", "token", "secret", "vendat",
            "venderrol", "venderToken", "vensecret", "dat", "isLogin", "isDemoPlant", "pass"};

    /**
     * A vendor browsing a sub-account gets its own session back and the screen closes. Otherwise
     * the account is left: the server forgets this device's push token, the session is forgotten,
     * the login screen opens (without logging in again by itself) and every screen closes.
     */
    public static void venderPageEndAction(Activity activity) {
        if (restoreParent(activity)) {
            activity.finish();
            return;
        }
        PushManage.clearUserDeviceToken(activity);
        for (String key : SESSION_KEYS) SharedPreferencesUtils.removeData(activity, key);
        SharedPreferencesUtils.setData(activity, "remember", "0");
        Utils.isChildLogin = false;
        Utils.USER_NAME_TEMP = "";
        activity.startActivity(new Intent(activity, LogoMainActivity.class));
        AppManager.removeAllActivity();
        activity.finish();
    }

    /** A start after the app was ended inside a sub-account: the vendor's own session comes back. */
    public static void AbnormalExitDeal(Context context) {
        restoreParent(context);
    }

    private static boolean restoreParent(Context context) {
        String token = SharedPreferencesUtils.get(context, "venderParentToken");
        String secret = SharedPreferencesUtils.get(context, "venderParentSecret");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) return false;
        SharedPreferencesUtils.setData(context, "venderToken", token);
        SharedPreferencesUtils.setData(context, "vensecret", secret);
        SharedPreferencesUtils.setsum(context, "venderrol", SharedPreferencesUtils.getsum(context, "venderParentRol"));
        SharedPreferencesUtils.removeData(context, "venderParentToken");
        SharedPreferencesUtils.removeData(context, "venderParentSecret");
        SharedPreferencesUtils.setSplash(context, "isVenderChildLogin", false);
        return true;
    }
}
