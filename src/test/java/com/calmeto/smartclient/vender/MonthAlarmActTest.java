/*
 * Drives the month alarm statistics screen against the StandIn server rule. One test reaches the
 * screen from the vendor home's alarm tab and checks the totals, the top-five rows and the curves
 * for the month, year and history periods. Another sends hand-built count replies to the screen's
 * handler to check its percentage text, and a third empties the alarms table and records each
 * request's action. Expected counts come from the current clock through inThis, because data.json
 * places its alarms a number of minutes before the server started.
 */
package com.calmeto.smartclient.vender;

import android.app.Activity;
import android.os.Message;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.activitys.PlantInformationActTest;
import com.calmeto.smartclient.fragment.Venderalarmfag;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.temporal.ChronoField;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonthAlarmActTest {
    @Rule
    public final TestRule server = StandIn.rule();

    /** How many of data.json's alarms, given by their minutes before the server started, fall in this month or year (field). */
    private static int inThis(ChronoField field, int... minutesAgo) {
        // Only the chosen field of now and of now minus m is compared. With MONTH_OF_YEAR on the
        // 3rd at 01:00, 4000 minutes (2 days 18 h 40 min) back lands on the last day of the
        // previous month, so it is not counted, while 45 and 120 minutes are.
        LocalDateTime now = LocalDateTime.now();
        int n = 0;
        for (int m : minutesAgo) if (now.minusMinutes(m).get(field) == now.get(field)) n++;
        return n;
    }

    /** The alarm curve's data: its x axis labels and its points. */
    private static LineData curve(MonthAlarmAct screen) {
        return (LineData) ((MLineChart) screen.findViewById(R.id.chartlin)).getData();
    }

    /** The alarms of the curve, which has the given number of points (a day's, a month's or a year's). */
    private static int curveSum(MonthAlarmAct screen, int points) {
        LineData data = curve(screen);
        // The label count is checked first: one point a day up to today for a month, one a month
        // so far for a year, one a year for the history.
        assertEquals(points, data.getXVals().size());
        int sum = 0;
        // Only the first data set is summed, and each value is truncated to int before it is
        // added.
        for (Entry e : data.getDataSets().get(0).getYVals()) sum += (int) e.getVal();
        return sum;
    }

    @Test
    public void countsTopDevicesAndAlarmCurvesByMonthYearAndHistory() throws Exception {
        VendermainAct home = VendermainActTest.open("vendor1").get();
        // The screen is reached as a user reaches it, through the alarm tab's month link; next
        // also checks that MonthAlarmAct is what was started.
        VendermainActTest.tab(home, R.id.radio5, Venderalarmfag.class).findViewById(R.id.month_alarm_tv).performClick();
        MonthAlarmAct screen = VendermainActTest.next(home, MonthAlarmAct.class);
        StandIn.idleUntil(() -> !screen.dialog.isShowing());
        // data.json's alarms: uncleared 45, 120, 200, 4000 and 9000 minutes ago, cleared 1600, 50000 and 600000
        int unclear = inThis(ChronoField.MONTH_OF_YEAR, 45, 120, 200, 4000, 9000), clear = inThis(ChronoField.MONTH_OF_YEAR, 1600, 50000, 600000);
        // The three views hold plain integers: uncleared, cleared and their sum.
        assertEquals("" + unclear, text(screen, R.id.unclearsum));
        assertEquals("" + clear, text(screen, R.id.clearsum));
        assertEquals("" + (unclear + clear), text(screen, R.id.sums));
        // one alarm a device, so the top five go by serial; the pump of Hillside Farm is always among them
        boolean ranked = false;
        int[][] rows = {{R.id.name1, R.id.pn1, R.id.plant1, R.id.times}, {R.id.name2, R.id.pn2, R.id.plant2, R.id.times2},
                {R.id.name3, R.id.pn3, R.id.plant3, R.id.times3}, {R.id.name4, R.id.pn4, R.id.plant4, R.id.times4}, {R.id.name5, R.id.pn5, R.id.plant5, R.id.times5}};
        // Rows are scanned rather than indexed, because equal counts leave the pump's place among
        // the five open. The matching row's plant number, plant name and count are then checked
        // together.
        for (int[] row : rows) {
            if (!text(screen, row[0]).equals("PMP0102000001")) continue;
            ranked = true;
            assertEquals("W0012301000102 Hillside Farm 1", text(screen, row[1]) + " " + text(screen, row[2]) + " " + text(screen, row[3]));
        }
        assertTrue(ranked);
        // warnings (level 0) at first, faults (level 2) from their button
        assertEquals(inThis(ChronoField.MONTH_OF_YEAR, 120, 200, 1600, 4000, 600000), curveSum(screen, LocalDateTime.now().getDayOfMonth()));
        screen.findViewById(R.id.errorbtn).performClick();
        StandIn.idleUntil(() -> !screen.dialog.isShowing());
        assertEquals(inThis(ChronoField.MONTH_OF_YEAR, 45, 9000, 50000), curveSum(screen, LocalDateTime.now().getDayOfMonth()));
        // the period title: this year's faults per month, then every fault per year since the first
        // (data.json's faults: 45, 9000, 50000, 60000, 100000, 150000 and 300000 minutes ago)
        PlantInformationActTest.pick(screen.title, 1);
        StandIn.settle();
        // Index 1 of the period list sets the title to the screen's year label constant.
        assertEquals(screen.DATE_TYPE_YEAR, screen.title.getText().toString());
        LocalDateTime now = LocalDateTime.now();
        assertEquals(inThis(ChronoField.YEAR, 45, 9000, 50000, 60000, 100000, 150000, 300000), curveSum(screen, now.getMonthValue()));
        List<String> months = curve(screen).getXVals();
        // In the year view the labels are two-digit month numbers; in March, for example, they are
        // 01, 02 and 03.
        for (int m = 1; m <= now.getMonthValue(); m++) assertEquals(String.format("%02d", m), months.get(m - 1));
        // the arrow opens the same list as the title
        screen.dateChooseIb.performClick();
        // The arrow's popup is taken as the latest one Robolectric recorded; position 2 in its
        // list is the history period.
        PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(periods.isShowing());
        ((ListView) periods.getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
        StandIn.settle();
        // All seven faults count here. 300000 minutes is about 208 days, so there are two year
        // labels when that date falls in the previous year, as it does in March, and one label
        // otherwise.
        assertEquals(7, curveSum(screen, now.getYear() - now.minusMinutes(300000).getYear() + 1));
        List<String> years = curve(screen).getXVals();
        assertEquals("" + now.minusMinutes(300000).getYear() + " " + now.getYear(), years.get(0) + " " + years.get(years.size() - 1));
    }

    /** The percentages shown for the counts of uncleared and cleared alarms, as "uncleared cleared". */
    private static String percentages(int unclear, int clear) {
        // Each call builds a fresh screen with no session, so only the two hand-made replies below
        // set the percentage views.
        MonthAlarmAct screen = Robolectric.buildActivity(MonthAlarmAct.class).setup().get();
        for (int count : new int[]{unclear, clear}) {
            Message reply = Message.obtain();
            // Both replies carry the same what, the hash of the count URL field, so their order
            // decides which is which: the first is the uncleared count, the second the cleared
            // one.
            reply.what = screen.queryPlantsWarningCounturl.hashCode();
            reply.obj = "{\"err\":0,\"desc\":\"ERR_NONE\",\"dat\":{\"count\":" + count + "}}";
            screen.handler.handleMessage(reply);
        }
        return text(screen, R.id.unclearbi) + " " + text(screen, R.id.clearbi);
    }

    @Test
    public void unclearedShareKeepsTwoDecimalsBelowOnePercentAndIsCutAbove() {
        // not logged in: the screen's own requests are refused and change nothing
        assertEquals("0.33% 99%", percentages(1, 299));
        // 2 of 3 is 66.67% and 1 of 3 is 33.33%, both shown cut to whole numbers; 1 of 300 is
        // 0.333%, which is below one percent and kept as 0.33%.
        assertEquals("66% 33%", percentages(2, 1));
        assertEquals("0.0% 100%", percentages(0, 5));
        // With no alarms at all, both shares divide zero by zero and show NaN.
        assertEquals("NaN% NaN%", percentages(0, 0));
    }

    @Test
    public void aMonthWithoutAlarmsAsksForTheRankOnceAndClosesItsDialog() throws Exception {
        StandIn.rows("alarms").clear();
        StandIn.login(RuntimeEnvironment.getApplication(), "vendor1", "123456");
        NetWorkUtil net = NetWorkUtil.getInstance();
        // NetWorkUtil is a singleton, so its client is swapped for a copy with a recording
        // interceptor and restored in the finally block for later tests.
        OkHttpClient client = ReflectionHelpers.getField(net, "client");
        // A copy-on-write list is used because the interceptor runs on OkHttp's threads while the
        // test thread reads the list.
        List<String> asked = new CopyOnWriteArrayList<>();
        ReflectionHelpers.setField(net, "client", client.newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().queryParameter("action"));
            return chain.proceed(chain.request());
        }).build());
        try {
            MonthAlarmAct screen = Robolectric.buildActivity(MonthAlarmAct.class).setup().get();
            StandIn.idleUntil(() -> !screen.dialog.isShowing());
            StandIn.settle();
            assertEquals("0 0 0", text(screen, R.id.unclearsum) + " " + text(screen, R.id.clearsum) + " " + text(screen, R.id.sums));
            assertEquals(0, curveSum(screen, LocalDateTime.now().getDayOfMonth()));
            // Requests are counted by their action parameter; an empty month must still ask for
            // the rank exactly once.
            assertEquals(1, Collections.frequency(asked, "queryPlantsWarningCountRank"));
        } finally {
            ReflectionHelpers.setField(net, "client", client);
        }
    }
}
