package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

/**
 * One row per collector of a plant: its name, PN, status dot and how many of its devices are in
 * total, online and offline ("-" while unknown).
 */
public class CaijiqiAdapter extends BaseAdapter {
    private final Context context;
    private final List<CaijiqiBean> data;

    public CaijiqiAdapter(List<CaijiqiBean> data, Context context) {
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
        Holder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_item, null);
            h = new Holder(convertView);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        CaijiqiBean bean = data.get(position);
        h.icon.setImageResource(Utils.pn2CollectorPic(bean.getPn(), false));
        h.status.setBackgroundResource(bean.getStatus() == 0 ? R.drawable.greenyuandian : R.drawable.huiseyuandian);
        h.name.setText(bean.getName());
        h.pn.setText(bean.getPn());
        h.value.setText(context.getString(R.string.connected_devices) + " " + count(bean.getTotal()) + "  " + context.getString(R.string.zc)
                + " " + count(bean.getInline()) + "  " + context.getString(R.string.lx) + " " + count(bean.getUnline()));
        return convertView;
    }

    private static String count(String n) {
        return n == null ? "-" : n;
    }

    static class Holder {
        final ImageView icon, status;
        final TextView name, pn, value;

        Holder(View row) {
            icon = row.findViewById(R.id.dev_type_iv);
            status = row.findViewById(R.id.status);
            name = row.findViewById(R.id.nametv);
            pn = row.findViewById(R.id.pntv);
            value = row.findViewById(R.id.valuetv);
        }
    }
}
