/*
 * Reads the field type, plant id and current value from the extras and adapts the input to the
 * type: a numeric keyboard, a time-zone picker or a currency split. On save it sends that one
 * field with editPlant. The handler, matched by URL hash, sets a change flag in shared preferences
 * and posts events so other screens reload, then closes. typle indexes both arrays, so it must lie
 * between 0 and 15.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Edits one field of plant "qid": "typle" names it (0 name, 1 capacity, 2 designer, 3 install
 * date, 4-6 country, province, city, 8 income per kWh with "data" as "coefficient#symbol", 9-11
 * coal, CO2, SO2 per kWh, 12-14 county, town, village, 15 time zone), "data" is its current value.
 * The save goes to editPlant; then the plant screens are told to reload.
 */
public class EdplantinfoAct extends BaseActivity {
    /**
     * Entry i goes with LABELS[i], and both arrays hold 16 entries.
     */
    private static final String[] FIELDS = {"name", "nominalPower", "designCompany", "install", "address.country",
            "address.province", "address.city", "", "profit.unitProfit", "profit.coal", "profit.co2", "profit.so2",
            "address.county", "address.town", "address.village", "address.timezone"};
    private static final int[] LABELS = {R.string.plant_name, R.string.nominal_power, R.string.design_company, R.string.install_date,
            R.string.country, R.string.province, R.string.city, R.string.plant_address, R.string.money_shouyi, R.string.coal_per_kwh,
            R.string.co2_per_kwh, R.string.so2_per_kwh, R.string.county, R.string.town, R.string.village, R.string.timezone};

    private Context context;
    private EditText valueEdt;
    private int typle;
    /**
     * symbol holds the currency after '#' for type 8; value keeps the saved text for the rename
     * event.
     */
    private String qid, symbol = "", value, editUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_alias);
        context = this;
        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the extra is absent, which selects the name field.
        typle = extras.getInt("typle");
        qid = extras.getString("qid");
        String data = extras.getString("data", "");
        // For example, "0.45#€" leaves 0.45 in the field and € in symbol; text without '#' leaves
        // symbol empty.
        if (typle == 8 && data.contains("#")) {
            symbol = data.substring(data.indexOf('#') + 1);
            data = data.substring(0, data.indexOf('#'));
        }
        valueEdt = (EditText) findViewById(R.id.alias_edt);
        valueEdt.setHint(LABELS[typle]);
        valueEdt.setText(data);
        // && binds tighter than ||, so this covers typle 1 and typle 8 through 11.
        if (typle == 1 || typle >= 8 && typle <= 11) valueEdt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (typle == 15) {
            // The field is not focusable, so the keyboard never opens and the value can only come
            // from the list.
            valueEdt.setFocusable(false);
            valueEdt.setOnClickListener(v -> {
                String[] zones = getResources().getStringArray(R.array.timezone1);
                new AlertDialog.Builder(context).setItems(zones, (d, which) -> valueEdt.setText(zones[which])).show();
            });
        }
        findViewById(R.id.back_lay).setOnClickListener(v -> finish());
        findViewById(R.id.save_tv).setOnClickListener(v -> save());
    }

    /** Seconds east of GMT of a "… GMT +05:30 …" or "GMT -5" text. */
    static int timezoneSeconds(String text) {
        // Keeps only digits, colons and signs after "GMT". "GMT +05:30" gives "+05:30": sign 1, 5
        // hours and 30 minutes, 19800. "GMT -5" gives sign -1 and 5 hours, -18000.
        String z = text.substring(text.indexOf("GMT") + 3).replaceAll("[^0-9:+-]", "");
        int sign = z.startsWith("-") ? -1 : 1;
        String[] hm = z.replaceAll("[+-]", "").split(":");
        // A non-numeric hour throws NumberFormatException, which save() catches.
        return sign * (Integer.parseInt(hm[0]) * 3600 + (hm.length > 1 ? Integer.parseInt(hm[1]) * 60 : 0));
    }

    private void save() {
        value = valueEdt.getText().toString().trim();
        try {
            // Type 15 is sent as seconds; every other type is sent as typed.
            String v = typle == 15 ? "" + timezoneSeconds(value) : value;
            String params = "&action=editPlant&plantid=" + qid + "&" + FIELDS[typle] + "=" + URLEncoder.encode(v, "UTF-8");
            // The currency is sent with the income value, so both change in one request.
            if (typle == 8) params += "&profit.currency=" + URLEncoder.encode(symbol, "UTF-8");
            editUrl = Utils.ownervenderfomaturl(context, params);
        } catch (Exception e) {
            CustomToast.longToast(context, R.string.defailt);
            return;
        }
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, editUrl, false, "");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != editUrl.hashCode()) return;
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                String desc = json.optString("desc");
                if ("ERR_NONE".equals(desc)) {
                    CustomToast.longToast(context, R.string.success);
                    // The flag is set for every type, but only a rename also posts an event
                    // carrying the new name.
                    SharedPreferencesUtils.setSplash(context, "flagPlantMsgUpdate", true);
                    if (typle == 0) EventBus.getDefault().post(new MessageEvent("flagPlantMsgUpdate", value));
                    // Stores the new symbol under "plantCurrencyChangeFlag".
                    if (typle == 8) SharedPreferencesUtils.setData(context, "plantCurrencyChangeFlag", symbol);
                    // Capacity and income changes both post "ratePower".
                    if (typle == 1 || typle == 8) EventBus.getDefault().post(new MessageEvent("ratePower"));
                    finish();
                } else if ("ERR_DUPLICATE_OPER".equals(desc)) {
                    CustomToast.longToast(context, R.string.plant_name_repeat);
                } else {
                    CustomToast.longToast(context, Utils.getErrMsg(context, json));
                }
            } catch (Exception e) {
                CustomToast.longToast(context, R.string.defailt);
            }
        }
    };
}
