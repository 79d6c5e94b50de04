/*
 * Tests the weather-station device screen, opened from the intent its collector's device list
 * fires. Setup logs in and waits until the screen's temperature, day curve and first running-data
 * page have loaded. The tests cover the reading fields and curve, stepping the curve by day, and
 * paging the running data one record at a time by arrows and by seek bar. They also cover the
 * device menu (rename, debug, control and delete) and a station whose chart fields are absent.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.bean.NibainqiBean;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JianceyiActTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private JianceyiAct screen;

    @Rule
    public final TestRule server = StandIn.rule();

    /** The weather station, opened from its collector's device list. */
    @Before
    public void open() throws Exception {
        StandIn.login(context, "owner1", "123456");
        // The intent comes from tapping the device in its collector's list, so the screen gets the
        // same extras as in the app.
        screen = Robolectric.buildActivity(JianceyiAct.class, tapDevice("W0012301000101", 4, 2)).setup().get();
        MLineChart chart = screen.findViewById(R.id.chartlin);
        // All three conditions are awaited because the temperature, curve and running-data replies
        // arrive separately.
        StandIn.idleUntil(() -> text(screen, R.id.beibantv).endsWith("℃") && chart.getData().getXVals().size() > 0
                && text(screen, R.id.datatimetv).matches("1/\\d+"));
    }

    private String row(int i) {
        // Each list item is a Databean; joining its title and message gives rows like "Wind
        // speed(m/s) 1.50".
        Databean bean = (Databean) ((ListView) screen.findViewById(R.id.lv)).getAdapter().getItem(i);
        return bean.getTitle() + " " + bean.getMessage();
    }

    private void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        StandIn.settle();
    }

    /** Waits for the reply of the running data page shown as "page/total" (a pattern). */
    private void page(String shown) throws InterruptedException {
        // Each page of running data is one record of four rows, so the row count is checked along
        // with the label.
        StandIn.settle();
        assertTrue(text(screen, R.id.datatimetv).matches(shown));
        assertEquals(4, ((ListView) screen.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void showsTheMonitorsReadingsCurveAndRunningData() throws Exception {
        MLineChart chart = screen.findViewById(R.id.chartlin);
        assertEquals("Weather station", text(screen, R.id.nibainqinametv));
        assertTrue(text(screen, R.id.pinpai_tv).matches("\\d+\\.\\d\\dm/s"));
        assertTrue(text(screen, R.id.xinghaotv).matches("\\d+\\.\\d\\dW/m²"));
        assertEquals("Wind speed", text(screen, R.id.tv_data_param));
        assertEquals(" (m/s)", chart.getData().getDataSets().get(0).getLabel());

        click(R.id.left_view);
        StandIn.idleUntil(() -> chart.getData().getXVals().size() == 288);
        assertEquals(LocalDate.now().minusDays(1).toString(), text(screen, R.id.timetv));
        // The last of 288 five-minute points is 287*5 = 1435 minutes, that is 23:55.
        assertEquals("23:55", chart.getData().getXVals().get(287));

        click(R.id.layout_data);
        page("1/\\d+");
        // On the previous day every five-minute record exists, so the running data has 288 pages.
        click(R.id.leftview);
        page("1/288");
        assertEquals("Wind speed(m/s) 1.50", row(0));
        assertEquals("Irradiance(W/m²) 0.00", row(1));

        ((EditText) screen.findViewById(R.id.name_edt)).setText("Roof station");
        click(R.id.sure_tv);
        // Saving the name from the running-data view updates the title once the server replies.
        StandIn.idleUntil(() -> text(screen, R.id.nibainqinametv).equals("Roof station"));
    }

    @Test
    public void runningDataPagesOneRecordAPageWithinTheDay() throws Exception {
        click(R.id.layout_data);
        page("1/\\d+");
        click(R.id.leftview);
        page("1/288");
        assertEquals("Irradiance(W/m²) 0.00", row(1));
        // "last" on page 1 does nothing, because there is no page 0.
        click(R.id.last);
        assertEquals("1/288", text(screen, R.id.datatimetv));
        click(R.id.next);
        page("2/288");

        SeekBar bar = screen.findViewById(R.id.seekbar_def);
        // Seek progress is zero-based, so progress 144 loads page 145.
        bar.setProgress(144);
        screen.onStopTrackingTouch(bar);
        page("145/288");
        // The record at the middle of the day has irradiance above 200, unlike the midnight
        // records.
        assertTrue(Float.parseFloat(row(1).substring(row(1).indexOf(' ') + 1)) > 200);
        bar.setProgress(288);
        screen.onStopTrackingTouch(bar);
        page("288/288");
        assertEquals("Irradiance(W/m²) 0.00", row(1));
        // "next" on the last page stays on 288/288.
        click(R.id.next);
        assertEquals("288/288", text(screen, R.id.datatimetv));

        click(R.id.rightview);
        assertEquals(LocalDate.now().toString(), text(screen, R.id.time));
        page("1/\\d+");
        // The day arrow does not move past today.
        click(R.id.rightview);
        assertEquals(LocalDate.now().toString(), text(screen, R.id.time));
    }

    @Test
    public void menuRenamesDeletesAndOpensDebugAndControl() throws Exception {
        menu(screen, R.id.xiugaimingzi_lay);
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditDeviceAliasAct alias = Robolectric.buildActivity(EditDeviceAliasAct.class, edit).setup().get();
        EditText name = alias.findViewById(R.id.alias_edt);
        assertEquals("Weather station", name.getText().toString());
        name.setText("Roof station");
        alias.findViewById(R.id.save_tv).performClick();
        StandIn.idleUntil(alias::isFinishing);
        // The alias screen's result is handed back as Android would, and the title takes the new
        // name without a reload.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(alias).getResultIntent());
        assertEquals("Roof station", text(screen, R.id.nibainqinametv));
        // Reopening the collector's list of four devices confirms the rename reached the server.
        ListView list = CaijiqiinfoActTest.devices(CaijiqiinfoActTest.open("W0012301000101", "0"), 4);
        assertEquals("Roof station", ((NibainqiBean) list.getAdapter().getItem(2)).getName());

        menu(screen, R.id.shujutiaoshi_lay);
        Intent debug = shadowOf(screen).getNextStartedActivity();
        assertEquals(DatatiaoshiAct.class.getName(), debug.getComponent().getClassName());
        // The debug and control screens receive "%"-joined strings built from the collector and
        // device codes; they are checked as whole strings.
        assertEquals("W0012301000101%3%ENV0101000003", debug.getStringExtra("message"));
        menu(screen, R.id.shujukongzhi_lay);
        Intent control = shadowOf(screen).getNextStartedActivity();
        assertEquals("W0012301000101%768%3%ENV0101000003", control.getStringExtra(DeviceCtrlAct.EXTRA_CTRL_PARAMS));

        menu(screen, R.id.delet_lay);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Operation succeeded", toastAfter(() -> confirm.findViewById(R.id.surebtn).performClick()));
        // After the delete the collector lists three devices.
        CaijiqiinfoActTest.devices(CaijiqiinfoActTest.open("W0012301000101", "0"), 3);
    }

    @Test
    public void aDragBackToTheFirstPageLoadsIt() throws Exception {
        click(R.id.layout_data);
        click(R.id.leftview);
        SeekBar bar = screen.findViewById(R.id.seekbar_def);
        bar.setProgress(144);
        screen.onStopTrackingTouch(bar);
        page("145/288");
        // Dragging back to 0 must load page 1 again rather than keep showing page 145.
        bar.setProgress(0);
        screen.onStopTrackingTouch(bar);
        page("1/288");
        assertEquals("Irradiance(W/m²) 0.00", row(1));
    }

    @Test
    public void theChartDayArrowsOfAMonitorWithoutChartFieldsLeaveTheScreenOpen() throws Exception {
        // The devicecode extra is overridden so the station has no chart fields; the day arrow
        // must then leave the date at today and the screen open.
        JianceyiAct bare = Robolectric.buildActivity(JianceyiAct.class, tapDevice("W0012301000101", 4, 2).putExtra("devicecode", "256")).setup().get();
        StandIn.settle();
        bare.findViewById(R.id.left_view).performClick();
        assertEquals(LocalDate.now().toString(), text(bare, R.id.timetv));
    }
}
