package com.calmeto.smartclient.adapter;

import android.content.Context;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.EnergyStorageBean;

import java.util.List;

/**
 * One row per energy storage device: name, PN and SN, status, and its grid, load, battery and PV power.
 */
public class EnerageStorageAdapter extends DeviceItemAdapter<EnergyStorageBean> {
    public EnerageStorageAdapter(List<EnergyStorageBean> data, Context context) {
        super(data, context);
    }

    @Override
    void bind(Holder h, EnergyStorageBean bean) {
        h.icon.setImageResource(R.drawable.nibainqi);
        h.status.setBackgroundResource(bean.getStatus() == 0 ? R.drawable.greenyuandian : R.drawable.huiseyuandian);
        h.name.setText(bean.getName());
        h.pn.setText(bean.getPn() + "  " + bean.getSn());
        h.value.setText(bean.getElecPower() + " / " + bean.getElecLoadPower() + " / " + bean.getElecBattaryPower() + " / " + bean.getElecPvPower());
    }
}
