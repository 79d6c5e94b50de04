package com.calmeto.smartclient.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.thirdsdk.push.PushManage;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

/**
 * Alarm notifications on or off. The switch shows "isPushOpen" (on while unknown, as the home
 * screen reads it); a change is saved there and sent to the server by PushManage.
 */
public class SentMessageAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sent_message);
        CompoundButton pushSwitch = (CompoundButton) findViewById(R.id.push_switch);
        String open = SharedPreferencesUtils.getData(this, "isPushOpen");
        pushSwitch.setChecked(TextUtils.isEmpty(open) || Boolean.parseBoolean(open));
        pushSwitch.setOnCheckedChangeListener((button, checked) -> {
            SharedPreferencesUtils.setData(this, "isPushOpen", String.valueOf(checked));
            PushManage.updatePushStatus(this, checked);
        });
    }
}
