/*
 * Tests the plant detail screen tab by tab: the data tab with its periods, arrows and charts, the
 * info tab and its per-field editors, the map, the device and collector lists, and the alarm list
 * with its filters. Each test logs owner1 in first. open and start build screens through
 * Robolectric, record their controllers in StandIn.opened so later steps can pause, resume or
 * recreate them, and settle so the first replies are in. Expected values often come from the
 * backend itself through ask, which uses the current session, so a test checks what the screen
 * shows against what was stored. The helpers here are also used by other test classes.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.ui.DatePickerDialog;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static com.calmeto.smartclient.StandIn.settle;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.vender.VendermainActTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlantInformationActTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void login() throws Exception {
        StandIn.login(context, "owner1", "123456");
    }

    /** Opened as the owner's plant list opens it (or, with a uid, the vendor's plant list), once its replies are in. */
    static PlantInformationAct open(String qid, String name, int uid) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Writes 0 to the "status" preference before every open.
        SharedPreferencesUtils.setsum(context, "status", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent it = new Intent(context, PlantInformationAct.class).putExtra("qid", qid);
        // The owner's list passes the plant name. The vendor's list passes the owner's uid
        // instead, and then the name is null.
        if (uid == 0) it.putExtra("plantName", name);
        else it.putExtra("uid", uid);
        ActivityController<PlantInformationAct> c = Robolectric.buildActivity(PlantInformationAct.class, it).setup();
        // Recorded so a test can drive this screen's lifecycle later, as editsOneFieldAtATime does
        // with pause and resume.
        StandIn.opened.add(c);
        StandIn.settle();
        return c.get();
    }

    /** Opens a screen with the intent its caller started, once its replies are in. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        StandIn.opened.add(c);
        StandIn.settle();
        return c.get();
    }

    /** The reply's dat of a request signed with the owner session. */
    static JSONObject ask(String params) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ownervenderfomaturl adds the signed session parameters to the query, so the reply
        // reflects whoever logged in last. Only its dat object is returned.
        return new JSONObject(StandIn.request(context, Utils.ownervenderfomaturl(context, params))).getJSONObject("dat");
    }

    public static void waitText(View root, int id, String want) throws InterruptedException {
        // Waits until the view's text equals want, because most values arrive after asynchronous
        // replies.
        StandIn.waitFor(want, () -> text(root, id));
    }

    @Test
    public void opensAnOwnersPlantOnItsDataTab() throws Exception {
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        View root = screen.getWindow().getDecorView(), data = screen.findViewById(R.id.Plantdataview);
        waitText(root, R.id.google_plantnametv, "Green Valley Pumps");
        assertEquals("1 Valley Road", text(root, R.id.google_mapaddresstv));
        assertEquals(View.VISIBLE, data.getVisibility());
        waitText(data, R.id.edpower_tv, "20.00");
        assertEquals("Green Valley Pumps", text(data, R.id.top_plantname));

        screen.findViewById(R.id.radio2).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.plan_google_map).getVisibility());
        // The map marker sits within 1e-5 of latitude 31.73, and the directions intent carries
        // that position in its destination.
        assertEquals(31.73, screen.gMarker.getPosition().latitude, 1e-5);
        screen.findViewById(R.id.google_daohangbtn).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://www.google.com/maps/dir/?api=1&destination=31.7"));
    }

    @Test
    public void aVendorOpensAnOwnersPlantWithBrowsePermission() throws Exception {
        // Saves owner1's token to compare with the token after the vendor opens the plant.
        String ownerToken = SharedPreferencesUtils.getData(context, "token");
        StandIn.login(context, "vendor1", "123456");
        PlantInformationAct screen = open("103", null, 5);
        waitText(screen.getWindow().getDecorView(), R.id.google_plantnametv, "River Bend Irrigation");
        // Opening the plant by uid stores a token different from the owner's.
        assertNotEquals(ownerToken, SharedPreferencesUtils.getData(context, "token"));
        assertEquals("River Bend, Nakuru", text(screen.getWindow().getDecorView(), R.id.google_mapaddresstv));
    }

    @Test
    public void showsThePlantsInformationAndWeather() throws Exception {
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        screen.findViewById(R.id.radio1).performClick();
        View info = screen.findViewById(R.id.Plantinfoview);
        // Waits for the weather range, for example "12℃~20℃", and the plant name, since the two
        // come from different replies.
        StandIn.idleUntil(() -> text(info, R.id.temptv).matches("-?\\d+℃~-?\\d+℃") && !text(info, R.id.plant_nametv).isEmpty());
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.plant_nametv, R.id.roomtv, R.id.maker_tv, R.id.timetv, R.id.counter_tv, R.id.shenfentv, R.id.citytv, R.id.towntv,
                R.id.villagetv, R.id.timezonetv, R.id.addresstv, R.id.money_income_tv, R.id.moneyshouyitv, R.id.jieyuemeitv, R.id.co2tv, R.id.so2tv, R.id.tv_money_select})
            shown.add(text(info, id));
        // The fields are listed in the order of the array above. The 1.2 here is the income per
        // kWh that the data tab multiplies by.
        assertEquals("[Green Valley Pumps, 20.00, examplecorp, 2023-03-15, China, Jiangsu, Nanjing, Lukou, Green Valley, GMT +8, 1 Valley Road, "
                + "Income per kWh(¥), 1.2, 0.4, 0.997, 0.03, Yuan (¥)]", shown.toString());
        assertNotEquals(null, ((ImageView) info.findViewById(R.id.weather_iv)).getDrawable());
    }

    /** Taps an info row and opens the editor it starts with that intent. */
    static EdplantinfoAct edit(PlantInformationAct screen, int row) throws InterruptedException {
        screen.findViewById(R.id.Plantinfoview).findViewById(row).performClick();
        // The editor is built from the exact intent the row started, so its extras match what the
        // info tab sent.
        return start(EdplantinfoAct.class, shadowOf(screen).getNextStartedActivity());
    }

    static void save(EdplantinfoAct editor, String value) throws Exception {
        ((TextView) editor.findViewById(R.id.alias_edt)).setText(value);
        // Save succeeds with the toast "Succeeded" and closes the editor.
        assertEquals("Succeeded", toastAfter(() -> editor.findViewById(R.id.save_tv).performClick()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editsOneFieldAtATime() throws Exception {
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        View info = screen.findViewById(R.id.Plantinfoview), data = screen.findViewById(R.id.Plantdataview);
        screen.findViewById(R.id.radio1).performClick();
        waitText(info, R.id.plant_nametv, "Green Valley Pumps");
        EdplantinfoAct name = edit(screen, R.id.linlay1);
        // The name row opens the editor with "typle" 0 and the plant's qid.
        assertEquals(0, name.getIntent().getIntExtra("typle", -1));
        assertEquals("101", name.getIntent().getStringExtra("qid"));
        assertEquals("Green Valley Pumps", text(name.getWindow().getDecorView(), R.id.alias_edt));
        save(name, "Valley Pumps");
        // The data tab header changes as soon as the save returns. The info tab shows the new name
        // only after the screen is paused and resumed.
        assertEquals("Valley Pumps", text(data, R.id.top_plantname));
        // StandIn.opened holds only this test's screen at index 0, so this pauses and resumes the
        // plant screen.
        StandIn.opened.get(0).pause().resume();
        waitText(info, R.id.plant_nametv, "Valley Pumps");

        save(edit(screen, R.id.linlay2), "25");
        waitText(data, R.id.edpower_tv, "25.00");
        EdplantinfoAct zone = edit(screen, R.id.linlay10);
        zone.findViewById(R.id.alias_edt).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the fourth entry in the zone list. The save that follows keeps whatever text the
        // picker put in the field, and the backend then stores 19800 as the timezone.
        pick.getListView().performItemClick(null, 3, 3);
        save(zone, text(zone.getWindow().getDecorView(), R.id.alias_edt));
        assertEquals(19800, ask("&action=queryPlantInfo&plantid=101").getJSONObject("address").getInt("timezone"));
        EdplantinfoAct same = edit(screen, R.id.linlay1);
        ((TextView) same.findViewById(R.id.alias_edt)).setText("Hillside Farm");
        // Renaming to the name of another plant is refused with a toast.
        assertEquals("A plant with this name already exists", toastAfter(() -> same.findViewById(R.id.save_tv).performClick()));
    }

    @Test
    public void changesThePlantPhotoWithTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        View info = screen.findViewById(R.id.Plantinfoview);
        screen.findViewById(R.id.radio1).performClick();
        waitText(info, R.id.plant_nametv, "Green Valley Pumps");
        info.findViewById(R.id.plantiv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.paizhaotv).performClick();
        StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes where the camera intent told the camera to write: the EXTRA_OUTPUT path
        // with "/pictures/" removed, resolved under external storage. For example
        // "/pictures/p.jpg" becomes <external>/p.jpg.
        Files.copy(new File("src/main/res/drawable/plant_img1.png").toPath(),
                new File(Environment.getExternalStorageDirectory(), out.getPath().replace("/pictures/", "")).toPath());
        assertEquals("Succeeded", toastAfter(() -> shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent())));
        settle();
        assertTrue(((ImageView) info.findViewById(R.id.plantiv)).getDrawable() instanceof BitmapDrawable);
        JSONObject plant = ask("&action=queryPlantInfo&plantid=101");
        try (InputStream in = new URL(plant.getString("picBig")).openStream()) {
            // The uploaded big picture must be exactly as long as the source file.
            assertEquals(Files.size(new File("src/main/res/drawable/plant_img1.png").toPath()), in.readAllBytes().length);
        }
    }

    /** The data tab's energy text for the plant's energy of a period as the server sums it. */
    static String energy(String action, String date) throws Exception {
        // unitConversion with scale 1 gives the display text first. The expected value is computed
        // from the same reply the screen used.
        return Utils.unitConversion(ask("&action=" + action + "&plantid=101&date=" + date).getString("energy"), 1)[0];
    }

    static int bars(View data) {
        // The bar chart's child 0 holds the unit label and child 1 holds one view per bar. The
        // count here is the number of bars.
        return ((ViewGroup) ((ViewGroup) data.findViewById(R.id.chartbar)).getChildAt(1)).getChildCount();
    }

    @Test
    public void showsPowerAndWaterDataByPeriod() throws Exception {
        StandIn.clearOfTheNextReading();
        View data = open("101", "Green Valley Pumps", 0).findViewById(R.id.Plantdataview);
        LocalDate today = LocalDate.now();
        waitText(data, R.id.daysum, energy("queryPlantEnergyDay", today.toString()));
        assertEquals("Today's energy(kWh)", text(data, R.id.tv) + text(data, R.id.unit_daysum));
        // Today's income is today's energy times the 1.2 per kWh. For example 10.5 kWh gives
        // "12.60".
        double profit = Double.parseDouble(ask("&action=queryPlantEnergyDay&plantid=101&date=" + today).getString("energy")) * 1.2;
        assertEquals(String.format(Locale.ROOT, "%.2f", profit), text(data, R.id.dayshouyi));
        assertEquals(text(data, R.id.hztv), ask("&action=queryPlantFrequencyWp&plantid=101").getString("val") + " Hz");
        MLineChart line = data.findViewById(R.id.chartlin);
        // One point every five minutes since midnight, including the current slot. At 10:37 that
        // is 12 × 10 + 37 / 5 + 1 = 128 points.
        StandIn.idleUntil(() -> line.getData().getXVals().size() == 12 * LocalTime.now().getHour() + LocalTime.now().getMinute() / 5 + 1);
        assertEquals(" (kW)", line.getData().getDataSets().get(0).getLabel());

        data.findViewById(R.id.yearbtn).performClick();
        waitText(data, R.id.daysum, energy("queryPlantEnergyYear", "" + today.getYear()));
        // The year view has one bar per month so far, for example 3 in March, and swaps the line
        // chart for the bar chart.
        StandIn.idleUntil(() -> bars(data) == today.getMonthValue());
        assertEquals(View.VISIBLE, data.findViewById(R.id.chartbar).getVisibility());
        assertEquals(View.INVISIBLE, data.findViewById(R.id.chartlin).getVisibility());

        // Switching to water keeps the year period. The total becomes the year's water value and
        // the chart unit becomes m³.
        data.findViewById(R.id.water_title).performClick();
        JSONObject water = ask("&action=queryPlantPowerYearWp&plantid=101&date=" + today.getYear());
        waitText(data, R.id.daysum, Utils.decimalDeal(water.getString("val")));
        assertEquals("Yearly water(m³)", text(data, R.id.tv) + text(data, R.id.unit_daysum));
        StandIn.idleUntil(() -> ((TextView) ((ViewGroup) data.findViewById(R.id.chartbar)).getChildAt(0)).getText().toString().equals("m³"));

        data.findViewById(R.id.daybtn).performClick();
        waitText(data, R.id.daysum, Utils.decimalDeal(ask("&action=queryPlantPowerDayWp&plantid=101&date=" + today).getString("val")));
        // Back on the day period with water still selected, the line chart's label changes from kW
        // to m³/h.
        StandIn.idleUntil(() -> line.getData().getDataSets().get(0).getLabel().equals(" (m³/h)"));
    }

    @Test
    public void theDateArrowsStepOnePeriodAndStopAtTheCurrentOne() throws Exception {
        StandIn.clearOfTheNextReading();
        View data = open("101", "Green Valley Pumps", 0).findViewById(R.id.Plantdataview);
        LocalDate today = LocalDate.now(), before = today.minusDays(1), lastMonth = today.minusMonths(1);
        waitText(data, R.id.daysum, energy("queryPlantEnergyDay", today.toString()));
        // Right on the current day is ignored. Left steps back one day and loads that day's
        // energy.
        data.findViewById(R.id.rightviews).performClick();
        assertEquals(today.toString(), text(data, R.id.timetv));
        data.findViewById(R.id.laftview).performClick();
        assertEquals(before.toString(), text(data, R.id.timetv));
        waitText(data, R.id.daysum, energy("queryPlantEnergyDay", before.toString()));

        data.findViewById(R.id.mounthbtn).performClick();
        // The month view shows "yyyy-MM", the first seven characters of the ISO date.
        assertEquals(today.toString().substring(0, 7), text(data, R.id.timetv));
        data.findViewById(R.id.laftview).performClick();
        assertEquals(lastMonth.toString().substring(0, 7), text(data, R.id.timetv));
        waitText(data, R.id.daysum, energy("queryPlantEnergyMonth", lastMonth.toString().substring(0, 7)));
        // A past month has one bar per day of the month.
        StandIn.idleUntil(() -> bars(data) == lastMonth.lengthOfMonth());
        data.findViewById(R.id.rightviews).performClick();
        // The first right step returns to the current month and the second does nothing. The
        // current month has bars only up to today.
        data.findViewById(R.id.rightviews).performClick();
        assertEquals(today.toString().substring(0, 7), text(data, R.id.timetv));
        StandIn.idleUntil(() -> bars(data) == today.getDayOfMonth());

        data.findViewById(R.id.totalbtn).performClick();
        // The total period hides the date and sends an empty date parameter.
        assertEquals(View.INVISIBLE, data.findViewById(R.id.timetv).getVisibility());
        waitText(data, R.id.daysum, Utils.unitConversion(ask("&action=queryPlantEnergyTotal&plantid=101&date=").getString("energy"), 1)[0]);
        // The total view has one bar per year since 2022, never fewer than four. For example 2027
        // gives max(4, 5) = 5.
        StandIn.idleUntil(() -> bars(data) == Math.max(4, today.getYear() - 2022));
    }

    @Test
    public void sharesAPlantReportExceptForTheDemoAccount() throws Exception {
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        View data = screen.findViewById(R.id.Plantdataview);
        waitText(data, R.id.edpower_tv, "20.00");
        data.findViewById(R.id.xiugai).performClick();
        StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is the EXTRA_TEXT of the intent wrapped in the chooser.
        String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent.contains("/share/share.html?plantName=Green+Valley+Pumps&plantUserName=owner1&"));
        // The plant name is URL-encoded with "+", and the capacity keeps its two decimals and
        // unit.
        assertTrue(sent.contains("&installedCapacity=20.00+kW&") && sent.endsWith("&i18n=en_US"));

        StandIn.login(context, "vplant", "vplant");
        // The demo flag is set by hand because this login does not go through the demo entry of
        // the login screen.
        SharedPreferencesUtils.setData(context, "isDemoPlant", "true");
        View demo = open("105", "Demo Plant", 0).findViewById(R.id.Plantdataview);
        assertEquals("The demo account cannot do this", toastAfter(() -> demo.findViewById(R.id.xiugai).performClick()));
    }

    static ListView devices(PlantInformationAct screen, int rows) throws InterruptedException {
        screen.findViewById(R.id.radio4).performClick();
        ListView lv = screen.findViewById(R.id.Plantdeviceview).findViewById(R.id.lv);
        // The adapter has two more items than there are devices. Rows open from position 1, and
        // the last item holds the load-more control that
        // aPumpSearchAfterLoadingMoreStartsAtTheFirstPage clicks.
        StandIn.idleUntil(() -> lv.getAdapter().getCount() == rows + 2);
        return lv;
    }

    /** Picks a row of the drop-down list the view opens. */
    public static void pick(View anchor, int row) {
        anchor.performClick();
        // The drop-down is the latest popup window, and its rows are in R.id.listview.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        list.performItemClick(null, row, row);
    }

    @Test
    public void listsThePlantsPumpsAndCollectors() throws Exception {
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        View tab = screen.findViewById(R.id.Plantdeviceview);
        ListView lv = devices(screen, 2);
        assertEquals("[Main pump, Tank pump]", rows(tab, R.id.lv, R.id.nametv).toString());
        View pump = lv.getAdapter().getView(1, null, lv);
        assertTrue(text(pump, R.id.simplepowertv).matches("\\d+\\.\\d\\d kW") && text(pump, R.id.totalfdltv).matches("\\d+\\.\\d\\d MWh"));
        // Sort option 0 reverses the default order. Filter option 4 leaves only the tank pump.
        pick(tab.findViewById(R.id.paixulay), 0);
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Tank pump, Main pump]"));
        pick(tab.findViewById(R.id.saixuan_lay), 4);
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Tank pump]"));
        // no pump is at fault: the list empties; then the normal pumps, then all of them once each
        assertEquals("No devices", toastAfter(() -> pick(tab.findViewById(R.id.saixuan_lay), 3)));
        settle();
        assertEquals("[]", rows(tab, R.id.lv, R.id.nametv).toString());
        pick(tab.findViewById(R.id.saixuan_lay), 1);
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Main pump]"));
        pick(tab.findViewById(R.id.saixuan_lay), 0);
        settle();
        assertEquals("[Tank pump, Main pump]", rows(tab, R.id.lv, R.id.nametv).toString());
        tab.findViewById(R.id.sousuo).performClick();
        ((TextView) tab.findViewById(R.id.queryplant_ed)).setText("main");
        ((TextView) tab.findViewById(R.id.queryplant_ed)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Main pump]"));
        // After the search, position 1 is the main pump. The device screen gets its serial,
        // collector, device code and address as strings.
        lv.performItemClick(null, 1, 1);
        Intent pumpScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(NibainqiinfoAct.class.getName(), pumpScreen.getComponent().getClassName());
        assertEquals("PMP0101000001 W0012301000101 3585 1", pumpScreen.getStringExtra("devicesn") + " " + pumpScreen.getStringExtra("devicepn")
                + " " + pumpScreen.getStringExtra("devicecode") + " " + pumpScreen.getStringExtra("deviceaddr"));

        // Drop-down option 1 switches the tab from pumps to the plant's collectors. Row 1's
        // summary counts that collector's devices.
        pick(tab.findViewById(R.id.xiala_lay), 1);
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Valley pump house, Valley roof]"));
        StandIn.idleUntil(() -> text(lv.getAdapter().getView(1, null, lv), R.id.valuetv).equals("Devices 4  Normal 4  Offline 0"));
        // Position 2 is the second collector. It opens CaijiqiinfoAct with its serial and the
        // plant id.
        lv.performItemClick(null, 2, 2);
        Intent collector = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaijiqiinfoAct.class.getName(), collector.getComponent().getClassName());
        assertEquals("W0012301000106 101", collector.getStringExtra("devicepn") + " " + collector.getStringExtra("plantId"));
    }

    static String add(AddcollectAct screen, String pn) throws Exception {
        ((TextView) screen.findViewById(R.id.alias_edt)).setText(pn);
        // Returns the toast that the save produces, whether it reports success or a rejection.
        return toastAfter(() -> screen.findViewById(R.id.save_tv).performClick());
    }

    @Test
    public void addsAScannedCollectorToThePlant() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        View tab = screen.findViewById(R.id.Plantdeviceview);
        ListView lv = devices(screen, 2);
        pick(tab.findViewById(R.id.xiala_lay), 1);
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Valley pump house, Valley roof]"));
        tab.findViewById(R.id.addcaijiqi).performClick();
        StandIn.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 1003 and the plant id in "id".
        assertEquals(CaptureActivity.class.getName() + " 101 1003", scan.intent.getComponent().getClassName()
                + " " + scan.intent.getStringExtra("id") + " " + scan.requestCode);
        // The scanned code comes with spaces around it, and the adding screen shows it trimmed.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("code", " W0012301000201 "));
        AddcollectAct adding = start(AddcollectAct.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("W0012301000201", text(adding.getWindow().getDecorView(), R.id.alias_edt));
        assertEquals("Added", toastAfter(() -> adding.findViewById(R.id.save_tv).performClick()));
        assertTrue(adding.isFinishing());
        // After a successful add, the collector list shows the new serial, which has no alias.
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Valley pump house, Valley roof, W0012301000201]"));

        AddcollectAct again = start(AddcollectAct.class, new Intent(context, AddcollectAct.class).putExtra("code", "W0012301000202").putExtra("id", "101"));
        // Three different serials are each rejected, with the message for their case.
        assertEquals("This collector is already registered", add(again, "W0012301000202"));
        assertEquals("This collector is already registered", add(again, "W0012301000102"));
        assertEquals("Please enter a valid collector serial number", add(again, "W0012301009999"));
    }

    @Test
    public void aDealerAddsAScannedCollectorToItsStock() throws Exception {
        StandIn.login(context, "dealer1", "123456");
        // With "dislist" set and the dealer logged in, the collector goes to dealer1's stock and
        // not to a plant.
        Intent fromHome = new Intent(context, AddcollectAct.class).putExtra("code", "W0012301000203").putExtra("id", "qid").putExtra("dislist", "dislist");
        assertEquals("Added", add(start(AddcollectAct.class, fromHome), "W0012301000203"));
        String stock = StandIn.request(context, Utils.venderfomaturl(context, "&action=webQueryCollectors&pn=W0012301000203&page=0&pagesize=10"));
        assertTrue(stock.contains("\"usr\":\"dealer1\""));
    }

    /** The alarm rows as "sn code status", once the list holds rows rows. */
    static String alarms(ListView lv, int rows) throws InterruptedException {
        // Waits for rows plus the two extra adapter items, then reads positions 1 through rows.
        StandIn.idleUntil(() -> lv.getAdapter().getCount() == rows + 2);
        List<String> r = new ArrayList<>();
        for (int k = 1; k <= rows; k++) {
            View row = lv.getAdapter().getView(k, null, lv);
            r.add(text(row, R.id.name) + " " + text(row, R.id.code) + " " + text(row, R.id.status));
        }
        return r.toString();
    }

    /** Picks a date preset of the calendar popup. */
    static void preset(View alarmView, int button) {
        alarmView.findViewById(R.id.iv_calendar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    static View alarmTab(PlantInformationAct screen) throws InterruptedException {
        screen.findViewById(R.id.radio5).performClick();
        View tab = screen.findViewById(R.id.Plantalarmview);
        ListView lv = tab.findViewById(R.id.lv);
        // An empty list shows alarm_tv, so the tab counts as loaded when that tip shows or rows
        // arrive.
        StandIn.idleUntil(() -> tab.findViewById(R.id.alarm_tv).getVisibility() == View.VISIBLE || lv.getAdapter().getCount() > 2);
        return tab;
    }

    @Test
    public void listsAndFiltersOnePlantsAlarms() throws Exception {
        View tab = alarmTab(open("101", "Green Valley Pumps", 0));
        ListView lv = tab.findViewById(R.id.lv);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.alarm_tv).getVisibility());
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        LocalDate today = LocalDate.now();
        // The alarm date starts at today, and the right arrow cannot move past it.
        assertEquals(today.format(day), text(tab, R.id.tv_start_time));
        tab.findViewById(R.id.rightview).performClick();
        assertEquals(today.format(day), text(tab, R.id.tv_start_time));
        tab.findViewById(R.id.leftview).performClick();
        assertEquals(today.minusDays(1).format(day), text(tab, R.id.tv_start_time));
        // Lets the previous day's query finish before the preset changes the range.
        settle();

        preset(tab, R.id.btn_total);
        assertEquals("[PMP0101000002 102 Cleared, PMP0101000001 301 Cleared, PMP0101000001 105 Cleared, PMP0101000002 105 Cleared, MTR0101000004 401 Cleared, "
                + "MIC0106000001 102 Cleared, ENV0101000003 601 Cleared, PMP0101000001 301 Cleared, ENV0101000003 601 Cleared]", alarms(lv, 9));
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("PV voltage low Water pump", text(first, R.id.info_tv) + " " + text(first, R.id.devcice_typletv));
        // Each filter narrows the one before it: type 2 leaves three alarms, device 1 leaves two,
        // and status 1 leaves none. With none left, the tip shows and the list container is
        // hidden.
        pick(tab.findViewById(R.id.typle_lay), 2);
        assertEquals("[PMP0101000001 301 Cleared, MTR0101000004 401 Cleared, PMP0101000001 301 Cleared]", alarms(lv, 3));
        pick(tab.findViewById(R.id.device_lay), 1);
        assertEquals("[PMP0101000001 301 Cleared, PMP0101000001 301 Cleared]", alarms(lv, 2));
        pick(tab.findViewById(R.id.status_lay), 1);
        StandIn.idleUntil(() -> tab.findViewById(R.id.alarm_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.rl_alarm_list_container).getVisibility());

        // Filters are reset to option 0 in reverse order of setting, then settled so the week
        // preset starts from the unfiltered list.
        pick(tab.findViewById(R.id.status_lay), 0);
        pick(tab.findViewById(R.id.device_lay), 0);
        pick(tab.findViewById(R.id.typle_lay), 0);
        settle();
        preset(tab, R.id.btn_this_week);
        // getValue is 1 on Monday. On a Wednesday, for example, this steps back 2 days, and the
        // week ends six days after Monday.
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        assertEquals(monday.format(day) + "-" + monday.plusDays(6).format(day), text(tab, R.id.tv_start_time) + text(tab, R.id.tv_end_time));
        settle();
        preset(tab, R.id.btn_date_range);
        DatePickerDialog range = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate from = today.minusDays(100);
        ((DatePicker) range.findViewById(R.id.end_picker)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        assertEquals("The start date must not be after the end date", toastAfter(() -> range.findViewById(R.id.btn_confirm).performClick()));
        assertTrue(range.isShowing());
        ((DatePicker) range.findViewById(R.id.end_picker)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        ((DatePicker) range.findViewById(R.id.start_picker)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        range.findViewById(R.id.btn_confirm).performClick();
        assertEquals(false, range.isShowing());
        assertEquals(from.format(day) + "-" + today.format(day), text(tab, R.id.tv_start_time) + text(tab, R.id.tv_end_time));
        // The range from 100 days ago to today holds four of the plant's alarms.
        assertEquals("[PMP0101000002 102 Cleared, PMP0101000001 301 Cleared, PMP0101000001 105 Cleared, PMP0101000002 105 Cleared]", alarms(lv, 4));
    }

    /** The screens the alarm rows of a plant open, by device code, as short class names (a toast for an unknown code). */
    static List<String> routes(String qid, int rows) throws Exception {
        PlantInformationAct screen = open(qid, "", 0);
        View tab = alarmTab(screen);
        ListView lv = tab.findViewById(R.id.lv);
        preset(tab, R.id.btn_total);
        StandIn.idleUntil(() -> lv.getAdapter().getCount() == rows + 2);
        List<String> r = new ArrayList<>();
        for (int k = 1; k <= rows; k++) {
            // The lambda-free loop still copies k, and the row is used both as position and as id.
            int row = k;
            // Clears toasts per row, so a toast from an earlier row cannot be recorded for a row
            // that opens a screen.
            ShadowToast.reset();
            lv.performItemClick(null, row, row);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Records the screen without its ".activitys." prefix, plus the devicecode and
            // deviceaddr extras. When no screen starts, it records the toast.
            r.add(next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getShortClassName().replace(".activitys.", "")
                    + "(" + next.getStringExtra("devicecode") + "," + next.getStringExtra("deviceaddr") + ")");
        }
        return r;
    }

    @Test
    public void anAlarmOpensTheScreenOfItsDeviceType() throws Exception {
        List<String> r = routes("102", 3);
        // Only rows 5 to 7 of plant 101's nine alarms are kept.
        r.addAll(routes("101", 9).subList(4, 7));
        StandIn.login(context, "owner2", "123456");
        // Plant 103 belongs to owner2, so owner2 logs in before its alarms are read.
        r.addAll(routes("103", 2));
        assertEquals("[NibainqiinfoAct(3585,1), DeviceBoxesActivity(1280,2), FanggudaoAct(2560,3), DianbiaoAct(1024,4), NibainqiinfoAct(2816,1), "
                + "JianceyiAct(768,3), NibainqiinfoAct(3585,1), Unknown device type]", r.toString());
    }

    @Test
    public void aPlantOpenedFromAPushStartsOnItsDataTabAndLeavesIt() throws Exception {
        // With the pushMsg extra, the screen opens on radio3's data tab in place of its usual
        // first tab, and other tabs can still be chosen.
        PlantInformationAct screen = start(PlantInformationAct.class, new Intent(context, PlantInformationAct.class)
                .putExtra("qid", "101").putExtra("plantName", "Green Valley Pumps").putExtra("pushMsg", "alarm"));
        assertTrue(((RadioButton) screen.findViewById(R.id.radio3)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Plantdataview).getVisibility());
        screen.findViewById(R.id.radio1).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Plantinfoview).getVisibility());
    }

    @Test
    public void theTimedRefreshReloadsTheShownTabForTheCurrentPeriod() throws Exception {
        View data = open("101", "Green Valley Pumps", 0).findViewById(R.id.Plantdataview);
        LocalDate today = LocalDate.now(), shown = today;
        data.findViewById(R.id.mounthbtn).performClick();
        do {
            data.findViewById(R.id.laftview).performClick();
            shown = shown.minusMonths(1);
        } while (shown.lengthOfMonth() == today.getDayOfMonth());
        int days = shown.lengthOfMonth();
        StandIn.idleUntil(() -> bars(data) == days);
        // Five minutes on the main looper trigger the timed refresh. The month view is then back
        // on the current month, with one bar per day so far.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(today.toString().substring(0, 7), text(data, R.id.timetv));
        StandIn.idleUntil(() -> bars(data) == today.getDayOfMonth());
    }

    @Test
    public void aPumpSearchAfterLoadingMoreStartsAtTheFirstPage() throws Exception {
        for (int k = 0; k < 10; k++) {
            // Ten copies of the main pump with serials ending 0 to 9 are added, so the list has 12
            // pumps and the first page shows 10.
            JsonObject spare = StandIn.row("devices", "sn", "PMP0101000001").deepCopy();
            spare.addProperty("sn", "PMP010100009" + k);
            spare.addProperty("alias", "Spare pump " + k);
            StandIn.rows("devices").add(spare);
        }
        PlantInformationAct screen = open("101", "Green Valley Pumps", 0);
        View tab = screen.findViewById(R.id.Plantdeviceview);
        ListView lv = devices(screen, 10);
        ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
        StandIn.idleUntil(() -> lv.getAdapter().getCount() == 12 + 2);
        tab.findViewById(R.id.sousuo).performClick();
        ((TextView) tab.findViewById(R.id.queryplant_ed)).setText("main");
        ((TextView) tab.findViewById(R.id.queryplant_ed)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.idleUntil(() -> rows(tab, R.id.lv, R.id.nametv).toString().equals("[Main pump]"));
    }

    @Test
    public void aFailedAlarmQueryClosesItsProgressDialog() throws Exception {
        View tab = alarmTab(open("101", "Green Valley Pumps", 0));
        // alarms without a text make the server fail the query
        for (JsonObject alarm : StandIn.rows("alarms")) alarm.remove("desc");
        preset(tab, R.id.btn_total);
        // Reads the tab's private dialog field to watch the progress dialog, which must close when
        // the query fails.
        Dialog progress = ReflectionHelpers.getField(tab, "dialog");
        assertTrue(progress.isShowing());
        settle();
        assertFalse(progress.isShowing());
    }
}
