/*
 * Handles a tap on a push notification that arrives through the push SDK's click activity: it
 * opens AlarmDetailActivity and closes itself.
 */
package com.calmeto.smartclient.thirdsdk.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.calmeto.smartclient.activitys.AlarmDetailActivity;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Utils;
import com.umeng.message.UmengNotifyClickActivity;

public class MiPushActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whichever of onCreate and onMessage runs first opens the alarm screen and finishes this one.
        if (!isFinishing()) Utils.startActivity(getApplicationContext(), AlarmDetailActivity.class);
        finish();
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // The body extra is only wrapped in a Message for the L.e call. It is not passed on to
        // AlarmDetailActivity.
        String body = intent.getStringExtra("body");
        Message msg = Message.obtain();
        msg.obj = body;

        L.e("push", msg.toString());
        if (!isFinishing()) Utils.startActivity(getApplicationContext(), AlarmDetailActivity.class);
        finish();
    }
}
