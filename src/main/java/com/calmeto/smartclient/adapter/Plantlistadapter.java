/*
 * Adapter for the plant list. Each plantlist_item row caches its seven views in a ViewHolder tag,
 * and getView refills them from the bean at that position. The picture is loaded with Picasso when
 * a path is set. The status dot comes from statusDot, which VenderplantsAdapter also uses so both
 * plant lists color status alike. Today's energy and power pass through Utils unit conversions,
 * while pumped water and income are shown as the bean holds them, after localized labels.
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
import com.calmeto.smartclient.bean.Plantlistbean;
import com.calmeto.smartclient.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per plant: picture, status dot, name, address, today's energy and power, pumped water
 * today and in total, and today's income.
 */
public class Plantlistadapter extends BaseAdapter {
    /**
     * Shared with the caller, not copied.
     */
    private final List<Plantlistbean> data;
    private final Context context;

    public Plantlistadapter(List<Plantlistbean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, so callers must cast to Plantlistbean.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Plant status 0 normal, 1 offline, 4 fault, 7 attention, as in the list's status filter. */
    static int statusDot(int status) {
        // Only 0, 4 and 7 have their own colors. Status 1 (offline) and any unknown code fall to
        // the grey dot; for example, status 3 gives huiseyuandian.
        switch (status) {
            case 0:
                return R.drawable.greenyuandian;
            case 4:
                return R.drawable.redyuandian;
            case 7:
                return R.drawable.yellowyuandian;
            default:
                return R.drawable.huiseyuandian;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use inflates the row and caches its views. A recycled row reuses the cached
        // holder, so every view below must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.plantlist_item, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.plant_iv);
            holder.status = (ImageView) convertView.findViewById(R.id.status_iv);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.address = (TextView) convertView.findViewById(R.id.address_tv);
            holder.energy = (TextView) convertView.findViewById(R.id.energy_tv);
            holder.water = (TextView) convertView.findViewById(R.id.water_tv);
            holder.income = (TextView) convertView.findViewById(R.id.income_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so all rows share the same selector.
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);
        Plantlistbean plant = data.get(position);
        // With no path, the local plant_img1 image is set directly. Otherwise Picasso loads the
        // path resized to fit the ImageView, showing plant_img1 while loading and if the load
        // fails.
        if (TextUtils.isEmpty(plant.getImageviewpath())) {
            holder.picture.setImageResource(R.drawable.plant_img1);
        } else {
            Picasso.with(context).load(plant.getImageviewpath()).placeholder(R.drawable.plant_img1).error(R.drawable.plant_img1).fit().into(holder.picture);
        }
        holder.status.setImageResource(statusDot(plant.getStatus()));
        holder.name.setText(plant.getName());
        holder.address.setText(plant.getAddress());
        // Day energy goes through unitConversionToStrDay with argument 1 and power through
        // unitConversionToStr with 0. The two parts are joined by three spaces.
        holder.energy.setText(context.getString(R.string.dayfdl) + ": " + Utils.unitConversionToStrDay(plant.getDaycount(), 1)
                + "   " + context.getString(R.string.output_power) + ": " + Utils.unitConversionToStr(plant.getSimplegl(), 0));
        // Pump values are shown raw, with no unit conversion.
        holder.water.setText(context.getString(R.string.dsimplewater) + ": " + plant.getPumpToday()
                + "   " + context.getString(R.string.leijiallwater) + ": " + plant.getPumpTotal());
        // The currency is placed directly before the income with no space; for example, "$" and
        // "12.5" give "$12.5".
        holder.income.setText(context.getString(R.string.daysy_symbol) + ": " + plant.getCurrency() + plant.getTodayshouyi());
        return convertView;
    }

    /**
     * The tag of each inflated row; it holds views only, no item data.
     */
    private static class ViewHolder {
        ImageView picture, status;
        TextView name, address, energy, water, income;
    }
}
