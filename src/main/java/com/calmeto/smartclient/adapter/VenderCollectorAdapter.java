/*
 * Adapter for the vendor's collector list, using the item_vender_list row that the vendor device
 * and plant lists also use. Each getView looks up its views again and fills them from the
 * collector. The icon is chosen by Utils from the PN, and the dot is green only for status 0. The
 * title is the alias, or the PN when there is no alias, and the detail line is built from the
 * vender_collector_row format string.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.CollectorList;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

/**
 * One row per collector of the vendor's list: its name (its PN when unnamed), online or offline
 * dot, PN, plant (or "in stock") and holder.
 */
public class VenderCollectorAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference; the caller changes it and notifies the adapter.
     */
    private final List<CollectorList.CollectorListBean> data;

    public VenderCollectorAdapter(Context context, List<CollectorList.CollectorListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CollectorList.CollectorListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with the parent for layout params but not attached. Recycled rows are refilled
        // in full below.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.item_vender_list, parent, false);
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        CollectorList.CollectorListBean collector = data.get(position);
        // A null or empty plant is replaced by the collector_in_stock text. The format receives
        // PN, this plant text and the user in that order, so its placeholders must follow that
        // order.
        String plant = TextUtils.isEmpty(collector.getPlant()) ? context.getString(R.string.collector_in_stock) : collector.getPlant();
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(Utils.pn2CollectorPic(collector.getPn(), false));
        ((ImageView) convertView.findViewById(R.id.iv_status)).setImageResource(collector.getStatus() == 0 ? R.drawable.greenyuandian : R.drawable.huiseyuandian);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(collector.getAlias()) ? collector.getPn() : collector.getAlias());
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(context.getString(R.string.vender_collector_row, collector.getPn(), plant, collector.getUsr()));
        return convertView;
    }
}
