/*
 * Fills item_plantowner_list rows for account lists straight from the bean on each getView call.
 * No view holder is kept, so every bind repeats five view lookups. The photo is loaded from a URL
 * with Picasso when one is set, or else a local default is used. The status icon follows the
 * enabled flag, and the three text fields show user, type and group.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per dealer or owner account: its photo, user name, type, group and enabled state, as
 * GroupAccountExpandableAdapter shows a group's members.
 */
public class JingxiaoshangAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, so the caller must call notifyDataSetChanged after changing it.
     */
    private final List<Jingxiaoshangbean> data;

    public JingxiaoshangAdapter(List<Jingxiaoshangbean> data, Context context) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Jingxiaoshangbean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against the parent without attaching it, so the row gets the list's layout
        // params. A recycled row is refilled in full below.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.item_plantowner_list, parent, false);
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        Jingxiaoshangbean account = data.get(position);
        ImageView photo = convertView.findViewById(R.id.iv_photo);
        // A null or empty URL sets the admin image directly. Otherwise Picasso loads the URL and
        // shows admin while loading and if the load fails.
        if (TextUtils.isEmpty(account.getPhoto())) photo.setImageResource(R.drawable.admin);
        else Picasso.with(context).load(account.getPhoto()).placeholder(R.drawable.admin).error(R.drawable.admin).into(photo);
        ((ImageView) convertView.findViewById(R.id.iv_status)).setImageResource(account.isEnable() ? R.drawable.jingxiaoshang_status : R.drawable.jingxiaoshang_statusf);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(account.getUser());
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(account.getTyple());
        ((TextView) convertView.findViewById(R.id.tv_group)).setText(account.getGroupName());
        return convertView;
    }
}
