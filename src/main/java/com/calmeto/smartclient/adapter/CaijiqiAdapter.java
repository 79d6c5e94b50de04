package com.calmeto.smartclient.adapter;

import android.content.Context;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

/**
 * One row per collector of a plant: its name, PN, status dot and how many of its devices are in
 * total, online and offline ("-" while unknown).
 */
public class CaijiqiAdapter extends DeviceItemAdapter<CaijiqiBean> {
    public CaijiqiAdapter(List<CaijiqiBean> data, Context context) {
        super(data, context);
    }

    @Override
    void bind(Holder h, CaijiqiBean bean) {
        h.icon.setImageResource(Utils.pn2CollectorPic(bean.getPn(), false));
        h.status.setBackgroundResource(bean.getStatus() == 0 ? R.drawable.greenyuandian : R.drawable.huiseyuandian);
        h.name.setText(bean.getName());
        h.pn.setText(bean.getPn());
        h.value.setText(context.getString(R.string.connected_devices) + " " + count(bean.getTotal()) + "  " + context.getString(R.string.zc)
                + " " + count(bean.getInline()) + "  " + context.getString(R.string.lx) + " " + count(bean.getUnline()));
    }

    private static String count(String n) {
        return n == null ? "-" : n;
    }
}
