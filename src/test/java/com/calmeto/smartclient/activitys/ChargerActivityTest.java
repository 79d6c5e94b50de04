/*
 * Robolectric tests of the charging-pile screen ChargerActivity, built from the intent that a tap
 * on row 4 of collector W0012301000102 produces for owner1. The tests check the chart and its data
 * types, the running-data list and its record seekbar, renaming, the delete that makes a later
 * rename fail, and the chart day arrows. The click and rename helpers settle after each click so
 * replies have landed before any assertion.
 */
package com.calmeto.smartclient.activitys;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.ui.MLineChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.menu;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.tapDevice;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChargerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in open() before each test.
     */
    private ChargerActivity screen;

    @Rule
    public final TestRule server = StandIn.rule();

    /** The charging pile, opened from its collector's device list. */
    @Before
    public void open() throws Exception {
        StandIn.login(context, "owner1", "123456");
        // tapDevice opens the collector screen, taps row 4 and returns the intent it started,
        // which this screen is built from.
        screen = Robolectric.buildActivity(ChargerActivity.class, tapDevice("W0012301000102", 5, 4)).setup().get();
    }

    private void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        // Settling after each click lets the reply that the click started arrive before the test
        // reads the views.
        StandIn.settle();
    }

    /**
     * Types into name_edt and confirms with sure_tv.
     */
    private void rename(String alias) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.name_edt)).setText(alias);
        click(R.id.sure_tv);
    }

    @Test
    public void showsThePilesCurveAndRunningDataAndRenamesIt() throws Exception {
        MLineChart chart = screen.findViewById(R.id.chartlin);
        // Both the default data type label and a non-empty chart must be in place before the
        // assertions.
        StandIn.idleUntil(() -> text(screen, R.id.tv_data_param).equals("Output power") && chart.getData().getXVals().size() > 0);
        assertEquals("Charging pile", text(screen, R.id.nibainqinametv));
        assertEquals("W0012301000102", text(screen, R.id.pn));
        assertEquals(" (kW)", chart.getData().getDataSets().get(0).getLabel());
        StandIn.settle();
        // Entry 1 is Energy today, which changes the unit to kWh.
        pick(screen.findViewById(R.id.tv_data_param), 1);
        StandIn.idleUntil(() -> chart.getData().getDataSets().get(0).getLabel().equals(" (kWh)"));
        assertEquals("Energy today", text(screen, R.id.tv_data_param));

        click(R.id.lianjieshbei);
        ListView rows = screen.findViewById(R.id.lv);
        StandIn.idleUntil(() -> rows.getAdapter().getCount() == 2);
        // datatimetv shows the record position over the record count, for example 1/288.
        assertTrue(text(screen, R.id.datatimetv).matches("1/\\d+"));
        Databean power = (Databean) rows.getAdapter().getItem(0);
        assertEquals("Output power(kW)", power.getTitle());
        assertTrue(power.getMessage().matches("\\d+\\.\\d\\d"));

        rename("Pile A");
        StandIn.idleUntil(() -> text(screen, R.id.nibainqinametv).equals("Pile A"));
    }

    @Test
    public void aRenameAfterTheDeleteFindsNoDevice() throws Exception {
        menu(screen, R.id.delet_lay);
        // This screen's confirm button is surebtn, not the okbtn the collector screen uses.
        assertEquals("Succeeded", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick()));
        // Once the device is deleted, a rename gets the No devices toast and the shown name stays
        // unchanged.
        assertEquals("No devices", toastAfter(() -> rename("Pile B")));
        assertEquals("Charging pile", text(screen, R.id.nibainqinametv));
    }

    @Test
    public void aDragBackToTheFirstRecordLoadsIt() throws Exception {
        click(R.id.lianjieshbei);
        click(R.id.leftview);
        ListView rows = screen.findViewById(R.id.lv);
        String first = ((Databean) rows.getAdapter().getItem(1)).getMessage();
        SeekBar bar = screen.findViewById(R.id.seekbar_def);
        // setProgress does not call the seekbar listener's onStopTrackingTouch, so the test calls
        // it directly to load record 144.
        bar.setProgress(144);
        screen.onStopTrackingTouch(bar);
        StandIn.settle();
        assertNotEquals(first, ((Databean) rows.getAdapter().getItem(1)).getMessage());
        // Dragging back to 0 must reload record 1 of 288 with the same value it first showed.
        bar.setProgress(0);
        screen.onStopTrackingTouch(bar);
        StandIn.settle();
        assertEquals("1/288", text(screen, R.id.datatimetv));
        assertEquals(first, ((Databean) rows.getAdapter().getItem(1)).getMessage());
    }

    @Test
    public void theChartDayArrowsOfAPileWithoutChartFieldsLeaveTheScreenOpen() throws Exception {
        // Device code 256 gives a pile with no chart fields; the left chart arrow must then leave
        // the date at today.
        ChargerActivity bare = Robolectric.buildActivity(ChargerActivity.class, tapDevice("W0012301000102", 5, 4).putExtra("devicecode", "256")).setup().get();
        StandIn.settle();
        bare.findViewById(R.id.left_chart).performClick();
        assertEquals(LocalDate.now().toString(), text(bare, R.id.timetv));
    }
}
