package com.calmeto.smartclient.thirdsdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.AMap;
import com.calmeto.smartclient.utils.Utils;

/**
 * On a system locale change, switches the map's language as the screens set it when they open.
 * The map may be null.
 */
public class LanguageChangeReceiver extends BroadcastReceiver {
    private final AMap aMap;

    public LanguageChangeReceiver(AMap aMap) {
        this.aMap = aMap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (aMap != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            aMap.setMapLanguage(Utils.checkLanguage() ? "zh_cn" : "en");
        }
    }
}
