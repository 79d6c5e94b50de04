package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Jianceyibean;

import java.util.List;

/**
 * One row per environment monitor: SN, PN, status, and its wind speed, irradiance, ambient and panel temperature.
 */
public class JiaceyiAdapter extends BaseAdapter {
    private final Context context;
    private final List<Jianceyibean> data;

    public JiaceyiAdapter(List<Jianceyibean> data, Context context) {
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
        Jianceyibean bean = data.get(position);
        h.icon.setImageResource(R.drawable.huanjing_imv);
        h.status.setBackgroundResource(bean.getStatus() == 0 ? R.drawable.greenyuandian : R.drawable.huiseyuandian);
        h.name.setText(bean.getSn());
        h.pn.setText(bean.getPn());
        h.value.setText(context.getString(R.string.fengsu) + " " + bean.getFengsu() + "  " + context.getString(R.string.rizhao) + " " + bean.getRizhao() + "  "
                + context.getString(R.string.huanjingwendu) + " " + bean.getHuanjin() + "  " + context.getString(R.string.beibanwendu) + " " + bean.getBanben());
        return convertView;
    }
}
