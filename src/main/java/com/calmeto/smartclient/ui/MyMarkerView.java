package com.calmeto.smartclient.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.Locale;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private TextView tvTime;


    /**
     * The layout must contain tvContent and tvTime. tvTime is always hidden.
     */
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setVisibility(View.GONE);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e,Highlight highlight) {
        // set the entry-value as the display text
        try{
            // Candle entries show their high and other entries show their value, both rounded to 0
            // decimals.
            if( e instanceof CandleEntry)
            {
                CandleEntry ce = (CandleEntry) e;
                tvContent.setText(""+ Utils.formatNumber(ce.getHigh(), 0, true));
                tvTime.setText(""+ Utils.formatNumber(ce.getHigh(), 0, true));

                // The value rounded as shown, without thousands separators, is parsed so a zero
                // marker can be hidden; 0.4 rounds to "0" and is hidden.
                if(Float.parseFloat(Utils.formatNumber(ce.getHigh(), 0, false))==0){
                    tvContent.setVisibility(View.INVISIBLE);
                }else{
                    tvContent.setVisibility(View.VISIBLE);

                }

            }else{
                tvContent.setText(""+ Utils.formatNumber(e.getVal(), 0, true));
                if(Float.parseFloat(Utils.formatNumber(e.getVal(), 0, false))==0){
                    tvContent.setVisibility(View.INVISIBLE);
                }else{
                    tvContent.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }


    }

    /**
     * Half the width to the left centers the marker on the point.
     */
    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    /**
     * One full height up places the marker above the point.
     */
    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }


    /**
     * Returns "0.0" for null, blank or non-numeric input. Otherwise it formats one decimal with a
     * dot, so "3.14159" becomes "3.1".
     */
    public static String decimalDeal(String doubleStr) {

        String result = "0.0";

        if (doubleStr == null) {
            return result;
        }
        if (doubleStr.trim().equals("")) {
            return result;
        }
        if (!isNumeric(doubleStr)) {
            return result;
        }


        try {

            float d = Float.parseFloat(doubleStr);

            result = String.format(Locale.US,"%.1f", d);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        if (str.trim() == "") {
            return false;
        }

        // Only unsigned digits with an optional fraction pass, so "-2" and "1e3" are rejected.
        String regex = "^[0-9]+(\\.[0-9]+)?$";

        boolean flag = str.matches(regex);
        return flag;
    }
}
