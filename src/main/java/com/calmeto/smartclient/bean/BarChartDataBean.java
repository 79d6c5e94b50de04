package com.calmeto.smartclient.bean;

import java.util.List;

/**
 * Bar chart points converted to one display unit, with that unit.
 */
public class BarChartDataBean {
    private List<Kv> list;
    private String showUnit;

    public BarChartDataBean(List<Kv> list, String showUnit) {
        this.list = list;
        this.showUnit = showUnit;
    }

    public List<Kv> getList() {
        return list;
    }

    public String getShowUnit() {
        return showUnit;
    }
}
