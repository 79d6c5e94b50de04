/*
 * Draws several lines on one chart, one per Morelinebean. Each bean holds key/value pairs: the key
 * is an x label and the value is the point's height. initview styles the axes, attaches a
 * MyMarkerView popup, hides the legend and the right axis, then builds the data; setDrawFilled can
 * be called afterwards to fill under every line. Each line's colour follows its bean's status, and
 * all lines share one label built from title and unit.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Morelinebean;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class Morlineview extends LineChart {
    public Morlineview(Context context) {
        super(context);
    }

    public Morlineview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Holds colour resource ids, not colour values. Each is resolved through
     * getResources().getColor when a line is built, and the array is indexed by status.
     */
    private int[] colors = new int[]{
            R.color.line1color,
            R.color.line2color,
            R.color.line3color
    };
    public void initview(List<Morelinebean> morelinebeans,String title,String unit) {
        setDrawGridBackground(false);
        setDescription("");
        setNoDataTextDescription("");
        setTouchEnabled(true);//设置是否可以触摸
        setDragEnabled(true);//设置是否可以拖动
        setScaleEnabled(true);//设置是否可以缩放
        setPinchZoom(false);
        // Zoom works only along the x axis: double-tap zoom and vertical scaling are off, so the
        // user can stretch the x range but not the value range.
        setDoubleTapToZoomEnabled(false);
        setScaleXEnabled(true);
        setScaleYEnabled(false);
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴的位置
        xAxis.setDrawGridLines(false);//设置绘制网络线
        xAxis.setAxisLineColor(getResources().getColor(R.color.activitytextcolor));
        xAxis.setGridColor(getResources().getColor(R.color.activitytextcolor));
        xAxis.setTextColor(getResources().getColor(R.color.activitytextcolor));
        YAxis leftAxis = getAxisLeft();
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.activitytextcolor));
        leftAxis.setGridColor(getResources().getColor(R.color.activitytextcolor));
        leftAxis.setTextColor(getResources().getColor(R.color.activitytextcolor));
// create a custom MarkerView (extend MarkerView) and specify the layout
// to use for it
        MarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);

// set the marker to the chart
        setMarkerView(mv);
        // 右侧的Y轴是否可用
        getAxisRight().setEnabled(false);
        // With the legend off, the shared title-and-unit label on the sets does not appear on the
        // chart.
        getLegend().setEnabled(false);
        setData(morelinebeans,title,unit);

    }

    /**
     * Same precondition as in initview: call only after initview, because it reads the data sets
     * initview installed.
     */
    public void setDrawFilled(boolean filled) {
        LineData data = (LineData) getData();
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) (ArrayList) data.getDataSets();
        for (LineDataSet lineDataSet : sets) {
            lineDataSet.setDrawFilled(filled);
        }
    }

    private void setData(List<Morelinebean> morelinebeans,String title,String unit) {
        // A single label list is shared by all lines.
        List<String> xValues=new ArrayList<>();
        ArrayList<LineDataSet> sets = new ArrayList<>();
        //1.循环多次是为了多折线
        for (int i=0;i<morelinebeans.size();i++){
            // The list is cleared at the start of every bean, so the x-axis labels come from the
            // last bean only. With beans of 5 and 7 points, the axis gets the 7 keys of the last
            // bean.
            xValues.clear();
            List<Entry> vals = new ArrayList<Entry>();

            for (int a=0;a<morelinebeans.get(i).getKv().size();a++){
                // Point a of this line takes the a-th pair's value, converted with Float.valueOf,
                // at x index a. Lines therefore line up by position, not by key.
                vals.add(new Entry(Float.valueOf(morelinebeans.get(i).getKv().get(a).getVal()), a));
                xValues.add(morelinebeans.get(i).getKv().get(a).getKey());

            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(vals, String.format("%s (%s)", title,unit));  //设置线条的名字

            set1.setValueTextColor(Color.TRANSPARENT); //设置折线上折线点的单位不显示
            set1.setLineWidth(1f);//设置线的粗度
            set1.setValueTextSize(9f); //折线上值的大小
            set1.setFillAlpha(255);   //设置折线与下面X轴之间材料的透明度
            set1.setDrawCubic(false);
            set1.setDrawCircles(false);  //设置是否画点
            set1.setDrawValues(false);  //是否画值
            set1.setCircleColor(Color.WHITE);//设置点的颜色
            set1.setHighLightColor(Color.WHITE);//设置十字线的颜色
            set1.setLineWidth(1f);//设置线的粗度
            set1.setCircleSize(1.2f);//设置点的大小
            // status picks a colour by remainder, so status 4 gives 4 % 3 = 1, the second colour.
            // The branches below set the same colours again for status 0, 1 and 2.
            set1.setColor(getResources().getColor(colors[morelinebeans.get(i).getStatus()%colors.length]));
            if(morelinebeans.get(i).getStatus()==0){
                set1.setColor(getResources().getColor(R.color.line1color)); //折线的颜色
                Log.e("aaa","0000000");
            }else if (morelinebeans.get(i).getStatus()==1){
                set1.setColor(getResources().getColor(R.color.line2color));  //折线的颜色
                Log.e("aaa","1111111");
            }else if (morelinebeans.get(i).getStatus()==2){
                set1.setColor(getResources().getColor(R.color.line3color)); //折线的颜色
                Log.e("aaa","222222222");
            }
            // This later call overrides the setDrawValues(false) above, so values are drawn, but
            // in the transparent text colour set earlier.
            set1.setDrawValues(true);//设置是否绘制坐标点的值
            sets.add(set1); // add the datasets
        }
        // create a data object with the datasets  设置x轴的线
        LineData data = new LineData(xValues,sets);
        // Hands the LineData to the library's setData(LineData) overload, not back into this
        // private method.
        setData(data);
    }
}
