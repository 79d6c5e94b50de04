/*
 * Fills the shared device row for three device kinds, picking the icon and value line from the
 * type fixed at construction. DeviceItemAdapter inflates and recycles the row and calls bind once
 * per position.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.DeviceBean;

import java.util.List;

/**
 * One row per meter (type 0), combiner box (1) or anti-islanding device (2): name, PN and SN, and the meter's readings or the switch state.
 */
public class DeviceAdapter extends DeviceItemAdapter<DeviceBean> {
    /**
     * Set once per adapter, so one list shows one kind. Any value other than 0 or 1 is treated
     * like 2.
     */
    private final int type;

    public DeviceAdapter(List<DeviceBean> data, Context context, int type) {
        super(data, context);
        this.type = type;
    }

    @Override
    void bind(Holder h, DeviceBean bean) {
        // Type 0 gets the meter icon and 1 the combiner box icon. Every other value, 2 included,
        // gets the anti-islanding icon.
        h.icon.setImageResource(type == 0 ? R.drawable.dianbiao_imv : type == 1 ? R.drawable.huiliuxiang_imv : R.drawable.fanggudao_imv);
        // The dot is green for every row here, whatever the bean holds.
        h.status.setBackgroundResource(R.drawable.greenyuandian);
        // A null or empty name falls back to the SN, so an unnamed device still has a title.
        h.name.setText(bean.getName() == null || bean.getName().isEmpty() ? bean.getSn() : bean.getName());
        h.pn.setText(bean.getPn() + "  " + bean.getSn());
        // Type 1 gets an empty string. That also clears text left on a recycled row.
        h.value.setText(type == 0 ? context.getString(R.string.a_v) + " " + bean.getOutputPower() + "  " + bean.getEnergyToday() + "  " + bean.getEnergyTotal()
                : type == 2 ? context.getString(R.string.kaiguanliang) + " " + bean.getSums1() : "");
    }
}
