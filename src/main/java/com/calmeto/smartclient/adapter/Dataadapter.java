/*
 * ListView adapter that shows each Databean's title and message in a data_item row, reusing
 * recycled rows through a holder kept in the view's tag.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Databean;

import java.util.List;

/**
 * One row per reading: its title (with the unit) and its value.
 */
public class Dataadapter extends BaseAdapter {
    private Context context;
    private List<Databean> data;

    /**
     * The data comes first and the context second, the reverse of ComponentAdapter.
     */
    public Dataadapter(List<Databean> data, Context context) {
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
        // The position serves as the id, so ids change when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder holder;
        // A new row is inflated and its two views are cached in a holder stored as the tag; a
        // recycled row reuses that holder instead of looking its views up again.
        if (convertView == null) {
            holder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.data_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            holder.message = (TextView) convertView.findViewById(R.id.message_tv);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }
        // The background is set again on every bind, recycled rows included.
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        holder.title.setText(data.get(position).getTitle());
        holder.message.setText(data.get(position).getMessage());
        return convertView;
    }

    class Viewholder {
        TextView title, message;
    }
}
