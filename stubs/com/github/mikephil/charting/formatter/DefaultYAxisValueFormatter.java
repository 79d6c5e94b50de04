// Replacement for MPAndroidChart 2.1.x (not served): y-axis labels with a fixed number of decimals.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Utils;

public class DefaultYAxisValueFormatter implements YAxisValueFormatter {
    private final int mDigits;

    public DefaultYAxisValueFormatter(int digits) {
        mDigits = digits;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return Utils.formatNumber(value, mDigits, true);
    }
}
