package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.EnergyStorageBean;

import java.util.List;

/**
 * One row per energy storage device: name, PN and SN, status, and its grid, load, battery and PV power.
 */
public class EnerageStorageAdapter extends BaseAdapter {
    private final Context context;
    private final List<EnergyStorageBean> data;

    public EnerageStorageAdapter(List<EnergyStorageBean> data, Context context) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_item, null);
            convertView.setTag(new CaijiqiAdapter.Holder(convertView));
        }
        CaijiqiAdapter.Holder h = (CaijiqiAdapter.Holder) convertView.getTag();
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        EnergyStorageBean bean = data.get(position);
        h.icon.setImageResource(R.drawable.nibainqi);
        h.status.setBackgroundResource(bean.getStatus() == 0 ? R.drawable.greenyuandian : R.drawable.huiseyuandian);
        h.name.setText(bean.getName());
        h.pn.setText(bean.getPn() + "  " + bean.getSn());
        h.value.setText(bean.getElecPower() + " / " + bean.getElecLoadPower() + " / " + bean.getElecBattaryPower() + " / " + bean.getElecPvPower());
        return convertView;
    }
}
