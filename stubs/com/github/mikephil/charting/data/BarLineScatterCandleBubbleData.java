// Replacement for MPAndroidChart 2.1.x (not served): data of the charts with x and y axes.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarLineScatterCandleBubbleData<T extends DataSet<? extends Entry>> extends ChartData<T> {
    public BarLineScatterCandleBubbleData(List<String> xVals, List<T> dataSets) {
        super(xVals, dataSets);
    }
}
