// Replacement for MPAndroidChart 2.1.x (not served): a y axis with its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    private boolean mStartAtZero = true;
    private int mLabelCount = 6;
    private YAxisValueFormatter mFormatter = new DefaultYAxisValueFormatter(1);

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    /** The labels are always spread evenly over the range, so force changes nothing here. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }
}
