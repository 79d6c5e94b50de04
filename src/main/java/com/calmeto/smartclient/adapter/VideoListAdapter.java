package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.CameraTemp;

import java.util.List;

/**
 * One row per camera of a plant: its name (its serial when unnamed) over its PN.
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final List<CameraTemp> data;

    public VideoListAdapter(Context context, List<CameraTemp> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CameraTemp getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        CameraTemp camera = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(camera.getName()) ? camera.getSn() : camera.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(camera.getPn());
        return convertView;
    }
}
