/*
 * Shows the current alias in an editable field. Save sends the trimmed text with the target
 * parameters through the owner URL builder. The handler matches the reply by URL hash and, on
 * success, ends with the new alias. Subclasses change what is renamed by overriding
 * currentAlias(), target() and aliasKey(); save() and the handler call these, so each override
 * takes effect there.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Renames one device: sends the new alias with editDeviceInfo and, once the server took it, returns
 * RESULT_OK with the alias under EXTRA_ALIAS.
 */
public class EditDeviceAliasAct extends BaseActivity {
    /**
     * Prefixing each key with the class name keeps these extras apart from those of other screens.
     */
    private static final String PREFIX = "com.calmeto.smartclient.activitys.EditDeviceAliasAct.";
    public static final String EXTRA_VALUE = PREFIX + "EXTRA_VALUE";
    public static final String EXTRA_PN = PREFIX + "EXTRA_PN";
    public static final String EXTRA_DEVICE_CODE = PREFIX + "EXTRA_DEVICE_CODE";
    public static final String EXTRA_DEVICE_ADDR = PREFIX + "EXTRA_DEVICE_ADDR";
    public static final String EXTRA_DEVICE_SN = PREFIX + "EXTRA_DEVICE_SN";
    public static final String EXTRA_ALIAS = PREFIX + "EXTRA_ALIAS";

    private Context context;
    private EditText aliasEdt;
    /**
     * alias is stored at save time, so the handler returns the value that was sent, not what the
     * field holds when the reply arrives.
     */
    private String alias, editUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_alias);
        context = this;
        aliasEdt = (EditText) findViewById(R.id.alias_edt);
        aliasEdt.setText(currentAlias());
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        findViewById(R.id.save_tv).setOnClickListener(v -> save());
    }

    /**
     * Supplies the starting text; when it is null the field starts empty.
     */
    protected String currentAlias() {
        return getIntent().getStringExtra(EXTRA_VALUE);
    }

    /** The parameters naming what is renamed. */
    protected String target() {
        Intent intent = getIntent();
        // The values are inserted without URL encoding.
        return Misc.printf2Str("&pn=%s&devcode=%s&devaddr=%s&sn=%s", intent.getStringExtra(EXTRA_PN),
                intent.getStringExtra(EXTRA_DEVICE_CODE), intent.getStringExtra(EXTRA_DEVICE_ADDR), intent.getStringExtra(EXTRA_DEVICE_SN));
    }

    /**
     * Supplies the result key, which the handler reads on success.
     */
    protected String aliasKey() {
        return EXTRA_ALIAS;
    }

    private void save() {
        // Trimmed and then encoded, so "  Inverter 1 " is sent as "Inverter+1".
        alias = aliasEdt.getText().toString().trim();
        try {
            editUrl = Utils.ownervenderfomaturl(context, "&action=editDeviceInfo" + target() + "&alias=" + URLEncoder.encode(alias, "UTF-8"));
        } catch (Exception e) {
            // Nothing is sent if the URL cannot be built.
            e.printStackTrace();
            return;
        }
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, editUrl, false, "");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies for other URLs are ignored.
            if (msg.what != editUrl.hashCode()) return;
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                if ("ERR_NONE".equals(json.optString("desc"))) {
                    CustomToast.longToast(context, R.string.update_alias_succ);
                    setResult(RESULT_OK, new Intent().putExtra(aliasKey(), alias));
                    finish();
                } else {
                    CustomToast.longToast(context, Utils.getErrMsg(context, json));
                }
            } catch (Exception e) {
                // Also reached when the reply is not valid JSON.
                CustomToast.longToast(context, R.string.alias_set_failed);
            }
        }
    };
}
