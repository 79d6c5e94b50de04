package com.calmeto.smartclient.bean;

import android.graphics.drawable.Drawable;

/**
 * A popup / spinner row: its text and icon, and for chart fields the field index and unit.
 */
public class Popbean {
    private String name;
    private Drawable drawable;
    private String index;
    private String unit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
