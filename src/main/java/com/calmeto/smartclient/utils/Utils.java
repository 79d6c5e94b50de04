package com.calmeto.smartclient.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.calmeto.smartclient.R;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: signed server URLs, error texts and dialogs.
 */
public final class Utils {
    private static final String BASE = "http://android.monitor.example/public/";

    private Utils() {
    }

    /** action ("&action=...", already URL-encoded) signed with the owner session (or the owner a vendor browses). */
    public static String ownervenderfomaturl(Context context, String action) {
        return signed(context, "token", "secret", action);
    }

    /** action signed with the vendor or dealer session. */
    public static String venderfomaturl(Context context, String action) {
        return signed(context, "venderToken", "vensecret", action);
    }

    public static String venderownerfomaturl(Context context, String action) {
        return venderfomaturl(context, action);
    }

    public static String urlfomaturl(Context context, String action) {
        return venderfomaturl(context, action);
    }

    public static String ownervenderfomaturlFileUpload(Context context, String action) {
        return ownervenderfomaturl(context, action);
    }

    public static String ownervenderFileUpload(Context context, String action) {
        return venderfomaturl(context, action);
    }

    /** sign = sha1(salt + secret + token + action), with a new salt each call. */
    private static String signed(Context context, String tokenKey, String secretKey, String action) {
        String token = SharedPreferencesUtils.getData(context, tokenKey);
        String secret = SharedPreferencesUtils.getData(context, secretKey);
        String salt = "" + System.currentTimeMillis();
        return BASE + "?sign=" + Misc.sha1StrLowerCase((salt + secret + token + action).getBytes())
                + "&salt=" + salt + "&token=" + token + action;
    }

    /** The text to show for a failed reply {"err", "desc"}. */
    public static String getErrMsg(Context context, JSONObject reply) {
        return getErrMsg(context, reply == null ? -1 : reply.optInt("err", -1), reply == null ? "" : reply.optString("desc"));
    }

    public static String getErrMsg(Context context, int err, String desc) {
        int res;
        switch (err) {
            case 12:
                res = R.string.account_no_permission;
                break;
            case 13:
                res = R.string.err_invalid_token;
                break;
            case 16:
                res = R.string.err_password;
                break;
            case 519:
                res = R.string.err_usr_existed;
                break;
            case 520:
                res = R.string.err_pn_registered;
                break;
            default:
                res = R.string.defailt;
        }
        return context.getString(res);
    }

    /** Shows the dialog unless it is null or already showing; a finishing screen is no error. */
    public static void showDialogSilently(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) dialog.show();
        } catch (RuntimeException e) {
            L.e("Utils", "showDialogSilently: " + e);
        }
    }

    public static void dimissDialogSilently(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (RuntimeException e) {
            L.e("Utils", "dimissDialogSilently: " + e);
        }
    }

    /** Opens cls; from a context that is no activity (the application's) it opens in a new task. */
    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
