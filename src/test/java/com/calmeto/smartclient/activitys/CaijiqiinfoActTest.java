/*
 * Robolectric tests of the collector detail screen CaijiqiinfoAct, opened with the extras the
 * plant's device tab passes and then driven by clicks, taps and touch events. After each action
 * the tests wait through StandIn.idleUntil or StandIn.settle before asserting. They check the
 * header counts, the device list and the screen each device row opens, the micro-inverter
 * component grid and chart, and the settings popup actions: rename, delete and restart. The static
 * helpers here are imported by the charger and debug-screen tests, so changing their waits or
 * signatures changes those files too. Which account is logged in decides which collectors and
 * answers a test sees.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.NibainqiBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calmeto.smartclient.activitys.PlantInformationActTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaijiqiinfoActTest {
    /**
     * The application context, used for logging in; the static helpers fetch the application
     * themselves because they run without a test instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * JUnit applies this rule around every test, so it is already in force when login() runs.
     */
    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void login() throws Exception {
        // Every test starts as owner1; tests that need other collectors or a read-only account log
        // in again midway, which changes the answers to later requests.
        StandIn.login(context, "owner1", "123456");
    }

    /** Opened as the plant's device tab opens it, once its replies are in. */
    static CaijiqiinfoAct open(String pn, String devcode) throws InterruptedException {
        // devcode selects the view: "0" for an ordinary collector, "2816" in the micro-inverter
        // tests, where the component grid and chart appear; the name extra is empty, so the names
        // the tests check come from the screen's own replies.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaijiqiinfoAct.class).putExtra("devicesn", "")
                .putExtra("devicepn", pn).putExtra("devicecode", devcode).putExtra("devicename", "").putExtra("deviceaddr", "0").putExtra("plantId", "");
        // setup() runs create, start and resume and makes the window visible; settle() then gives
        // the requests started in those callbacks their turn before the caller inspects the
        // screen.
        CaijiqiinfoAct screen = Robolectric.buildActivity(CaijiqiinfoAct.class, intent).setup().get();
        StandIn.settle();
        return screen;
    }

    /**
     * Casts to TextView, so id must name a TextView or a subclass such as EditText under root; an
     * id that is not found gives a NullPointerException.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        // Searches from the decor view, so the whole window is searched and not only the content
        // view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Opens the device tab and waits until every row has its key data. */
    static ListView devices(CaijiqiinfoAct screen, int count) throws InterruptedException {
        screen.findViewById(R.id.lianjieshbei).performClick();
        ListView lv = screen.findViewById(R.id.lv);
        // The rows arrive before their live values, so the last row's simperpower must also be
        // non-null; the && keeps getItem(count - 1) from running until count rows exist, and count
        // must be at least 1.
        StandIn.idleUntil(() -> lv.getAdapter().getCount() == count && ((NibainqiBean) lv.getAdapter().getItem(count - 1)).getSimperpower() != null);
        return lv;
    }

    /** The screen a tap on the collector's device row opens, with the intent it gets. */
    static Intent tapDevice(String pn, int count, int row) throws InterruptedException {
        // Each call opens and loads a fresh screen, so row indexes always refer to a newly loaded
        // list.
        CaijiqiinfoAct screen = open(pn, "0");
        // A null view with position and id both equal to row fires the list's item listener as a
        // tap on that row would.
        devices(screen, count).performItemClick(null, row, row);
        // The tapped row's target is the first activity the screen started; this is null if the
        // tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Clicks an item of the settings popup that the screen's set_lay opens. */
    static void menu(Activity screen, int item) throws InterruptedException {
        StandIn.settle();
        screen.findViewById(R.id.set_lay).performClick();
        // The application's latest popup is taken, so no other popup may open between the click
        // and this lookup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /**
     * Lets toastAfter take actions that throw checked exceptions, such as actions that wait.
     */
    public interface Step {
        void run() throws Exception;
    }

    public static String toastAfter(Step step) throws Exception {
        // Resetting first keeps a toast from an earlier step from ending the wait below, so the
        // text returned is the one step produced.
        ShadowToast.reset();
        step.run();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheCollectorAndItsDevicesAndOpensATappedOne() throws Exception {
        CaijiqiinfoAct screen = open("W0012301000101", "0");
        // Once the plant name shows, the other header fields are asserted without any further
        // wait.
        StandIn.idleUntil(() -> text(screen, R.id.plant_name).equals("Green Valley Pumps"));
        assertEquals("Valley pump house", text(screen, R.id.caijiqinametv));
        assertEquals("Normal", text(screen, R.id.caijiqistatus_tv));
        assertEquals("4", text(screen, R.id.caijiqishebeisum_tv));
        assertEquals("4", text(screen, R.id.caijiqionlineshebei_tv));
        assertEquals("300s", text(screen, R.id.caijiqishujupl_tv));
        assertEquals("GPRS", text(screen, R.id.caijiqistyple_tv));
        // Status 1 takes PMP0101000001 out of the online count, so the refresh drops it from 4 to
        // 3; status 0 brings it back to 4.
        StandIn.deviceStatus("PMP0101000001", 1);
        screen.findViewById(R.id.refresh_device_count).performClick();
        StandIn.waitFor("3", () -> text(screen, R.id.caijiqionlineshebei_tv));
        StandIn.deviceStatus("PMP0101000001", 0);
        screen.findViewById(R.id.refresh_device_count).performClick();
        StandIn.waitFor("4", () -> text(screen, R.id.caijiqionlineshebei_tv));
        // Neither refresh may leave screen.dialog open.
        assertFalse(screen.dialog.isShowing());

        ListView lv = devices(screen, 4);
        // Rows 0 and 2 are a pump and a wind-speed monitor, whose rows lay out different fields.
        View pump = lv.getAdapter().getView(0, null, lv), monitor = lv.getAdapter().getView(2, null, lv);
        assertEquals("Main pump", text(pump, R.id.nametv));
        // Live values vary, so only the format is checked: two decimals and the unit.
        assertTrue(text(pump, R.id.simplepowertv).matches("\\d+\\.\\d\\d kW"));
        assertTrue(text(pump, R.id.totalfdltv).matches("\\d+\\.\\d\\d MWh"));
        assertEquals("Wind speed", text(monitor, R.id.tv));
        assertTrue(text(monitor, R.id.dayfdltv).matches("\\d+\\.\\d\\dW/m²"));

        // Tapping the pump passes its serial, the collector's pn, the device code 3585 and the
        // address 1 to the next screen, and the collector screen finishes.
        lv.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NibainqiinfoAct.class.getName(), next.getComponent().getClassName());
        assertEquals("PMP0101000001", next.getStringExtra("devicesn"));
        assertEquals("W0012301000101", next.getStringExtra("devicepn"));
        assertEquals("3585", next.getStringExtra("devicecode"));
        assertEquals("1", next.getStringExtra("deviceaddr"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTappedDeviceOpensTheScreenOfItsType() throws Exception {
        // Rows 0-3 of ...101, rows 0-4 of ...102 and row 0 of ...106 are tapped as owner1, then
        // row 1 of ...103 as owner2, giving eleven entries in tap order.
        List<String> opened = new ArrayList<>();
        for (int row = 0; row < 4; row++) opened.add(tapDevice("W0012301000101", 4, row).getComponent().getShortClassName());
        for (int row = 0; row < 5; row++) opened.add(tapDevice("W0012301000102", 5, row).getComponent().getShortClassName());
        opened.add(tapDevice("W0012301000106", 2, 0).getComponent().getShortClassName());
        StandIn.login(context, "owner2", "123456");
        opened.add(tapDevice("W0012301000103", 3, 1).getComponent().getShortClassName());
        // Each device type decides its screen; for example, row 4 of ...102 opens ChargerActivity,
        // which ChargerActivityTest relies on.
        assertEquals(Arrays.asList(".activitys.NibainqiinfoAct", ".activitys.NibainqiinfoAct", ".activitys.JianceyiAct", ".activitys.DianbiaoAct",
                ".activitys.NibainqiinfoAct", ".activitys.DeviceBoxesActivity", ".activitys.FanggudaoAct", ".activitys.EnergyStorageActivity",
                ".activitys.ChargerActivity", ".activitys.NibainqiinfoAct", ".activitys.NibainqiinfoAct"), opened);
    }

    @Test
    public void showsTheComponentsOfAMicroInverterCollector() throws Exception {
        // devcode 2816 makes the screen show the micro-inverter component grid and chart.
        CaijiqiinfoAct screen = open("W0012301000106", "2816");
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Both eight component cells and a non-empty chart must be in place before the first
        // assertions run.
        StandIn.idleUntil(() -> grid.getChildCount() == 8 && screen.lineChart.getData().getXVals().size() > 0);
        assertEquals("1-1", ((TextView) grid.getChildAt(0)).getText().toString());
        // The default data type is labelled in W; picking entry 1 switches it to Voltage and the
        // label to V.
        assertEquals(" (W)", screen.lineChart.getData().getDataSets().get(0).getLabel());
        pick(screen.findViewById(R.id.data_type_tv), 1);
        assertEquals("Voltage", text(screen, R.id.data_type_tv));
        StandIn.idleUntil(() -> screen.lineChart.getData().getDataSets().get(0).getLabel().equals(" (V)"));

        View cell = grid.getChildAt(5);
        // getLeft and getTop are relative to the grid, which matches the coordinates
        // dispatchTouchEvent on the grid expects, so x and y are the centre of cell 5.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // A DOWN and then an UP at the same point, 10 ms apart, act as a tap on cell 5 and open
        // that component's popup.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        StandIn.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Cell 5 belongs to MIC0106000002 and is shown as component code MIC0106000002-2, with
        // power in W and voltage in V.
        assertEquals("MIC0106000002-2", text(popup, R.id.component_code_text_tv));
        assertTrue(text(popup, R.id.component_power_text_tv).matches("\\d+\\.\\d\\d W"));
        assertTrue(text(popup, R.id.component_voltage_text_tv).matches("\\d+\\.\\d\\d V"));

        StandIn.settle();
        // LocalTime.parse requires the shown time to be in ISO form such as 12:30, and the left
        // arrow must move it back 10 minutes, to 12:20.
        String before = text(screen, R.id.local_time_tv);
        screen.findViewById(R.id.left_iv).performClick();
        assertEquals(LocalTime.parse(before).minusMinutes(10).toString(), text(screen, R.id.local_time_tv));

        StandIn.settle();
        screen.findViewById(R.id.sc_date_tv).performClick();
        // Child 2 of the dialog's root layout is taken as the DatePicker and child 3 as its
        // confirm button, so the test depends on that child order.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Yesterday is a complete past day; the month is passed to updateDate minus one because
        // DatePicker months start at 0.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        ((DatePicker) picker.getChildAt(2)).updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getChildAt(3).performClick();
        assertEquals(yesterday.toString(), text(screen, R.id.sc_date_tv));
        // 288 points are 24 hours at one point every 5 minutes (24 × 12).
        StandIn.idleUntil(() -> screen.lineChart.getData().getXVals().size() == 288);
    }

    @Test
    public void renamesTheCollectorThroughTheAliasScreen() throws Exception {
        CaijiqiinfoAct screen = open("W0012301000101", "0");
        StandIn.idleUntil(() -> text(screen, R.id.caijiqinametv).equals("Valley pump house"));
        // The rename item starts the alias screen for a result; the test builds that screen itself
        // from the captured intent.
        menu(screen, R.id.xiugaimingzi_lay);
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditCollectorAliasAct alias = Robolectric.buildActivity(EditCollectorAliasAct.class, edit).setup().get();
        assertEquals("Valley pump house", ((EditText) alias.findViewById(R.id.alias_edt)).getText().toString());
        ((EditText) alias.findViewById(R.id.alias_edt)).setText("Pump house & tank");
        alias.findViewById(R.id.save_tv).performClick();
        // Saving is asynchronous, so the test waits until the alias screen finishes.
        StandIn.idleUntil(alias::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(alias).getResultCode());
        // Activities built separately do not pass results to each other, so the alias screen's
        // result is handed to the collector screen by hand.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(alias).getResultIntent());
        assertEquals("Pump house & tank", text(screen, R.id.caijiqinametv));
        assertEquals("Pump house & tank", text(screen, R.id.caijiqiname_tv));
        // A freshly opened screen must also show the new name, so the rename has reached what a
        // new screen loads and not only the views.
        CaijiqiinfoAct reopened = open("W0012301000101", "0");
        StandIn.idleUntil(() -> text(reopened, R.id.caijiqiname_tv).equals("Pump house & tank"));
    }

    @Test
    public void deletesTheCollectorAfterConfirming() throws Exception {
        CaijiqiinfoAct screen = open("W0012301000106", "0");
        menu(screen, R.id.delet_lay);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete this collector and its devices?", text(confirm.getWindow().getDecorView(), R.id.tv2));
        // okbtn confirms the delete; the Succeeded toast appears and the screen then finishes.
        assertEquals("Succeeded", toastAfter(() -> confirm.findViewById(R.id.okbtn).performClick()));
        assertTrue(screen.isFinishing());
        CaijiqiinfoAct reopened = open("W0012301000106", "0");
        // After the delete, owner1 is refused when opening the device tab of the removed
        // collector.
        assertEquals("This account has no permission for this operation", toastAfter(() -> reopened.findViewById(R.id.lianjieshbei).performClick()));
    }

    /** The toast after confirming a restart of the collector pn. */
    private static String restart(String pn) throws Exception {
        CaijiqiinfoAct screen = open(pn, "0");
        menu(screen, R.id.reset_lay);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String toast = toastAfter(() -> confirm.findViewById(R.id.okbtn).performClick());
        // The confirm dialog stays open only for the permission refusal; any other answer closes
        // it.
        assertEquals(toast.contains("permission"), confirm.isShowing());
        return toast;
    }

    @Test
    public void restartAnswersByTheCollectorsStateBehindThePermissionGate() throws Exception {
        // ...101 restarts, ...102 only gets the command, and ...104 under owner3 does not get it;
        // viewer1 gets the permission refusal with the dialog left open.
        assertEquals("Collector restarted", restart("W0012301000101"));
        assertEquals("Restart command sent", restart("W0012301000102"));
        StandIn.login(context, "owner3", "123456");
        assertEquals("Failed to send the restart command", restart("W0012301000104"));
        StandIn.login(context, "viewer1", "123456");
        assertEquals("This account has no permission for this operation", restart("W0012301000101"));
    }

    @Test
    public void theDataTypeListOpenedAgainKeepsThePickedType() throws Exception {
        CaijiqiinfoAct screen = open("W0012301000106", "2816");
        StandIn.idleUntil(() -> screen.lineChart.getData().getXVals().size() > 0);
        // Entry 2 switches the chart to current, labelled in A.
        pick(screen.findViewById(R.id.data_type_tv), 2);
        StandIn.idleUntil(() -> screen.lineChart.getData().getDataSets().get(0).getLabel().equals(" (A)"));
        // The list is reopened and dismissed without a choice; the later reload from the left
        // arrow must still draw the A series.
        screen.findViewById(R.id.data_type_tv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        StandIn.settle();
        screen.findViewById(R.id.left_iv).performClick();
        StandIn.settle();
        assertEquals(" (A)", screen.lineChart.getData().getDataSets().get(0).getLabel());
    }

    @Test
    public void aRecycledDeviceRowShowsOnlyWhatItsNewDeviceHas() throws Exception {
        ListView lv = devices(open("W0012301000101", "0"), 4);
        // Giving the pump item an edpower value provides a rated power that the rebound row must
        // show.
        ListAdapter rows = lv.getAdapter();
        ((NibainqiBean) rows.getItem(0)).setEdpower("5500");
        // the monitor's row is bound to the meter, then to the pump with its rated power
        View row = rows.getView(3, rows.getView(2, null, lv), lv);
        // The meter's binding must hide tv3 and data_param even though the view last showed the
        // monitor.
        assertEquals(View.GONE, row.findViewById(R.id.tv3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.data_param).getVisibility());
        // Rebinding the same view to the pump must bring back the labels, values, pie chart and
        // inverter icon that the meter binding hid.
        rows.getView(0, row, lv);
        assertEquals("Output power Today's energy Total energy", text(row, R.id.tv) + " " + text(row, R.id.tv1) + " " + text(row, R.id.tv2));
        for (int id : new int[]{R.id.tv1, R.id.dayfdltv, R.id.tv2, R.id.totalfdltv, R.id.pieChart1}) assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        assertEquals(R.drawable.nibainqi, shadowOf(((ImageView) row.findViewById(R.id.dev_type_iv)).getDrawable()).getCreatedFromResId());
    }
}
