/*
 * Shows the portal's login key and sends the confirm or cancel action for it. The reply is
 * reported with a toast and the screen closes. url holds the last request sent, so the handler
 * acts only on that request's reply.
 */
package com.calmeto.smartclient.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONObject;

/**
 * Logs the web portal in with this account: shows the login key scanned from the portal's QR code
 * (extra "key"; "isvenser" true for a vendor) and confirms or cancels it through the server.
 */
public class QRcodeLoginMainActivity extends BaseActivity {
    /**
     * Server error code for an expired QR code, which gets its own message instead of the generic
     * error text.
     */
    private static final int ERR_QRCODE_EXPIRED = 530;
    private String key, url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_login);
        key = getIntent().getStringExtra("key");
        ((TextView) findViewById(R.id.qr_key_tv)).setText(key);
        findViewById(R.id.qr_confirm_btn).setOnClickListener(v -> send("confirmQrCodeLogin"));
        findViewById(R.id.qr_cancel_btn).setOnClickListener(v -> send("cancelQrCodeLogin"));
    }

    private void send(String action) {
        String params = Misc.printf2Str("&action=%s&key=%s", action, key);
        // The isvenser extra chooses between the vendor and the owner request builder for the same
        // parameters.
        url = getIntent().getBooleanExtra("isvenser", false) ? Utils.venderfomaturl(this, params) : Utils.ownervenderfomaturl(this, params);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, handler, url, false, "");
    }

    private final Handler handler = new Handler(msg -> {
        // Returning false for other messages lets Handler fall back to its own handleMessage
        // instead of consuming them here.
        if (msg.what != url.hashCode()) return false;
        JSONObject json = Utils.toJsonObject(msg.obj);
        if ("ERR_NONE".equals(json.optString("desc"))) {
            // Only a confirm shows a success toast; a successful cancel closes silently.
            if (url.contains("action=confirm")) CustomToast.longToast(this, R.string.qr_login_succ);
        } else {
            CustomToast.longToast(this, json.optInt("err") == ERR_QRCODE_EXPIRED ? getString(R.string.qr_login_expired) : Utils.getErrMsg(this, json));
        }
        // Any reply to the sent request closes the screen, whether it succeeded or failed.
        finish();
        return true;
    });
}
