/*
 * Checks which colour each pie slice gets for a given array of counts. initview picks a colour
 * sequence from the number of slices and its boolean flag. initview1 labels each slice with its
 * count as text and uses its own colour cycle.
 */
package com.calmeto.smartclient.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calmeto.smartclient.R;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PieChartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads colours from the first data set only, since each chart here has one.
     */
    private int[] sliceColors(PieChart chart, int slices) {
        PieDataSet set = chart.getData().getDataSets().get(0);
        int[] colors = new int[slices];
        for (int i = 0; i < slices; i++) {
            colors[i] = set.getColor(i);
        }
        return colors;
    }

    private int[] colors(int... ids) {
        int[] colors = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            colors[i] = context.getColor(ids[i]);
        }
        return colors;
    }

    @Test
    public void statusSlicesGetTheirColoursByCount() {
        PieChart chart = new PieChart(context);
        int zc = R.color.zc_color, gz = R.color.gz_color, jg = R.color.jg_color, lx = R.color.lx_color;

        // Three counts give zc, gz, lx. Four put jg before lx.
        chart.initview(new int[]{5, 1, 2}, true);
        assertEquals(Arrays.toString(colors(zc, gz, lx)), Arrays.toString(sliceColors(chart, 3)));
        chart.initview(new int[]{5, 1, 2, 3}, true);
        assertEquals(Arrays.toString(colors(zc, gz, jg, lx)), Arrays.toString(sliceColors(chart, 4)));
        // Five counts with false add status_standby in fourth place, ahead of lx.
        chart.initview(new int[]{5, 1, 2, 3, 4}, false);
        assertEquals(Arrays.toString(colors(zc, gz, jg, R.color.status_standby, lx)), Arrays.toString(sliceColors(chart, 5)));
        // With six counts, zc and gz simply alternate.
        chart.initview(new int[]{1, 1, 1, 1, 1, 1}, false);
        assertEquals(Arrays.toString(colors(zc, gz, zc, gz, zc, gz)), Arrays.toString(sliceColors(chart, 6)));
    }

    @Test
    public void countRingLabelsEachSliceWithItsNumber() {
        PieChart chart = new PieChart(context);
        // Counts 7, 2, 1, 4 become the x labels, and the colours run zc, gz, lx, then zc again.
        chart.initview1(new int[]{7, 2, 1, 4});

        assertEquals(Arrays.asList("7", "2", "1", "4"), chart.getData().getXVals());
        assertEquals(Arrays.toString(colors(R.color.zc_color, R.color.gz_color, R.color.lx_color, R.color.zc_color)),
                Arrays.toString(sliceColors(chart, 4)));
    }
}
