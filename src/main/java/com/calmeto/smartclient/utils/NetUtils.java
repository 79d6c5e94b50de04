package com.calmeto.smartclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;

/**
 * Network state checks.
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
}
