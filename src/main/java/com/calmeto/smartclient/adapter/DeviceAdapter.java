package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.DeviceBean;

import java.util.List;

/**
 * One row per meter (type 0), combiner box (1) or anti-islanding device (2): name, PN and SN, and the meter's readings or the switch state.
 */
public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeviceBean> data;
    private final int type;

    public DeviceAdapter(List<DeviceBean> data, Context context, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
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
        DeviceBean bean = data.get(position);
        h.icon.setImageResource(type == 0 ? R.drawable.dianbiao_imv : type == 1 ? R.drawable.huiliuxiang_imv : R.drawable.fanggudao_imv);
        h.status.setBackgroundResource(R.drawable.greenyuandian);
        h.name.setText(bean.getName() == null || bean.getName().isEmpty() ? bean.getSn() : bean.getName());
        h.pn.setText(bean.getPn() + "  " + bean.getSn());
        h.value.setText(type == 0 ? context.getString(R.string.a_v) + " " + bean.getOutputPower() + "  " + bean.getEnergyToday() + "  " + bean.getEnergyTotal()
                : type == 2 ? context.getString(R.string.kaiguanliang) + " " + bean.getSums1() : "");
        return convertView;
    }
}
