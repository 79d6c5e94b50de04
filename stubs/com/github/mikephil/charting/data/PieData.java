// Replacement for MPAndroidChart 2.1.x (not served): the data of a pie chart, one data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, new ArrayList<>());
        getDataSets().add(dataSet);
    }
}
