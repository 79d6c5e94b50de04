/*
 * Lists a plant's cameras in two-line rows. TwoLineAdapter builds and fills each row, and this
 * class adds the selector background and each camera's title and PN.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.CameraTemp;

import java.util.List;

/**
 * One row per camera of a plant: its name (its serial when unnamed) over its PN.
 */
public class VideoListAdapter extends TwoLineAdapter<CameraTemp> {
    public VideoListAdapter(Context context, List<CameraTemp> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Set after the base bind, so every row, new or recycled, gets the selector that
        // TwoLineAdapter does not set.
        row.setBackgroundResource(R.drawable.adapter_selector_default);
        return row;
    }

    @Override
    CharSequence line1(CameraTemp camera) {
        // A null or empty name falls back to the serial.
        return TextUtils.isEmpty(camera.getName()) ? camera.getSn() : camera.getName();
    }

    @Override
    CharSequence line2(CameraTemp camera) {
        return camera.getPn();
    }
}
