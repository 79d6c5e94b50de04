/*
 * Binds each NibainqiBean to a device row showing name, serial and pn fields, address, three
 * readings and a status dot. When rated power is known, the row also shows a ring chart of current
 * power against rated power. The device code picks a row variant: environment monitors relabel the
 * captions and show an extra parameter, supply meters show one reading only, chargers get their
 * own icon, and other devices keep the default captions. getView first sets recycled fields back
 * to their defaults, then applies the variant, then builds chart data with getPieData and styles
 * the chart with initPieChart1.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.calmeto.smartclient.utils.Utils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

public class NibianqiAdapter extends BaseAdapter{
	private Context context;
	private List<NibainqiBean> data;
	private int deviceType = 0;

	public NibianqiAdapter(List<NibainqiBean> data,Context context){
		this.context=context;
		this.data=data;
	}
	public NibianqiAdapter(List<NibainqiBean> data,Context context, int type){
		this.context=context;
		this.data=data;
		this.deviceType = type;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Inflates the row and caches its subviews only when no recycled view is given; otherwise it
	 * takes the holder from the view's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Viewholder holder;
		
		if (convertView==null) {
			holder=new Viewholder();
			convertView=LayoutInflater.from(context).inflate(R.layout.nibainqilv_item,null);
			holder.nametv=(TextView) convertView.findViewById(R.id.nametv);
			holder.piechart=(PieChart) convertView.findViewById(R.id.pieChart1);
			holder.sntv=(TextView) convertView.findViewById(R.id.sntv);
			holder.pntv=(TextView) convertView.findViewById(R.id.pntv);
			holder.simplepowertv=(TextView) convertView.findViewById(R.id.simplepowertv);
			holder.todayfdtv=(TextView) convertView.findViewById(R.id.dayfdltv);
			holder.totalfdltv=(TextView) convertView.findViewById(R.id.totalfdltv);
			holder.status=(ImageView) convertView.findViewById(R.id.status);
			holder.addartv=(TextView) convertView.findViewById(R.id.addar);

			holder.tv=(TextView) convertView.findViewById(R.id.tv);
			holder.tv1=(TextView) convertView.findViewById(R.id.tv1);
			holder.tv2=(TextView) convertView.findViewById(R.id.tv2);
			holder.tv3=(TextView) convertView.findViewById(R.id.tv3);
			holder.dataParam=(TextView) convertView.findViewById(R.id.data_param);

			holder.devType= (ImageView)convertView.findViewById(R.id.dev_type_iv);

			convertView.setTag(holder);
		}else{
			holder=(Viewholder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.adapter_selector_default);

		// A null or empty name falls back to the serial number.
		if (data.get(position).getName()==null||data.get(position).getName().equals("")) {
			holder.nametv.setText(data.get(position).getSn());
		}else {
			holder.nametv.setText(data.get(position).getName());
		}
		NibainqiBean nibainqiBean=data.get(position);

		if (nibainqiBean!=null) {
			holder.pntv.setText(nibainqiBean.getPn());
			holder.sntv.setText(nibainqiBean.getSn());
			holder.simplepowertv.setText(Utils.unitConversionToStr(nibainqiBean.getSimperpower(),0));
			holder.todayfdtv.setText(Utils.unitConversionToStrDay(nibainqiBean.getDayfdl(),1));
			holder.totalfdltv.setText(Utils.unitConversionToStr(nibainqiBean.getTotalfdl(),1));
			holder.addartv.setText(nibainqiBean.getDeviceaddar()+"");
			// A recycled row keeps the captions, fields and icon of its previous device, so they
			// are set back to the layout's before the branches below change them.
			holder.tv.setText(context.getResources().getString(R.string.output_power));
			holder.tv1.setText(context.getResources().getString(R.string.dayfdl));
			holder.tv2.setText(context.getResources().getString(R.string.leijifdl));
			holder.tv1.setVisibility(View.VISIBLE);
			holder.tv2.setVisibility(View.VISIBLE);
			holder.todayfdtv.setVisibility(View.VISIBLE);
			holder.totalfdltv.setVisibility(View.VISIBLE);
			holder.devType.setImageResource(R.drawable.nibainqi);
			// Environment monitor readings are shown as raw strings, without the unit conversion
			// applied to the default fields above.
			if (Utils.isEnvMonitor(nibainqiBean.getDecvicecode())) {
				holder.tv.setText(context.getResources().getString(R.string.fengsu));
				holder.tv1.setText(context.getResources().getString(R.string.rizhao));
				holder.tv2.setText(context.getResources().getString(R.string.huanjingwendu));
				holder.tv3.setText(context.getResources().getString(R.string.beibanwendu));
				holder.tv3.setVisibility(View.VISIBLE);
				holder.dataParam.setVisibility(View.VISIBLE);
				holder.dataParam.setText(nibainqiBean.getDataParam());

				holder.simplepowertv.setText(nibainqiBean.getSimperpower());
				holder.todayfdtv.setText(nibainqiBean.getDayfdl());
				holder.totalfdltv.setText(nibainqiBean.getTotalfdl());


				holder.devType.setImageResource(R.drawable.huanjing_imv);
			}else if (Utils.isSupplyMeter(nibainqiBean.getDecvicecode())){
				holder.tv1.setVisibility(View.GONE);
				holder.tv2.setVisibility(View.GONE);
				holder.tv3.setVisibility(View.GONE);
				holder.dataParam.setVisibility(View.GONE);
				holder.tv.setText(context.getResources().getString(R.string.a_v)+":");
				holder.todayfdtv.setVisibility(View.GONE);
				holder.totalfdltv.setVisibility(View.GONE);
				holder.simplepowertv.setText(Utils.unitConversionToStr(nibainqiBean.getSimperpower(),0));

				holder.devType.setImageResource(R.drawable.dianbiao_imv);

			}else{
				holder.tv3.setVisibility(View.GONE);
				holder.dataParam.setVisibility(View.GONE);
			}

			// This check runs after the chain, so for a code that also matched an earlier branch,
			// the charger icon replaces the one set there.
			if (Utils.isCharger(nibainqiBean.getDecvicecode())){
				holder.devType.setImageResource(R.drawable.dev_charger);

			}


			// Status codes 0 to 4 each pick a dot. Any other value leaves the background from the
			// row's previous binding.
			if (nibainqiBean.getStatus()==0) {
				holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.greenyuandian));
			}else if (nibainqiBean.getStatus()==1) {
				holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.huiseyuandian));
			}else if (nibainqiBean.getStatus()==2) {
				holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.redyuandian));
			}else if (nibainqiBean.getStatus()==3) {
				holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.point_blue));
			}else if (nibainqiBean.getStatus()==4) {
				holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yellowyuandian));
			}
			// A null or empty rated power hides the chart.
			if (nibainqiBean.getEdpower()==null) {
				holder.piechart.setVisibility(View.GONE);
			}else {
				if (nibainqiBean.getEdpower().equals("")) {
					holder.piechart.setVisibility(View.GONE);
				}else {
					// Slices are rated power minus current power, and current power, both
					// truncated to int, so rated "10" and current "2.5" give {7, 2}. The centre
					// text keeps the ratio's digits up to and including the decimal point, so 25.0
					// becomes "25." before "%" is added. A value that fails to parse is caught,
					// and the chart's visibility is left as it was.
					try {
						float edpower=Float.parseFloat(nibainqiBean.getEdpower());
						float simpowfr=Float.parseFloat(nibainqiBean.getSimperpower());
						int a1=(int)(edpower-simpowfr);
						int a3=(int)simpowfr;
						int[] da={a1, a3};
						String str1="" + ((simpowfr / edpower) * 100);
						str1=str1.substring(0, str1.indexOf(".")+1);
						PieData mPieData=getPieData(da);
						initPieChart1(holder.piechart, mPieData, str1+"%");
						holder.piechart.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}

		}
		return convertView;
	}
	
	
	/**
	 * Holds the row's subviews, found once at inflation and reused through the view's tag.
	 */
	class Viewholder {
		PieChart piechart;
		TextView nametv,sntv,pntv,simplepowertv,todayfdtv,tv1,tv,tv2,addartv,tv3,totalfdltv;
		ImageView status;
		ImageView devType;
		private TextView dataParam;
	}
	
	/**
	 * Styles the chart as a ring: the hole is at 70 percent of the radius with a translucent band
	 * out to 74. There are no slice labels, description or legend. The chart starts rotated to 90
	 * degrees, shows the given text in the centre and animates for one second on both axes.
	 */
	private void initPieChart1(PieChart piechart, PieData data, String str) {
		piechart.setHoleColorTransparent(true);
		piechart.setHoleRadius(70f);
		piechart.setTransparentCircleRadius(74f);// 半透明圈
		piechart.setDrawSliceText(false);
		piechart.setDescription("");
		piechart.setDrawCenterText(true);
		piechart.setDrawHoleEnabled(true);
		piechart.setRotationAngle(90);// 初始旋转角度
		piechart.setRotationEnabled(true);// 可以手动旋转
		piechart.setUsePercentValues(false);// 不显示成百分比
		piechart.setCenterText(str);// 饼状图中间的文字
		piechart.setCenterTextColor(context.getResources().getColor(R.color.text_color));
		piechart.setData(data);
		piechart.getLegend().setEnabled(false);// 去掉(item标签)
		piechart.animateXY(1000, 1000);// 设置动画
	}
	
	/**
	 * Builds one slice per value, each with an empty x label. The first slice gets text_color and
	 * the second green, so the array must hold the remainder before the current value. The
	 * selection shift is 5 dp in pixels, for example 5 × 480 / 160 = 15 px on a 480 dpi screen.
	 * Value labels are drawn transparent so no numbers show on the slices.
	 */
	private PieData getPieData(int[] dataPoints) {

		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < dataPoints.length; i++) {
			xValues.add("");
		}

		// y轴的集合
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		for (int i = 0; i < dataPoints.length; i++) {
			yValues.add(new Entry( dataPoints[i],i));
		}

		// y轴的数据集合
		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0); // 设置个饼状图之间的距离

		// 饼图颜色
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(context.getResources().getColor(R.color.text_color));
		colors.add(context.getResources().getColor(R.color.green));
		
		pieDataSet.setColors(colors);
		// 最终数据
		float px = 5 * (context.getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px); // 选中态多出的长度
		PieData pieData = new PieData(xValues, pieDataSet);
		pieData.setValueTextSize(12f);
		pieData.setValueTextColor(Color.TRANSPARENT);// 去除饼状图上的百分比显示
		return pieData;
	}

}
