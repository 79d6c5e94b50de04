/*
 * Adapter for the vendor's plant list on the shared item_vender_list row. Each getView fills the
 * views again: the picture from a Picasso load of the plant's path or a local default, and the
 * status dot from Plantlistadapter.statusDot so both plant lists color status alike. The detail
 * line comes from vender_plant_row with six bean values.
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
import com.calmeto.smartclient.bean.VenderplantBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per plant of the vendor's list: its picture, name, status dot, install date, today's
 * energy and power, total energy and today's income.
 */
public class VenderplantsAdapter extends BaseAdapter {
    private final Context context;
    private final List<VenderplantBean> data;

    public VenderplantsAdapter(List<VenderplantBean> data, Context context) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VenderplantBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with the parent for layout params but not attached. Recycled rows are refilled
        // in full.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.item_vender_list, parent, false);
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        // Values go to vender_plant_row in this order: install time, today's energy, current
        // power, total energy, today's income and currency. The string's placeholders must match
        // that order.
        VenderplantBean plant = data.get(position);
        ImageView picture = convertView.findViewById(R.id.iv_icon);
        // A null or empty path sets plant_img1 directly. Otherwise Picasso shows plant_img1 while
        // loading and if the load fails. Unlike Plantlistadapter, there is no fit(), so the image
        // is decoded at full size.
        if (TextUtils.isEmpty(plant.getPath())) picture.setImageResource(R.drawable.plant_img1);
        else Picasso.with(context).load(plant.getPath()).placeholder(R.drawable.plant_img1).error(R.drawable.plant_img1).into(picture);
        ((ImageView) convertView.findViewById(R.id.iv_status)).setImageResource(Plantlistadapter.statusDot(plant.getStatus()));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(plant.getName());
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(context.getString(R.string.vender_plant_row, plant.getInstalltime(),
                plant.getTodaypower(), plant.getSimplepower(), plant.getEnergyTotal(), plant.getTodaysy(), plant.getCurrency()));
        return convertView;
    }
}
