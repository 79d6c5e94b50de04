/*
 * Wraps the charting library's line chart as a single-series view. initview styles the axes and
 * legend, then builds one yellow line from parallel lists of x labels and y values and installs it
 * as the chart's data. The x label and the y value at the same index form one point. setDrawFilled
 * switches the area fill afterwards and depends on initview having run first, because it reads the
 * data that initview installs.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmeto.smartclient.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class MLineChart extends LineChart {
    public MLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MLineChart(Context context) {
        super(context);
    }

    public void initview(List<String> xValues, List<Float> yValues,String title,String unit) {
        removeAllViews();

        // Makes the chart fill its parent in both directions, replacing any size given in XML.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setDrawGridBackground(false);
        setDescription("");// 数据描述
        setNoDataTextDescription("");
        setTouchEnabled(true); // 设置是否可以触摸
        setDragEnabled(true);// 是否可以拖拽
        setScaleEnabled(true);// 是否可以缩放
        // Zoom stays on, but with pinch zoom off the two axes scale separately rather than
        // together.
        setPinchZoom(false);
        //6.x轴的样式设置
        XAxis xAxis = getXAxis();
        // 设置x轴在图表中的位置，默认显示在上方
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);// 设置竖线
        xAxis.setAxisLineColor(getResources().getColor(R.color.bobercolor));//设置x轴的线颜色
        xAxis.setGridColor(getResources().getColor(R.color.bobercolor));
        xAxis.setTextColor(getResources().getColor(R.color.white));//x轴下面字的颜色
        //7.y轴的样式设置（y轴上有左右两个y轴，我们统一设置左侧的y轴）
        YAxis leftYAxis = getAxisLeft();//左侧Y轴
        // Keeps zero on the left axis, so the line's height is read from a zero baseline.
        leftYAxis.setStartAtZero(true);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setAxisLineColor(getResources().getColor(R.color.bobercolor));
        leftYAxis.setGridColor(getResources().getColor(R.color.bobercolor));
        leftYAxis.setTextColor(getResources().getColor(R.color.transhape_bg));//中间字的颜色
        //隐藏右侧Y轴
        getAxisRight().setEnabled(false);
        Legend leg = getLegend();
        leg.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        leg.setForm(Legend.LegendForm.SQUARE);  //样式
        leg.setTextColor(getResources().getColor(R.color.activitytextcolor));   //颜色
        leg.setFormSize(9f); //大小
        leg.setTextSize(11f);//文字的大小
        leg.setXEntrySpace(4f);
        // 9.添加数据
        setData(xValues, yValues,title,unit);
        // Must come after setData: getData returns the LineData built there, cast here to reach
        // its data sets.
        List<? extends DataSet> dss = ((LineData) getData()).getDataSets();

        for (DataSet iSet : dss) {
            // Flips each set's value-label flag rather than setting it. The set was just built by
            // setData, so the result is the opposite of the set's default.
            iSet.setDrawValues(!iSet.isDrawValuesEnabled());
        }
    }

    /**
     * Call only after initview. It casts the data that initview installed and walks it, turning
     * the area fill under every line on or off.
     */
    public void setDrawFilled(boolean filled) {
        LineData data = (LineData) getData();
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) (ArrayList) data.getDataSets();
        for (LineDataSet lineDataSet : sets) {
            lineDataSet.setDrawFilled(filled);
        }
    }
    /**
     * Builds one data set whose point i has value yValues[i] at x index i. xValues supplies the
     * label for each index, so the two lists pair up by position.
     */
    private void setData(List<String> xValues,List< Float> yValues,String title,String unit) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < yValues.size(); i++) {
            yVals1.add(new Entry(yValues.get(i), i));

        }
        // create a dataset and give it a type
        LineDataSet set = new LineDataSet(yVals1,String.format("%s (%s)", title,unit));  //设置线条的名字
        // The set is labelled by joining title and unit, so title Power with unit kW gives "Power
        // (kW)".
        set.setValueTextColor(getResources().getColor(R.color.transhape_bg));
        set.setColor(getResources().getColor(R.color.yellow));
        set.setLineWidth(2f);
        set.setValueTextSize(9f); //折线上值的大小
        set.setFillColor(getResources().getColor(R.color.power));
        set.setFillAlpha(200);   //设置折线与下面X轴之间材料的透明度
        set.setDrawCubic(false);//设置是否圆滑
         set.setDrawCircles(false);  //设置是否画点
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();

        // The list holds only this set. It goes with xValues into a LineData, which the library's
        // public setData(LineData) overload installs; that overload is distinct from this private
        // method.
        sets.add(set); // add the datasets
        // create a data object with the datasets  设置x轴的线
        LineData data = new LineData(xValues, sets );

        // set data
        setData(data);
    }
}
