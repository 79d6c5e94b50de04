package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.RechargeOrderBean;

import java.util.List;

/**
 * One row per GPRS recharge order: time, package and amount over the collectors and whether it
 * is paid.
 */
public class RechargeHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<RechargeOrderBean> data;

    public RechargeHistoryAdapter(Context context, List<RechargeOrderBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        RechargeOrderBean order = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(order.time + "  " + order.tariffPackage + "  " + order.amount);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(TextUtils.join(", ", order.pn) + "  "
                + context.getString(order.paid ? R.string.order_paid : R.string.order_unpaid));
        return convertView;
    }
}
