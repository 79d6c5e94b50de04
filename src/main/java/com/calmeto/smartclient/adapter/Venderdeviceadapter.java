/*
 * Adapter for the vendor's device list on the shared item_vender_list row. getView picks the icon
 * from the device code through a chain of Utils family checks and the dot from statusDot. It then
 * formats the detail line from vender_device_row with five bean fields. statusDot is static and
 * package-visible so it can be shared.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.VenderdeviceBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

/**
 * One row per device of the vendor's device list: its family's icon, name, status dot, serial,
 * collector PN, plant and owner.
 */
public class Venderdeviceadapter extends BaseAdapter {
    private final Context context;
    private final List<VenderdeviceBean> data;

    public Venderdeviceadapter(Context context, List<VenderdeviceBean> data) {
        this.context = context;
        this.data = data;
    }

    /** The dot of a device or collector status: 0 online, 1 offline, 2 fault, 3 standby, 4 warning, others error. */
    static int statusDot(int status) {
        // Indexed by status: 0 green, 1 grey, 2 red, 3 point_blue, 4 yellow. The array is rebuilt
        // on each call.
        int[] dots = {R.drawable.greenyuandian, R.drawable.huiseyuandian, R.drawable.redyuandian, R.drawable.point_blue, R.drawable.yellowyuandian};
        // Negative or too-large codes get red, the same dot as fault; for example, status 5 or -1
        // gives redyuandian.
        return status >= 0 && status < dots.length ? dots[status] : R.drawable.redyuandian;
    }

    private static int icon(int devcode) {
        // The checks run in this order and the first match wins, so a code matched by two checks
        // gets the earlier icon. A code matched by none gets nibainqi.
        if (Utils.isEnvMonitor(devcode)) return R.drawable.huanjing_imv;
        if (Utils.isSupplyMeter(devcode)) return R.drawable.dianbiao_imv;
        if (Utils.isCombinerBox(devcode)) return R.drawable.huiliuxiang_imv;
        if (Utils.isfanggudao(devcode)) return R.drawable.fanggudao_imv;
        if (Utils.isCharger(devcode)) return R.drawable.dev_charger;
        return R.drawable.nibainqi;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VenderdeviceBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with the parent for layout params but not attached. There is no holder, and
        // each row is refilled in full below.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.item_vender_list, parent, false);
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        // getTyple supplies the code for icon(). The detail line passes SN, collector, device
        // address, plant and owner in that order, and vender_device_row's placeholders must match
        // that order.
        VenderdeviceBean device = data.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(icon(device.getTyple()));
        ((ImageView) convertView.findViewById(R.id.iv_status)).setImageResource(statusDot(device.getStatus()));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.tv_detail)).setText(context.getString(R.string.vender_device_row,
                device.getSn(), device.getCollector(), device.getDeviceadr(), device.getPlant(), device.getYonghu()));
        return convertView;
    }
}
