package com.calmeto.smartclient.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;

/**
 * Network state checks and web links.
 */
public class NetUtils {
    /** Whether a network is connected; tells the user when none is. */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) CustomToast.shortToast(context, R.string.net_unavailable);
        return connected;
    }

    /** Opens url in the browser. */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Utils.start(context, intent);
    }
}
