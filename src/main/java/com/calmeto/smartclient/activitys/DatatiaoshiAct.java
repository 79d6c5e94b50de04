/*
 * Screen for sending a raw text command to a device and showing the reply. The launching intent
 * supplies a "message" extra that holds pn and an optional devaddr separated by "%". It also
 * supplies a "deviceType" flag that shows an address field, which then overrides devaddr. Pressing
 * send checks account permission, the address and a non-empty command, then URL-encodes the
 * command and builds a sendCmdToDevice request. NetWorkUtil runs the request with handler as its
 * callback, and handleMessage parses the JSON reply and writes the result or an error text into
 * the read-only output field.
 */
package com.calmeto.smartclient.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DatatiaoshiAct extends BaseActivity {
    /**
     * Read from the "deviceType" extra; false when the extra or the whole bundle is missing.
     */
    private boolean isNeedAddress;
    private Context context;
    private RelativeLayout back_lay;
    private EditText ed1, ed2, devAddrEt;
    private TextView sent_btn, clear_btn;
    private String pn, devaddr, sn;
    /**
     * Holds the last request URL that was built.
     */
    String mingling = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datatiaoshi);
        initview();
    }

    private void initview() {
        context = this;
        devAddrEt = (EditText) findViewById(R.id.et_dev_addr);
        // Hidden by default and shown below only when isNeedAddress is true.
        devAddrEt.setVisibility(View.GONE);

        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            String str = localBundle.getString("message");
            isNeedAddress = localBundle.getBoolean("deviceType", false); // 是否需要输入设备地址
            if (str != null) {
                L.e("dwb", "str:" + str);
                // For "P1%7", pn is "P1" and devaddr is "7". For "P1", only pn is set and devaddr
                // stays null, so send stops with dev_addr_null unless the address field is shown.
                // Parts after the second "%" are ignored.
                String[] arrStrs = str.split("%");
                if (arrStrs.length > 1) {  // [pn, devaddr]
                    pn = str.split("%")[0];
                    devaddr = str.split("%")[1];
                } else {  // [pn]
                    pn = str.split("%")[0];
                }
            }
        }
        if (isNeedAddress)
            devAddrEt.setVisibility(View.VISIBLE);
        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        ed1 = (EditText) findViewById(R.id.ed1);
        ed2 = (EditText) findViewById(R.id.ed2);
        sent_btn = (TextView) findViewById(R.id.sent_btn);
        clear_btn = (TextView) findViewById(R.id.clear_btn);
        back_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed2.setText("");
            }
        });
        sent_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.checkAccountNoPermission(context)) {
                    CustomToast.shortToast(context, R.string.account_no_permission);
                    return;
                }
                // A visible address field always replaces the value parsed from the extra, even
                // when the field is empty, and an empty field then fails the check below.
                if (devAddrEt.getVisibility() == View.VISIBLE)
                    devaddr = devAddrEt.getText().toString();
                if ((TextUtils.isEmpty(devaddr))) {
                    Utils.showToast(context, R.string.dev_addr_null);
                    return;
                }
                if ((ed1.getText().toString().equals("")) || (ed1.getText().toString() == null)) {
                    CustomToast.longToast(context, R.string.no_null);
                } else {
                    // Clears the previous reply first so an old result is not read as the new one.
                    ed2.setText("");
                    sentmingling();
                }
            }
        });
        // The output is read-only; only handleMessage writes into it.
        ed2.setEnabled(false);
    }

    /**
     * Expects msg.obj to be a JSON string with a "desc" code. Each known code maps to one text,
     * and any other code shows cmd_set_failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonobject = new JSONObject(msg.obj.toString());
                if (jsonobject.optString("desc").equals("ERR_NONE")) {
                    // The text sits at dat.dat. If the outer "dat" object is missing, the lookup
                    // throws and the catch leaves the output empty.
                    JSONObject jsonObject = jsonobject.optJSONObject("dat");
                    String str = jsonObject.optString("dat");
                    if (TextUtils.isEmpty(str)) str = getString(R.string.cmd_ret_null);
                    ed2.setText(str);
                } else if (jsonobject.optString("desc").equals("ERR_DEVICE_OFFLINE")) {
                    ed2.setText(getString(R.string.dev_offline));
                } else if (jsonobject.optString("desc").equals("ERR_COLLECTOR_OFFLINE")) {
                    ed2.setText(getString(R.string.collector_offline));
                } else {
                    ed2.setText(getString(R.string.cmd_set_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    // 发指令到设备
    private void sentmingling() {
        // Without both values nothing is sent and nothing is shown.
        if (pn != null && devaddr != null) {
            String cmd = ed1.getText().toString();
            try {
                // Encoding keeps characters such as '&', '=' or spaces from breaking the query: "A
                // B&C" becomes "A+B%26C". If encoding fails, the raw text is sent.
                cmd = URLEncoder.encode(cmd, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String paramURL = Misc.printf2Str(
                    "&action=sendCmdToDevice&pn=%s&devaddr=%s&cmd=%s", pn,
                    devaddr, cmd);
            // The URL returned here is the one passed to the request below and kept in mingling.
            mingling = Utils.ownervenderfomaturl(context, paramURL);
            // The reply comes back through handler.handleMessage.
            NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
                    handler, mingling, false, "电站数据加载中...");
        }
    }

}
