package com.calmeto.smartclient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Kv;

import java.util.List;

/**
 * A bar chart of key/value pairs: the unit on top, then one column per pair, its bar as high as
 * its value against the largest one, with the value above it and the key below it when asked.
 */
public class PlantBarChartLayout extends LinearLayout {
    private final TextView unitTv;
    private final LinearLayout bars;

    public PlantBarChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        unitTv = new TextView(context);
        addView(unitTv);
        bars = new LinearLayout(context);
        addView(bars, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** showLabels puts each key under its bar, showValues each value over it. */
    public void initView(List<Kv> data, boolean showLabels, boolean showValues, String unit) {
        unitTv.setText(unit);
        bars.removeAllViews();
        float max = 0;
        for (Kv kv : data) max = Math.max(max, value(kv));
        for (Kv kv : data) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            if (showValues) column.addView(text(kv.getVal()));
            float v = value(kv);
            column.addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, 0, max > 0 ? max - v : 1));
            View bar = new View(getContext());
            bar.setBackgroundColor(getResources().getColor(R.color.green));
            column.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, 0, v));
            if (showLabels) column.addView(text(kv.getKey()));
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(2, 0, 2, 0);
            bars.addView(column, lp);
        }
    }

    private TextView text(String s) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(9);
        return t;
    }

    private static float value(Kv kv) {
        try {
            return Math.max(0, Float.parseFloat(kv.getVal()));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
