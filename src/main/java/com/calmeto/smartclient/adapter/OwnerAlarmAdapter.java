/*
 * Binds each DeviceWarningBean to an alarm row showing its serial, start time, pn, description and
 * code. The row also shows a device type label chosen from the device code, a cleared or uncleared
 * status in a matching text colour, and an icon picked by alarm level. The plant the device
 * belongs to is shown only when isHaveBelongTo is -1.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

public class OwnerAlarmAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceWarningBean> data;
	private int isHaveBelongTo = -1;//-1：显示所属电站
	public OwnerAlarmAdapter(List<DeviceWarningBean> data,Context context){
		this.context=context;
		this.data=data;
	}
	/**
	 * Any value other than -1 hides the plant row; the two-argument constructor keeps -1, so its
	 * rows show the plant.
	 */
	public OwnerAlarmAdapter(List<DeviceWarningBean> data,Context context, int isHaveBelongTo){
		this.context=context;
		this.data=data;
		this.isHaveBelongTo = isHaveBelongTo;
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

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
        ViewHloder hloder;
        
        // Subviews are found once at inflation and cached in the holder tag for recycled rows.
        if (convertView==null) {
        	hloder=new ViewHloder();
        	convertView=LayoutInflater.from(context).inflate(R.layout.alarm_item, null);
        	hloder.name=(TextView) convertView.findViewById(R.id.name);
        	hloder.time=(TextView) convertView.findViewById(R.id.starttime_tv);
        	hloder.pn=(TextView) convertView.findViewById(R.id.pn_tv);
        	hloder.device=(TextView) convertView.findViewById(R.id.devcice_typletv);
        	hloder.info=(TextView) convertView.findViewById(R.id.info_tv);
        	hloder.code=(TextView) convertView.findViewById(R.id.code);
        	hloder.status=(TextView) convertView.findViewById(R.id.status);
        	hloder.typle=(ImageView) convertView.findViewById(R.id.typle);
        	hloder.belongTo=(TextView) convertView.findViewById(R.id.belong_plant_tv);
        	hloder.lay5=(LinearLayout) convertView.findViewById(R.id.lay5);
        	convertView.setTag(hloder);
		}else {
			hloder=(ViewHloder) convertView.getTag();
		}
        // The background is set on every bind, not only on inflation.
        convertView.setBackgroundResource(R.drawable.adapter_selector_default);


        DeviceWarningBean bean=data.get(position);
        hloder.name.setText(bean.sn);
        hloder.time.setText(bean.gts);
        hloder.pn.setText(bean.pn);
        hloder.info.setText(bean.desc);
        hloder.code.setText(bean.code);
        // The plant text is set only when its row is shown; a hidden row leaves that text
        // untouched.
        if(isHaveBelongTo == -1){
        	hloder.lay5.setVisibility(View.VISIBLE);
		    hloder.belongTo.setText(bean.plant);
        }else{
        	hloder.lay5.setVisibility(View.GONE);
        }

        // The first matching check wins. If no check matches, the device text stays empty.
        hloder.device.setText("");
        if (Utils.isshuibeng(bean.devcode)){
        	hloder.device.setText(context.getResources().getString(R.string.device_Water_pump));
        }else if (Utils.isCombinerBox(bean.devcode)){
			hloder.device.setText(context.getResources().getString(R.string.huiliuxiang));
		}else if (Utils.isEnvMonitor(bean.devcode)){
			hloder.device.setText(context.getResources().getString(R.string.jianceyi));
		}else if (Utils.isfanggudao(bean.devcode)){
			hloder.device.setText(context.getResources().getString(R.string.fanggudao));
		}else if (Utils.isSupplyMeter(bean.devcode)){
			hloder.device.setText(context.getResources().getString(R.string.dianbiao));
		}else if (Utils.isEnergyStorage(bean.devcode)){
			hloder.device.setText(context.getString(R.string.device_type_energy_storage));
		}else if (Utils.isSmallInverter(bean.devcode)){
			hloder.device.setText(context.getString(R.string.component_small_interver));
		}


		// handle false means uncleared and true means cleared. Both the text and the colour are
		// set each time, so a recycled row does not keep the previous colour.
		if (!bean.handle) {
        	hloder.status.setText(context.getResources().getString(R.string.unclear));
        	hloder.status.setTextColor(context.getResources().getColor(R.color.unclear));
		}else {
			hloder.status.setText(context.getResources().getString(R.string.cleared));
			hloder.status.setTextColor(context.getResources().getColor(R.color.cleared));
		}

        // Level 0 gets the jinggao icon, and every other level gets the guzhang icon.
        if (bean.level == 0) {
			hloder.typle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jinggao));
		}else {
			hloder.typle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guzhang));
		}

		return convertView;
	}
	
	/**
	 * Caches the row's subviews; lay5 wraps the plant row so it is shown or hidden as a whole.
	 */
	class   ViewHloder{
		TextView name,time,pn,device,info,code,status,belongTo;
		ImageView typle;
		LinearLayout lay5;

	}
}
