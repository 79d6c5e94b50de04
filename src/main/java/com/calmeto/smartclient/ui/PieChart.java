/*
 * Extends the library pie chart with two ways to fill it from an int array, one slice per element.
 * initview draws either a ring or, when cline is false, a full pie with percentage values.
 * initview1 draws a wider ring whose slices are labelled with their numbers. Both hide the legend
 * and the value text, and animate in over 1000 ms on each axis.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.calmeto.smartclient.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

public class PieChart extends com.github.mikephil.charting.charts.PieChart {

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context) {
		super(context);
	}

	/**
	 * When cline is true, the hole is 60 percent of the radius. When it is false, the hole radius
	 * is 0, which fills the pie even though the hole stays enabled below.
	 */
	public void initview(int[] data,boolean cline) {
		setHoleColorTransparent(true);//是否开启透明空心区域
		if(cline){
			setHoleRadius(60f);// 半径
			setDrawCenterText(false);// 饼状图中间是否添加文字
		}else{
			setHoleRadius(0f);// 半径
			setDrawCenterText(false);// 饼状图中间是否添加文字
			setUsePercentValues(true);
		}
		setTransparentCircleRadius(100f);// 半透明圈
		setDescription("");
		setDrawHoleEnabled(true);// 是否选择中间的空心区域，(false则为实心饼状图)
		setRotationAngle(90);// 初始旋转角度
		setRotationEnabled(false);// 是否可以手动旋转
		setData(getPieData(data));
		getLegend().setEnabled(false);
		animateXY(1000, 1000);// 设置动画,左右、上下动画
	}

	public void initview1(int[] data) {
		setHoleColorTransparent(true);
		setHoleRadius(80f);// 半径
		setDrawCenterText(false);// 饼状图中间是否添加文字
		setTransparentCircleRadius(100f);// 半透明圈
		setDescription("");
		setDrawHoleEnabled(true);// 是否选择中间的空心区域，(false则为实心饼状图)
		setRotationAngle(90);// 初始旋转角度
		setRotationEnabled(false);// 是否可以手动旋转
		setData(getPieDatas(data));
		// Unlike initview, initview1 redraws right after setting the data.
		invalidate();
		getLegend().setEnabled(false);
		animateXY(1000, 1000);
	}

	// 设置数据
	private PieData getPieData(int[] data) {
		// 设置x轴的数据
		ArrayList<String> xValues = new ArrayList<String>();
		// Every label is blank, one per slice, so slices show no names.
		for (int i = 0; i<data.length;i++){
			xValues.add("");
		}
		// y轴的数据
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < data.length; i++) {
			// Each int becomes the slice value at index i, converted to float.
			yValues.add(new Entry(data[i], i));
		}
		// y轴数据集
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		// 扇区之间的间距
		pieDataSet.setSliceSpace(0f);
		// 颜色
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// The first two colours are always added. The branches below add more, so that 3, 4 and 5
		// slices get as many colours as slices: 2+1, 2+2 and 2+3. Any other length keeps just
		// these two colours.
		colors.add(getResources().getColor(R.color.zc_color));
		colors.add(getResources().getColor(R.color.gz_color));
		if(data.length==3){
			colors.add(getResources().getColor(R.color.lx_color));
		}else if(data.length==4){
			colors.add(getResources().getColor(R.color.jg_color));
			colors.add(getResources().getColor(R.color.lx_color));
		}else if(data.length==5){
			colors.add(getResources().getColor(R.color.jg_color));
			colors.add(getResources().getColor(R.color.status_standby));
			colors.add(getResources().getColor(R.color.lx_color));
		}


		// 设置选中某块时的大小改变动画 弹出来还是弹里去
		pieDataSet.setSelectionShift((getResources().getDisplayMetrics().densityDpi / 160f) * 5f);

		// 把颜色集合添加到PieDataSet中
		pieDataSet.setColors(colors);
		// 最终数据
		PieData pieData = new PieData(xValues, pieDataSet);
		// Slice values are drawn in a transparent colour, so none of them show. The selection
		// shift set above scales 5 by screen density: at 480 dpi it is 480/160*5 = 15.
		pieData.setValueTextColor(Color.TRANSPARENT);
		return pieData;
	}

	// 设置数据
	private PieData getPieDatas(int[] data) {
		// 设置x轴的数据
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i<data.length;i++){
			// Each slice label is the number itself, so 12 gives "12".
			xValues.add(data[i]+"");
		}
		// y轴的数据
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < data.length; i++) {
			yValues.add(new Entry(data[i], i));
		}
		// y轴数据集
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		// 扇区之间的间距
		pieDataSet.setSliceSpace(0f);
		// 颜色
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Uses three fixed colours, whatever the array length.
		colors.add(getResources().getColor(R.color.zc_color));
		colors.add(getResources().getColor(R.color.gz_color));
		colors.add(getResources().getColor(R.color.lx_color));
		// 设置选中某块时的大小改变动画 弹出来还是弹里去
		pieDataSet.setSelectionShift((getResources().getDisplayMetrics().densityDpi / 160f) * 5f);

		// 把颜色集合添加到PieDataSet中
		pieDataSet.setColors(colors);
		// 最终数据
		PieData pieData = new PieData(xValues, pieDataSet);
		// As in getPieData, the value text is transparent; the numbers are carried by the labels
		// built above.
		pieData.setValueTextColor(Color.TRANSPARENT);
		return pieData;
	}
}
