/*
 * The save button trims the collector number, picks the dealer or the owner URL builder by whether
 * "dislist" is present, and sends the request. The handler reads the JSON reply, and addUrl is the
 * state the two share. On success it toasts, posts the refresh event and closes; on failure it
 * stays open and shows a toast.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Adds the scanned collector "code" (editable) to plant "id" with addCollectorToPlant. Opened by a
 * dealer ("dislist" set, no plant) it adds the collector to the dealer's own stock instead. A
 * success is posted as "coll_refersh".
 */
public class AddcollectAct extends BaseActivity {
    private Context context;
    private EditText pnEdt;
    /**
     * URL of the last request, whose hashCode identifies the matching reply; it is empty until the
     * first send.
     */
    private String addUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_alias);
        context = this;
        pnEdt = (EditText) findViewById(R.id.alias_edt);
        pnEdt.setHint(R.string.shucaiqi);
        pnEdt.setText(getIntent().getStringExtra("code"));
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        findViewById(R.id.save_tv).setOnClickListener(v -> add());
    }

    private void add() {
        // The text is trimmed, so a number made only of spaces counts as empty.
        String pn = pnEdt.getText().toString().trim();
        if (TextUtils.isEmpty(pn)) {
            CustomToast.longToast(context, R.string.regpage_collector_pn_tip);
            return;
        }
        try {
            String params = "&action=addCollectorToPlant&pn=" + URLEncoder.encode(pn, "UTF-8");
            // Only the presence of "dislist" matters, not its value. The owner branch appends the
            // "id" extra as it is, without encoding.
            addUrl = getIntent().hasExtra("dislist") ? Utils.venderfomaturl(context, params)
                    : Utils.ownervenderfomaturl(context, params + "&plantid=" + getIntent().getStringExtra("id"));
        } catch (Exception e) {
            // A failure while encoding or building the URL leaves the screen open with a generic
            // toast and sends nothing.
            CustomToast.longToast(context, R.string.defailt);
            return;
        }
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, addUrl, false, "");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores messages whose what differs from the hash of the URL last sent.
            if (msg.what != addUrl.hashCode()) return;
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                if ("ERR_NONE".equals(json.optString("desc"))) {
                    CustomToast.longToast(context, R.string.add_succ);
                    EventBus.getDefault().post(new MessageEvent("coll_refersh"));
                    finish();
                } else if (json.optInt("err") == 259) {
                    CustomToast.longToast(context, R.string.regpage_collector_pn_tip);
                } else {
                    CustomToast.longToast(context, Utils.getErrMsg(context, json));
                }
            } catch (Exception e) {
                // Also reached when the reply is not valid JSON.
                CustomToast.longToast(context, R.string.defailt);
            }
        }
    };
}
