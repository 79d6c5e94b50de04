/*
 * Covers the multi-line chart and its marker. initview turns each Morelinebean into one
 * LineDataSet: its kv values give the y values and its status picks the colour. The x labels and
 * the "title (unit)" label come from the last bean. The marker rounds whole values with thousands
 * grouping and hides its text for zero. Its helpers test for numbers and cut decimals.
 */
package com.calmeto.smartclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.bean.Morelinebean;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MorlineviewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Arguments come in key, value pairs. An odd count would throw at keyValues[i + 1].
     */
    private static Morelinebean line(int status, String... keyValues) {
        List<Kv> kvs = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            Kv kv = new Kv();
            kv.setKey(keyValues[i]);
            kv.setVal(keyValues[i + 1]);
            kvs.add(kv);
        }
        Morelinebean bean = new Morelinebean();
        bean.setKv(kvs);
        bean.setStatus(status);
        return bean;
    }

    @Test
    public void drawsOneLinePerBeanColouredByStatusWithTheLastBeansLabels() {
        Morlineview chart = new Morlineview(context);
        // The first bean has status 0 and one point, the second has status 4 and two, so the last
        // bean has the longer key list.
        chart.initview(Arrays.asList(line(0, "01", "3"), line(4, "01", "1", "02", "2.5")), "Logins", "times");

        List<LineDataSet> sets = chart.getData().getDataSets();
        // Status 0 gives line1color, and status 4 gives line2color.
        assertEquals(context.getColor(R.color.line1color), sets.get(0).getColor(0));
        assertEquals(context.getColor(R.color.line2color), sets.get(1).getColor(0));
        // The text "2.5" at the second key is parsed to the float 2.5.
        assertEquals(2.5f, sets.get(1).getYVals().get(1).getVal(), 0f);
        assertEquals("Logins (times)", sets.get(1).getLabel());
        // Point value text is transparent, so numbers are not drawn on the lines.
        assertEquals(Color.TRANSPARENT, sets.get(1).getValueTextColor());
        // Both keys of the last bean are used, even though the first bean has only "01".
        assertEquals(Arrays.asList("01", "02"), chart.getData().getXVals());
    }

    @Test
    public void markerRoundsTheValueAndHidesZero() {
        MyMarkerView marker = new MyMarkerView(context, R.layout.custom_marker_view);
        TextView content = marker.findViewById(R.id.tvContent);

        // 12.6 is rounded to the whole number 13.
        marker.refreshContent(new Entry(12.6f, 0), null);
        assertEquals("13", content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());
        // With this candle entry the content is hidden and tvTime is removed from layout.
        marker.refreshContent(new CandleEntry(0, 0.4f), null);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(View.GONE, marker.findViewById(R.id.tvTime).getVisibility());
        // "-2" is rejected, so a leading minus is not accepted as numeric.
        assertFalse(MyMarkerView.isNumeric("-2"));
        // One decimal is kept, so 3.14159 gives 3.1, and blank input gives "0.0".
        assertEquals("3.1", MyMarkerView.decimalDeal("3.14159"));
        assertEquals("0.0", MyMarkerView.decimalDeal(" "));
    }

    @Test
    public void markerShowsAThousandOrMoreAfterAZero() {
        MyMarkerView marker = new MyMarkerView(context, R.layout.custom_marker_view);
        TextView content = marker.findViewById(R.id.tvContent);
        // A zero first hides the text, so the next value must make it visible again, shown as
        // 1,234 with grouping.
        marker.refreshContent(new Entry(0, 0), null);
        assertEquals(View.INVISIBLE, content.getVisibility());
        marker.refreshContent(new Entry(1234f, 1), null);
        assertEquals("1,234", content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
