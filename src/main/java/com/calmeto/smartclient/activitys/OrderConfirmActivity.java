/*
 * Order confirmation screen for a GPRS tariff package bought for a list of collector numbers.
 * onCreate reads the package and the list from intent extras, initViews binds the views, and
 * initData fills in the description, price, collector count and total. Tapping confirm sends one
 * recharge request on the WeChat channel. handler turns a successful reply into a WeChat PayReq
 * and sends it through the IWXAPI instance. Tapping the WeChat row toggles its radio button and
 * enables or disables confirm to match.
 */
package com.calmeto.smartclient.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.GPRSTariffPackageBean;
import com.calmeto.smartclient.custom.CustomToast;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys for callers: a Parcelable GPRSTariffPackageBean and a String ArrayList of
     * collector numbers.
     */
    public static final String EXTRA_GPRS_PACKAGE =
            "com.calmeto.smartclient.activitys.OrderConfirmActivity.EXTRA_GPRS_PACKAGE";

    public static final String EXTRA_GPRS_COLLECTOR_LIST =
            "com.calmeto.smartclient.activitys.OrderConfirmActivity.EXTRA_GPRS_COLLECTOR_LIST";

    private static final String ACTION_GPRS_RECHARGE_OLD = "gprsRechargeClient";
    private static final String ACTION_GPRS_RECHARGE_NEW = "gprsRechargeClientNew";
    private static final String[] RESULT_PAY = new String[]{"success", "fail", "cancel", "invalid", "unknown"};
    private static final List<String> RESULT_LIST_PAY =  Arrays.asList(RESULT_PAY);

    /**
     * The recharge request always sends CHANNEL_WECHAT as its channel.
     */
    public static final int CHANNEL_WECHAT = 0; // 微信
    public static final int CHANNEL_ALIPAY = 1; // 支付宝

    private Button confirmBtn;
    private View backRl;
    private TextView packageDescTv;
    private TextView priceTv;
    private TextView collectorCountTv;
    private TextView orderPriceTv;
    private RadioButton btnWechart;
    private RelativeLayout layoutWechart;

    private GPRSTariffPackageBean selectedPackage;
    private ArrayList<String> pns;
    private Dialog loadingDialog;
    private Context context;

    /**
     * URL of the latest recharge request; its hashCode is the what value the handler accepts.
     */
    private String gprsRechargeClientUrl = "";

    // 微信支付接口对象
    private IWXAPI msgApi;

    /**
     * Relies on initViews having bound every view. The total is count times the parsed sellPrice:
     * 3 collectors at "12.5" give 37.5 after the total_dot text. A non-numeric price, or a null
     * package with a non-null list, is printed and leaves the total unset.
     */
    private void initData() {
        confirmBtn.setOnClickListener(this);
        backRl.setOnClickListener(this);
        layoutWechart.setOnClickListener(this);
        if (selectedPackage != null) {
            packageDescTv.setText(selectedPackage.desc);
            priceTv.setText(selectedPackage.sellPrice);
        }
        if (pns != null) {
            int selectedCount = pns.size();
            try {
                collectorCountTv.setText("" + selectedCount);
                orderPriceTv.setText(getString(R.string.total_dot) +
                        (selectedCount * Double.parseDouble(selectedPackage.sellPrice)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        loadingDialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.drawable.frame);
        confirmBtn = (Button) findViewById(R.id.btn_recharge_confirm);
        backRl = findViewById(R.id.rl_back);
        packageDescTv = (TextView) findViewById(R.id.tv_package_desc);
        priceTv = (TextView) findViewById(R.id.tv_package_price);
        collectorCountTv = (TextView) findViewById(R.id.tv_collector_count);
        orderPriceTv = (TextView) findViewById(R.id.tv_order_price);
        btnWechart = (RadioButton) findViewById(R.id.radio_btn_wechart);
        layoutWechart = (RelativeLayout) findViewById(R.id.rl_wechat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        context = this;

        // The WeChat API is created and registered with the app id up front so handleChargeResult
        // can send the pay request; that method recreates it only if it is null.
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WECHAT_APP_ID_PLACEHOLDER", true);
        msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        Intent intent = getIntent();
        if (intent != null) {
            selectedPackage = intent.getParcelableExtra(EXTRA_GPRS_PACKAGE);
            pns = intent.getStringArrayListExtra(EXTRA_GPRS_COLLECTOR_LIST);
        }
        // initViews must run before initData, which reads the bound views and the extras just
        // loaded.
        initViews();
        initData();
    }

    public void generateOrder() {

    }

    /**
     * Handles only the reply that matches the current URL hash, then reattaches the confirm
     * listener removed in gprsRechargeClient. The loading dialog is dismissed for every message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == gprsRechargeClientUrl.hashCode()) {
                    L.e("debug", msg.toString());
                    handleChargeResult(msg);
                    confirmBtn.setOnClickListener(OrderConfirmActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.dimissDialogSilently(loadingDialog);
        }
    };

    /**
     * On desc "ERR_NONE", dat.recharge is itself JSON text, parsed into the PayReq fields appid,
     * partnerid, prepayid, package, noncestr, timestamp and sign. Other replies show the server
     * error as a toast. Parse errors are printed and nothing is sent.
     */
    private void handleChargeResult(Message msg) {
        try {
            JSONObject obj = new JSONObject(msg.obj.toString());
            String result = obj.optString("desc");
            if (result.equals("ERR_NONE")) {
                JSONObject objData = obj.optJSONObject("dat");

                String recharge = objData.optString("recharge");
                JSONObject json_msg = new JSONObject(recharge);

                if (null == msgApi) {
                    msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WECHAT_APP_ID_PLACEHOLDER", true);
                    msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
                }
                PayReq request = new PayReq();
                request.appId = json_msg.optString("appid");
                request.partnerId = json_msg.optString("partnerid");
                request.prepayId = json_msg.optString("prepayid");
                request.packageValue = json_msg.optString("package");
                request.nonceStr = json_msg.optString("noncestr");
                request.timeStamp = json_msg.optString("timestamp");
                request.sign = json_msg.optString("sign");
                request.extData = "";

                msgApi.sendReq(request);
            } else {
                CustomToast.longToast(context, Utils.getErrMsg(context, obj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the title with each non-empty message on its own line, so ("A", "", "C") gives "A\nC".
     * The dialog's OK button only closes it.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * 提交流量充值请求，pn为逗号分隔的采集器列表
     */
    private void gprsRechargeClient() {
        // Returns before the listener is detached, so confirm stays tappable when the extras are
        // missing.
        if (pns == null || selectedPackage == null) {
            return;
        }
        // Builds a comma-separated list and drops the trailing comma, so ["A1","B2"] becomes
        // "A1,B2"; an empty list gives an empty pn value.
        StringBuilder totalRequest = new StringBuilder();
        for (String pn : pns) {
            totalRequest.append(pn).append(",");
        }
        String target = totalRequest.toString();
        if (target.endsWith(",")) {
            target = target.substring(0, target.length() - 1);
        }
        String vendor = Misc.printf2Str("&action=%s&tariffPackage=%s&channel=%s&pn=%s",
                ACTION_GPRS_RECHARGE_NEW,
                selectedPackage.number,
                CHANNEL_WECHAT,
                target);
        // The confirm listener stays removed until handler gets the reply, so repeat taps send no
        // duplicate request.
        confirmBtn.setOnClickListener(null);
        Utils.showDialogSilently(loadingDialog);
        // ownervenderfomaturl turns the query into the full request URL, and its hash becomes the
        // handler's match key.
        gprsRechargeClientUrl = Utils.ownervenderfomaturl(OrderConfirmActivity.this, vendor);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, gprsRechargeClientUrl, false, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so handler does not touch views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound fields.
        if (v == backRl) {
            finish();
            return;
        }
        if (v == confirmBtn) {
            gprsRechargeClient();
            return;
        }
        // Tapping the WeChat row flips the radio: unchecked becomes checked with a green, enabled
        // confirm button; checked becomes unchecked with a gray, disabled one.
        if (v == layoutWechart) {
            boolean check = true;
            // 微信效果
            if (!btnWechart.isChecked()) {
                confirmBtn.setBackground(getResources().getDrawable(R.color.green_lighter));
                confirmBtn.setEnabled(true);
                check = true;
            } else {
                confirmBtn.setBackground(getResources().getDrawable(R.color.gray_lighter));
                confirmBtn.setEnabled(false);
                check = false;
            }
            btnWechart.setChecked(check);
            return;
        }
    }

}
