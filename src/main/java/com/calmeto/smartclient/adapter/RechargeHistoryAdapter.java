package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.RechargeOrderBean;

import java.util.List;

/**
 * One row per GPRS recharge order: time, package and amount over the collectors and whether it
 * is paid.
 */
public class RechargeHistoryAdapter extends TwoLineAdapter<RechargeOrderBean> {
    public RechargeHistoryAdapter(Context context, List<RechargeOrderBean> data) {
        super(context, data);
    }

    @Override
    CharSequence line1(RechargeOrderBean order) {
        return order.time + "  " + order.tariffPackage + "  " + order.amount;
    }

    @Override
    CharSequence line2(RechargeOrderBean order) {
        return TextUtils.join(", ", order.pn) + "  " + context.getString(order.paid ? R.string.order_paid : R.string.order_unpaid);
    }
}
