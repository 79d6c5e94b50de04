/*
 * Loads GPRS tariff packages and rechargeable collectors through two separate server queries,
 * shows them in a single-choice list and a multiple-choice list, and passes the checked package
 * and collector numbers to OrderConfirmActivity. onCreate builds both request URLs and then starts
 * both requests. The shared handler tells the two replies apart by comparing msg.what with each
 * URL's hashCode. packages and pns are filled in the same step as their adapters, so a checked
 * list position indexes straight into them in next().
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.GPRSTariffPackageBean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one GPRS tariff package and the collectors whose data cards it recharges, then hands both to
 * OrderConfirmActivity.
 */
public class GPRSRechargeActivity extends BaseActivity {
    /**
     * Parsed packages, one per row of packageAdapter and in the same order, so next() can fetch
     * the checked package by its list position.
     */
    private final List<GPRSTariffPackageBean> packages = new ArrayList<>();
    /**
     * Collector pn values kept index-aligned with collectorAdapter rows: list position i
     * corresponds to pns.get(i).
     */
    private final ArrayList<String> pns = new ArrayList<>();
    private ArrayAdapter<String> packageAdapter, collectorAdapter;
    private ListView packageLv, collectorLv;
    /**
     * Both stay "" until onCreate assigns them; the handler matches each reply against their
     * hashCodes.
     */
    private String packagesUrl = "", collectorsUrl = "";

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                // Any reply whose desc is not ERR_NONE only shows the server's error and adds
                // nothing, whichever query it answers.
                if (!"ERR_NONE".equals(json.optString("desc"))) {
                    CustomToast.longToast(GPRSRechargeActivity.this, Utils.getErrMsg(GPRSRechargeActivity.this, json));
                } else if (msg.what == packagesUrl.hashCode()) {
                    JSONArray rows = json.getJSONObject("dat").getJSONArray("package");
                    for (int i = 0; i < rows.length(); i++) {
                        // Each JSON row is mapped to a GPRSTariffPackageBean with Gson. The bean
                        // and its label (desc and sellPrice separated by two spaces) are added
                        // together so the list and the adapter stay aligned.
                        GPRSTariffPackageBean p = new Gson().fromJson(rows.getJSONObject(i).toString(), GPRSTariffPackageBean.class);
                        packages.add(p);
                        packageAdapter.add(p.desc + "  " + p.sellPrice);
                    }
                } else if (msg.what == collectorsUrl.hashCode()) {
                    JSONArray rows = json.getJSONObject("dat").getJSONArray("collector");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject c = rows.getJSONObject(i);
                        // pn is read with getString, so a row without pn throws and ends the loop
                        // at that row. alias and expire fall back to "" through optString; for
                        // example, alias "Roof" and pn "P1" with no expire show as "Roof  P1  ".
                        pns.add(c.getString("pn"));
                        collectorAdapter.add(c.optString("alias") + "  " + c.getString("pn") + "  " + c.optString("expire"));
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged, and rows added before it stay in both lists.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gprs_recharge);
        packageLv = findViewById(R.id.lv_tariff_package);
        collectorLv = findViewById(R.id.xlv_gprs_collectors);
        packageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        collectorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        packageLv.setAdapter(packageAdapter);
        collectorLv.setAdapter(collectorAdapter);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_recharge_next).setOnClickListener(v -> next());
        packagesUrl = Utils.ownervenderfomaturl(this, "&action=queryGprsTariffPackages");
        collectorsUrl = Utils.ownervenderfomaturl(this, "&action=queryGprsRechargeCollectors");
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, packagesUrl, false, "");
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, collectorsUrl, false, "");
    }

    private void next() {
        ArrayList<String> chosen = new ArrayList<>();
        SparseBooleanArray checked = collectorLv.getCheckedItemPositions();
        // Only positions that are checked are kept; for example, checking positions 0 and 2 of
        // three collectors gives chosen = [pns[0], pns[2]].
        for (int i = 0; i < pns.size(); i++) if (checked.get(i)) chosen.add(pns.get(i));
        int at = packageLv.getCheckedItemPosition();
        // One package and at least one collector are both required; otherwise a tip is shown and
        // nothing is started.
        if (at == ListView.INVALID_POSITION || chosen.isEmpty()) {
            CustomToast.longToast(this, R.string.gprs_choose_tip);
            return;
        }
        startActivity(new Intent(this, OrderConfirmActivity.class)
                .putExtra(OrderConfirmActivity.EXTRA_GPRS_PACKAGE, packages.get(at))
                .putStringArrayListExtra(OrderConfirmActivity.EXTRA_GPRS_COLLECTOR_LIST, chosen));
    }
}
