/*
 * Shows the recharge result screen with three tappable views: the close area and the continue
 * button both finish the activity, and the contact button dials the service number. initView must
 * run before initData, because initData attaches this activity as click listener to the views that
 * initView looked up.
 */
package com.calmeto.smartclient.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.thirdsdk.push.BaseActivity;

public class OrderRechargeResultActivity extends BaseActivity implements View.OnClickListener {

    private View endView;
    private Button rechargeContinueBtn;
    private Button contactServiceBtn;

    /**
     * A tel: URI, so Uri.parse yields a phone-number URI that ACTION_CALL can dial directly.
     */
    private static final String PHONE_CUSTOM_SERVICE = "tel:0000-00000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_result);
        initView();
        initData();
    }


    private void initData() {
        endView.setOnClickListener(this);
        rechargeContinueBtn.setOnClickListener(this);
        contactServiceBtn.setOnClickListener(this);
    }

    private void initView() {
        endView = findViewById(R.id.rl_end);
        rechargeContinueBtn = (Button) findViewById(R.id.btn_recharge_continue);
        contactServiceBtn = (Button) findViewById(R.id.btn_contact_custom_service);
    }

    @Override
    public void onClick(View v) {
        if (v == endView) {
            finish();
        } else if (v == rechargeContinueBtn) {
            finish();
        } else if (v == contactServiceBtn) {
            callCustomService();
        }
    }

    /**
     * ACTION_CALL places the call without showing the dialer first. Without the CALL_PHONE
     * permission, startActivity throws a SecurityException, which the catch only logs, so the
     * screen stays as it is.
     */
    private void callCustomService() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse(PHONE_CUSTOM_SERVICE));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
