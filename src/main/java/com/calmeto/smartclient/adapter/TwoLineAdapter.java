/*
 * Base for lists shown in the platform's simple_list_item_2 rows. It holds the bean list and
 * recycles rows, and on every getView it asks the subclass for each line's text through line1 and
 * line2.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of beans shown in the system's two-line rows; each list says what its bean shows on
 * either line.
 */
abstract class TwoLineAdapter<T> extends BaseAdapter {
    /**
     * Package-visible so subclasses can load strings, as RechargeHistoryAdapter does for the paid
     * label.
     */
    final Context context;
    private final List<T> data;

    TwoLineAdapter(Context context, List<T> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so each bind looks up text1 and text2 again. No background is set
        // here, so a subclass that wants one must set it itself.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        T item = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(line1(item));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(line2(item));
        return convertView;
    }

    /**
     * Called on every bind, and the result replaces the line's text. A null result shows an empty
     * line.
     */
    abstract CharSequence line1(T item);

    abstract CharSequence line2(T item);
}
