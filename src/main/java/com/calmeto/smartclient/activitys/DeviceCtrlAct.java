package com.calmeto.smartclient.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.calmeto.smartclient.R;

/**
 * Sends a control command to the device of EXTRA_CTRL_PARAMS ("pn%devcode%devaddr%sn") and shows
 * its reply: the data debug screen, given that device's collector and address.
 */
public class DeviceCtrlAct extends DatatiaoshiAct {
    public static final String EXTRA_CTRL_PARAMS = "com.calmeto.smartclient.activitys.DeviceCtrlAct.EXTRA_CTRL_PARAMS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String[] params = String.valueOf(getIntent().getStringExtra(EXTRA_CTRL_PARAMS)).split("%");
        getIntent().putExtra("message", params[0] + (params.length > 2 ? "%" + params[2] : ""));
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.device_control);
    }
}
