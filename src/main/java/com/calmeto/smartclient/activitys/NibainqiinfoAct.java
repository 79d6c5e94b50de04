/*
 * Shows one device's identifiers from its intent extras and then its current readings, using two
 * chained requests. onCreate asks for the chart fields of the device code. When that reply
 * arrives, the handler fills fields and calls queryReadings(), which asks for exactly those keys.
 * The second reply becomes one titled row per field for Dataadapter. The progress dialog is shown
 * once before the first request and dismissed only after the readings reply, because the fields
 * branch returns before the dismissal.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.adapter.Dataadapter;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen of one device (inverter, water pump or small inverter; the meter, combiner box,
 * anti-islanding and energy storage screens are this screen too): its name and identifiers, then
 * its latest readings. The readings asked for, and their titles and units, are the chart fields of
 * the device code.
 */
public class NibainqiinfoAct extends BaseActivity {
    private Context context;
    private String devicesn, devicepn, devicecode, deviceaddr;
    /**
     * Each entry is {key, title, unit}, taken from e0, e1 and e3 of one chart field; their order
     * sets the order of the reading rows.
     */
    private final List<String[]> fields = new ArrayList<>();
    /**
     * Rows for Dataadapter, rebuilt from fields on each readings reply.
     */
    private final List<Databean> readings = new ArrayList<>();
    private Dataadapter adapter;
    private ListView lv;
    private TextView tips;
    private String fieldsUrl = "", readingsUrl = "";
    CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nibainqiinfo_main);
        context = this;
        Intent intent = getIntent();
        devicesn = intent.getStringExtra("devicesn");
        devicepn = intent.getStringExtra("devicepn");
        devicecode = intent.getStringExtra("devicecode");
        String devicename = intent.getStringExtra("devicename");
        // One caller passes the address as an int.
        Object addr = intent.getExtras() == null ? null : intent.getExtras().get("deviceaddr");
        // Reading the extra as an Object accepts both a String and an int, so 1 becomes "1". A
        // missing address becomes "" rather than "null" in the URL.
        deviceaddr = addr == null ? "" : String.valueOf(addr);

        ((TextView) findViewById(R.id.nibainqinametv)).setText(TextUtils.isEmpty(devicename) ? devicesn : devicename);
        ((TextView) findViewById(R.id.pn)).setText(devicepn);
        ((TextView) findViewById(R.id.sn_tv)).setText(devicesn);
        ((TextView) findViewById(R.id.addr_tv)).setText(deviceaddr);
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        lv = (ListView) findViewById(R.id.lv);
        tips = (TextView) findViewById(R.id.tips);
        adapter = new Dataadapter(readings, context);
        lv.setAdapter(adapter);
        dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.drawable.frame);

        fieldsUrl = Utils.ownervenderfomaturl(context, Misc.printf2Str("&action=queryDeviceChartField&devcode=%s", devicecode));
        Utils.showDialogSilently(dialog);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, fieldsUrl, false, "");
    }

    private void queryReadings() {
        StringBuilder keys = new StringBuilder();
        // Keys are joined with commas, with no leading separator; for example, fields with keys
        // "Pac" and "Etd" give "Pac,Etd".
        for (String[] field : fields) keys.append(keys.length() > 0 ? "," : "").append(field[0]);
        readingsUrl = Utils.ownervenderfomaturl(context, Misc.printf2Str("&action=webQueryDeviceKeyParameter&pn=%s&devcode=%s&devaddr=%s&sn=%s&parameter=%s",
                devicepn, devicecode, deviceaddr, devicesn, keys));
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, readingsUrl, false, "");
    }

    /** A failed reply shows the error and the empty-list text. */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                // A failure in either request hides the list and shows the tips text. If the
                // fields query fails, queryReadings() never runs.
                if (!"ERR_NONE".equals(json.optString("desc"))) {
                    lv.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                    CustomToast.longToast(context, Utils.getErrMsg(context, json));
                } else if (msg.what == fieldsUrl.hashCode()) {
                    // Here dat is an array of field descriptions, whereas the readings reply nests
                    // its values in a dat object.
                    JSONArray dat = json.optJSONArray("dat");
                    fields.clear();
                    for (int i = 0; i < dat.length(); i++) {
                        JSONObject field = dat.optJSONObject(i);
                        fields.add(new String[]{field.optString("e0"), field.optString("e1"), field.optString("e3")});
                    }
                    // The return skips the dialog dismissal below, so the dialog stays up until
                    // the readings reply arrives.
                    queryReadings();
                    return;
                } else if (msg.what == readingsUrl.hashCode()) {
                    // Values are looked up under the lowercased key, so field key "Pac" reads
                    // parameter "pac". A missing value becomes "" through optString before
                    // decimalDeal.
                    JSONObject parameter = json.optJSONObject("dat").optJSONObject("parameter");
                    readings.clear();
                    for (String[] field : fields) {
                        Databean row = new Databean();
                        // The unit is appended in brackets when present: title "Power" with unit
                        // "kW" gives "Power(kW)", and an empty unit leaves just "Power".
                        row.setTitle(TextUtils.isEmpty(field[2]) ? field[1] : field[1] + "(" + field[2] + ")");
                        row.setMessage(Utils.decimalDeal(parameter.optString(field[0].toLowerCase())));
                        readings.add(row);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // An exception is only logged; control then falls through to dismissing the
                // dialog.
                e.printStackTrace();
            }
            // Reached after a failure, after the readings reply, or after an exception.
            Utils.dimissDialogSilently(dialog);
        }
    };
}
