/*
 * Binds environment monitor beans into the shared device row: a fixed icon, a green dot only for
 * status 0 and grey otherwise, and the SN as the title.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Jianceyibean;

import java.util.List;

/**
 * One row per environment monitor: SN, PN, status, and its wind speed, irradiance, ambient and panel temperature.
 */
public class JiaceyiAdapter extends DeviceItemAdapter<Jianceyibean> {
    public JiaceyiAdapter(List<Jianceyibean> data, Context context) {
        super(data, context);
    }

    @Override
    void bind(Holder h, Jianceyibean bean) {
        h.icon.setImageResource(R.drawable.huanjing_imv);
        h.status.setBackgroundResource(bean.getStatus() == 0 ? R.drawable.greenyuandian : R.drawable.huiseyuandian);
        // The title is the SN; the bean's name is not shown.
        h.name.setText(bean.getSn());
        h.pn.setText(bean.getPn());
        // Each reading follows its localized label and a space, and readings are separated by two
        // spaces. The panel temperature value comes from getBanben.
        h.value.setText(context.getString(R.string.fengsu) + " " + bean.getFengsu() + "  " + context.getString(R.string.rizhao) + " " + bean.getRizhao() + "  "
                + context.getString(R.string.huanjingwendu) + " " + bean.getHuanjin() + "  " + context.getString(R.string.beibanwendu) + " " + bean.getBanben());
    }
}
