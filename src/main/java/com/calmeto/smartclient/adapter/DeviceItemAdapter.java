/*
 * Base adapter for a plant's device lists: it holds the bean list and recycles device_item rows,
 * and each subclass fills a row in bind. getView inflates a row only when none is offered, caches
 * its five views in a Holder stored as the view's tag, and on reuse only calls bind again. bind
 * must therefore set every view it uses, or values from an earlier position stay visible.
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

import java.util.List;

/**
 * The device lists of a plant, one device_item row per bean: type icon, status dot, name, PN and a
 * value line, which each list fills from its own bean.
 */
abstract class DeviceItemAdapter<T> extends BaseAdapter {
    /**
     * Package-visible so subclasses can load localized strings inside bind.
     */
    final Context context;
    /**
     * Kept by reference, not copied, so the caller's later changes show once notifyDataSetChanged
     * is called.
     */
    private final List<T> data;

    DeviceItemAdapter(List<T> data, Context context) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.device_item, null);
            convertView.setTag(new Holder(convertView));
        }
        // Set on every bind, so new and recycled rows share the same selector.
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        bind((Holder) convertView.getTag(), data.get(position));
        return convertView;
    }

    abstract void bind(Holder h, T bean);

    /**
     * Looked up once per inflated row. getView casts the tag back, so the tag must stay a Holder.
     */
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
