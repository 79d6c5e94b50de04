/*
 * Holds alarm statistics as two lists of time and value pairs, one per day and one per month.
 */
package com.calmeto.smartclient.eneity;

import java.util.List;

/**
 * Alarm counts per day and per month.
 */
public class ChartDataBean {
    private List<ChartData> perday;
    private List<ChartData> permonth;

    public List<ChartData> getPerday() {
        return perday;
    }

    public List<ChartData> getPermonth() {
        return permonth;
    }

    /**
     * One bucket: ts is its time and val its count, both kept as text.
     */
    public static class ChartData {
        private String ts;
        private String val;

        public String getTs() {
            return ts;
        }

        public String getVal() {
            return val;
        }
    }
}
