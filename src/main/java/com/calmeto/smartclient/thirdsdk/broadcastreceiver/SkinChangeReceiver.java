package com.calmeto.smartclient.thirdsdk.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmeto.smartclient.utils.SkinManage;

/**
 * Applies the newly saved skin to the activity's tabs when the skin changes.
 */
public class SkinChangeReceiver extends BroadcastReceiver {
    private final Activity activity;

    public SkinChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new SkinManage(activity);
    }
}
