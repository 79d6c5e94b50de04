/*
 * Binds each ComponentBean to a grid cell showing its name, green with white text while isChangeBg
 * is true and light gray otherwise.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.eneity.ComponentBean;

import java.util.List;

/**
 * One grid cell per micro-inverter component: its name, highlighted while it is the selected one.
 */
public class ComponentAdapter extends RecyclerView.Adapter<ComponentAdapter.Holder> {
    private Context context;
    /**
     * The list is kept by reference; whoever changes a bean's highlight flag must notify the
     * adapter.
     */
    private List<ComponentBean> data;

    public ComponentAdapter(Context context, List<ComponentBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches the view
        // itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.component_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ComponentBean bean = data.get(position);
        holder.name.setText(bean.getName());
        // Background and text color follow the same flag, so the selected cell stays readable.
        holder.name.setBackgroundResource(bean.isChangeBg() ? R.color.green : R.color.gray_lighter);
        holder.name.setTextColor(context.getResources().getColor(bean.isChangeBg() ? R.color.white : R.color.text_color));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.component_name_tv);
        }
    }
}
