/*
 * Checks the entered network name and password against the byte sizes the collector's registers
 * hold, then starts ModbusTCPService with them and a ResultReceiver. The send button stays
 * disabled from the start of a send until the receiver answers. The answer shows either the
 * collector's protocol name and version or a failure text.
 */
package com.calmeto.wificonfig.Link.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.wificonfig.Link.service.ModbusTCPService;

import java.nio.charset.StandardCharsets;

/**
 * With the phone on the collector's own Wi-Fi, sends the collector the network (name and password)
 * it should join, through ModbusTCPService, and shows the result.
 */
public class LinkMainActivity extends Activity {
    private EditText ssidEdt, pwdEdt;
    private Button sendBtn;
    private TextView stateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_main);
        ssidEdt = (EditText) findViewById(R.id.link_ssid_edt);
        pwdEdt = (EditText) findViewById(R.id.link_pwd_edt);
        sendBtn = (Button) findViewById(R.id.link_send_btn);
        stateTv = (TextView) findViewById(R.id.link_state_tv);
        sendBtn.setOnClickListener(v -> send());
    }

    /** The name: 1 to 32 bytes; the password: empty (an open network) or 8 to 63 characters. */
    private void send() {
        String ssid = ssidEdt.getText().toString().trim();
        String pwd = pwdEdt.getText().toString();
        // The trimmed name is measured in UTF-8 bytes, so 32 ASCII letters pass but 11 three-byte
        // characters (33 bytes) are refused.
        if (ssid.isEmpty() || ssid.getBytes(StandardCharsets.UTF_8).length > ModbusTCPService.SSID_BYTES) {
            CustomToast.longToast(this, R.string.link_ssid_tip);
            return;
        }
        // The lower bound counts characters and the upper bound counts UTF-8 bytes. "abc" (3
        // characters) is refused, 63 bytes pass, and 64 bytes are refused.
        if (!pwd.isEmpty() && (pwd.length() < 8 || pwd.getBytes(StandardCharsets.UTF_8).length >= ModbusTCPService.PWD_BYTES)) {
            CustomToast.longToast(this, R.string.link_pwd_tip);
            return;
        }
        sendBtn.setEnabled(false);
        stateTv.setText(R.string.link_sending);
        // The receiver's Handler is made on the main thread here, so onReceiveResult runs there
        // and may change the views.
        startService(new Intent(this, ModbusTCPService.class)
                .putExtra(ModbusTCPService.EXTRA_SSID, ssid)
                .putExtra(ModbusTCPService.EXTRA_PWD, pwd)
                .putExtra(ModbusTCPService.EXTRA_RESULT, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle data) {
                        sendBtn.setEnabled(true);
                        // On RESULT_OK the bundle carries NAME and VERSION, while on failure it is
                        // not read.
                        stateTv.setText(resultCode == RESULT_OK
                                ? getString(R.string.link_send_succ, data.getString(ModbusTCPService.NAME), data.getString(ModbusTCPService.VERSION))
                                : getString(R.string.link_send_failed));
                    }
                }));
    }
}
