/*
 * Checks the owner's home screen from login onwards: the overview tab with its figures and day,
 * month, year and total chart; the plant list with paging, filters, sort and search; the map card
 * that rotates through plants; the "me" tab with profile, counts, update, cache and logout; and
 * the bind-phone prompt. Expected figures are not hard-coded where they can be fetched: the
 * helpers ask the server the same query the screen makes and format it with the app's own Utils,
 * so screen and test agree. Screens are started from the intents the home itself fires, and tab
 * radios switch between overview, list, map and "me".
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.MessageEvent;
import com.calmeto.smartclient.bean.Plantlistbean;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static com.calmeto.smartclient.StandIn.settle;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.ask;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.bars;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.pick;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.start;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's home as login opens it: overview, chart, plant list, map, "me", the prompts and leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeActiviTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** Logs usr in and opens the home with the intent LogoMainActivity starts after a login. */
    static HomeActivi home(String usr, String pwd) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Logging in first stores the session, so the home's own requests are answered as that
        // user.
        StandIn.login(app, usr, pwd);
        // Putting an empty Bundle makes getExtras() return a non-null bundle, just as after a real
        // login.
        return start(HomeActivi.class, new Intent(app, HomeActivi.class).putExtras(new Bundle()));
    }

    /** Opens "me", taps the row and opens the screen it started, with the intent it was started with. */
    static <T extends Activity> T fromMe(HomeActivi home, int row, Class<T> screen) throws InterruptedException {
        home.findViewById(R.id.radio4).performClick();
        home.findViewById(row).performClick();
        Intent it = shadowOf(home).getNextStartedActivity();
        // Checking the target class here makes a wrong row fail with a clear message instead of
        // inside start.
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return start(screen, it);
    }

    /** The shown dialog whose title (tv1) is the string, or null. */
    static Dialog dialog(int title) {
        String want = RuntimeEnvironment.getApplication().getString(title);
        // Shown dialogs include ones already dismissed, so isShowing is checked, and dialogs
        // without a tv1 view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(R.id.tv1);
            if (d.isShowing() && tv != null && want.equals(tv.getText().toString())) return d;
        }
        return null;
    }

    /**
     * The daily water figure the screen shows for a date, taken from the server and formatted as
     * the screen formats it; an empty date asks for the total.
     */
    static String water(String date) throws Exception {
        return Utils.decimalDeal(ask("&action=queryPlantsEnergysWp&date=" + date).getString("pump_today"));
    }

    /** Opens the plant-list tab and waits for its first rows, n of them. */
    private static ListView plantList(HomeActivi home, int n) throws InterruptedException {
        home.findViewById(R.id.radio2).performClick();
        ListView lv = home.findViewById(R.id.lv);
        StandIn.idleUntil(() -> names(lv).size() == n);
        return lv;
    }

    private static List<String> names(ListView lv) {
        List<String> r = new ArrayList<>();
        // Position 0 is not a plant row and trailing footers are excluded, so only plant names are
        // returned; with two plants, getCount() is 3.
        for (int k = 1; k < lv.getCount() - lv.getFooterViewsCount(); k++) r.add(((Plantlistbean) lv.getItemAtPosition(k)).getName());
        return r;
    }

    @Test
    public void overviewOfAllMyPlants() throws Exception {
        StandIn.clearOfTheNextReading();
        HomeActivi home = home("owner1", "123456");
        View m = home.findViewById(R.id.coort1);
        // Waiting on the first figure means the overview's replies have arrived before the other
        // fields are read.
        waitText(m, R.id.allzhuangjirltv, "45.00");
        waitText(m, R.id.leijisy, Utils.decimalDeal(ask("&action=queryPlantsProfitStatistic").getString("profit")));
        assertEquals(Utils.decimalDeal(ask("&action=queryPlantsActiveOuputPowerCurrent").getString("outputPower")), text(m, R.id.allrepowertv));
        assertEquals(water(LocalDate.now().toString()), text(m, R.id.daysum));
        // owner1 has two plants, which split 1, 1 and 0 across the three counts.
        assertEquals("1 1 0", text(m, R.id.zc_sum) + " " + text(m, R.id.yc_sum) + " " + text(m, R.id.lx_sum));
        assertEquals("Today's income(¥)", text(m, R.id.daytv1));
        assertEquals(R.drawable.mainfar_alarm, shadowOf(m.findViewById(R.id.top_rightview).getBackground()).getCreatedFromResId());
        m.findViewById(R.id.top_right_lay).performClick();
        assertEquals(AlarmAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chartStepsByDayMonthYearAndTotal() throws Exception {
        StandIn.clearOfTheNextReading();
        View m = home("owner1", "123456").findViewById(R.id.coort1);
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1), lastMonth = today.minusMonths(1);
        MLineChart line = m.findViewById(R.id.chartlin);
        assertEquals(today.toString(), text(m, R.id.timetv));
        // The day chart has one point every five minutes from midnight up to now; at 10:37 that is
        // 12*10 + 37/5 + 1 = 128 points.
        StandIn.idleUntil(() -> line.getData().getXVals().size() == 12 * LocalTime.now().getHour() + LocalTime.now().getMinute() / 5 + 1);

        m.findViewById(R.id.left_layout).performClick();
        assertEquals(yesterday.toString(), text(m, R.id.timetv));
        waitText(m, R.id.daysum, water(yesterday.toString()));
        waitText(m, R.id.dayshouyi, Utils.decimalDeal(ask("&action=queryPlantsProfitStatisticOneDay&date=" + yesterday).getString("profit")));
        // A full past day has 24*12 = 288 points.
        StandIn.idleUntil(() -> line.getData().getXVals().size() == 288);
        m.findViewById(R.id.right_layout).performClick();
        // The first tap returns to today; the second changes nothing, because the date does not
        // move past today.
        m.findViewById(R.id.right_layout).performClick();
        assertEquals(today.toString(), text(m, R.id.timetv));

        m.findViewById(R.id.yuebtn).performClick();
        // In month mode the label is the "yyyy-MM" part of the date, and the bar count equals the
        // days elapsed so far this month.
        assertEquals(today.toString().substring(0, 7), text(m, R.id.timetv));
        StandIn.idleUntil(() -> bars(m) == today.getDayOfMonth());
        assertEquals(View.VISIBLE, m.findViewById(R.id.chartbar).getVisibility());
        assertEquals(View.INVISIBLE, m.findViewById(R.id.chartlin).getVisibility());
        m.findViewById(R.id.left_layout).performClick();
        assertEquals(lastMonth.toString().substring(0, 7), text(m, R.id.timetv));
        waitText(m, R.id.daysum, water(lastMonth.toString().substring(0, 7)));
        // A past month shows one bar for each of its days, for example 31 for a 31-day month.
        StandIn.idleUntil(() -> bars(m) == lastMonth.lengthOfMonth());

        m.findViewById(R.id.yearbtn).performClick();
        assertEquals("" + today.getYear(), text(m, R.id.timetv));
        StandIn.idleUntil(() -> bars(m) == today.getMonthValue());
        m.findViewById(R.id.totalbtn).performClick();
        assertEquals(View.INVISIBLE, m.findViewById(R.id.timetv).getVisibility());
        waitText(m, R.id.daysum, water(""));
        // The total view hides the date label and never shows fewer than four bars.
        StandIn.idleUntil(() -> bars(m) == Math.max(4, today.getYear() - 2022));
        m.findViewById(R.id.left_layout).performClick();
        m.findViewById(R.id.right_layout).performClick();
        // In total mode the arrows do not change the period, so after the replies settle the total
        // is unchanged.
        settle();
        assertEquals(water(""), text(m, R.id.daysum));
    }

    @Test
    public void plantListShowsMyPlantsAndOpensOne() throws Exception {
        StandIn.clearOfTheNextReading();
        HomeActivi home = home("owner1", "123456");
        home.findViewById(R.id.radio2).performClick();
        ListView lv = home.findViewById(R.id.lv);
        // Three items means the non-plant row at position 0 plus owner1's two plants, and all of
        // them are laid out as children.
        StandIn.idleUntil(() -> lv.getCount() == 3 && lv.getChildCount() == 3);
        View row = lv.getChildAt(1);
        assertEquals("Green Valley Pumps", text(row, R.id.name_tv));
        assertEquals("JiangsuNanjingJiangningLukou1 Valley Road", text(row, R.id.address_tv));
        String energy = ask("&action=queryPlantEnergyDay&plantid=101&date=" + LocalDate.now()).getString("energy");
        assertTrue(text(row, R.id.energy_tv).startsWith("Today's energy: " + Utils.unitConversionToStr(energy, 1)));
        // The income line is 1.2 times the day's energy, passed through decimalDeal.
        assertEquals("Today's income: ¥" + Utils.decimalDeal(1.2f * Float.parseFloat(energy) + ""), text(row, R.id.income_tv));

        // Position 2 is the second plant, so the started intent carries plant 102's id and name.
        shadowOf(lv).performItemClick(2);
        Intent it = shadowOf(home).getNextStartedActivity();
        assertEquals(PlantInformationAct.class.getName(), it.getComponent().getClassName());
        assertEquals("102 Hillside Farm", it.getStringExtra("qid") + " " + it.getStringExtra("plantName"));
        home.findViewById(R.id.abbbtn).performClick();
        assertEquals(AddPlantAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plantListFiltersSortsSearchesAndPages() throws Exception {
        StandIn.login(app, "owner1", "123456");
        // Nine extra plants bring owner1 to eleven, one more than the first page of ten holds.
        for (int k = 1; k <= 9; k++) ask("&action=addPlant&name=Field+" + k);
        HomeActivi home = home("owner1", "123456");
        ListView lv = plantList(home, 10);
        assertEquals("Field 1", names(lv).get(0));
        assertEquals(1, lv.getFooterViewsCount());
        // The footer view loads the next page; once the last plant is in, the footer is removed.
        lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
        StandIn.idleUntil(() -> names(lv).size() == 11);
        assertEquals("Hillside Farm", names(lv).get(10));
        assertEquals(0, lv.getFooterViewsCount());

        // Option 2 of the first filter keeps only the abnormal plant, and the tab label switches
        // to match.
        pick(home.findViewById(R.id.lay1), 2);
        StandIn.idleUntil(() -> names(lv).equals(List.of("Hillside Farm")));
        assertEquals("Abnormal", text(home.findViewById(R.id.coort2), R.id.plant));
        pick(home.findViewById(R.id.lay1), 0);
        // Returning the filter to option 0 and choosing sort option 5 puts Hillside Farm first,
        // ahead of Green Valley Pumps.
        pick(home.findViewById(R.id.lay2), 5);
        StandIn.idleUntil(() -> names(lv).size() == 10 && names(lv).get(1).equals("Green Valley Pumps"));
        assertEquals("Hillside Farm", names(lv).get(0));

        EditText search = home.findViewById(R.id.coort2).findViewById(R.id.queryplant_ed);
        // The search is case-insensitive, so "VALLEY" finds Green Valley Pumps.
        search.setText("VALLEY");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.idleUntil(() -> names(lv).equals(List.of("Green Valley Pumps")));
        search.setText("nowhere");
        // A search with no match clears the list and shows the no-data toast.
        assertEquals(app.getString(R.string.no_data), toastAfter(() -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        assertEquals(List.of(), names(lv));
    }

    @Test
    public void deletesAPlantFromTheList() throws Exception {
        HomeActivi home = home("owner1", "123456");
        ListView lv = plantList(home, 2);
        // Long-pressing position 1, the first plant, opens a menu whose first entry deletes the
        // plant after a confirmation.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_confirm), ((TextView) confirm.findViewById(R.id.tv2)).getText().toString());
        assertEquals(app.getString(R.string.delete_station_succ), toastAfter(() -> confirm.findViewById(R.id.okbtn).performClick()));
        assertEquals(List.of("Hillside Farm"), names(lv));
        // The server's count confirms the deletion reached the backend, not just the list.
        assertEquals(1, ask("&action=queryPlantCount").getInt("count"));

        home.findViewById(R.id.radio3).performClick();
        // The map tab then shows the remaining plant, so the deletion is seen outside the list
        // too.
        waitText(home.getWindow().getDecorView(), R.id.google_plantname, "Hillside Farm");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void mapShowsMyPlantsInTurnFindsOneAndNavigates() throws Exception {
        HomeActivi home = home("owner1", "123456");
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.radio3).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.map_layout1).getVisibility());
        // The card first shows the first plant; idling the main looper lets its timer advance to
        // the next plant and then wrap back round.
        assertEquals("Green Valley Pumps 1 Valley Road", text(root, R.id.plantname) + " " + text(root, R.id.address));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Hillside Farm 8 Hill Lane", text(root, R.id.plantname) + " " + text(root, R.id.address));
        // Hillside Farm is the abnormal plant, so the card shows the warning icon.
        assertEquals(R.drawable.warning_plant, shadowOf(((ImageView) home.findViewById(R.id.status_iv)).getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Green Valley Pumps", text(root, R.id.plantname));

        // A marker click selects the plant by the marker's title and snippet.
        home.markerClickListener.onMarkerClick(new Marker(new MarkerOptions().title("Hillside Farm").snippet("8 Hill Lane")));
        assertEquals("Hillside Farm 8 Hill Lane", text(root, R.id.plantname) + " " + text(root, R.id.address));
        EditText search = home.findViewById(R.id.map_plant_et);
        search.setText("Green");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Green Valley Pumps", text(root, R.id.plantname));
        // After a search the card stays on the plant it found, even after ten seconds of idle
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Green Valley Pumps", text(root, R.id.plantname));
        home.findViewById(R.id.daohang).performClick();
        // Navigation opens a web navigation URI with the selected plant's coordinates; the pattern
        // accepts any extra decimals.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().matches("https://uri\\.amap\\.com/navigation\\?to=118\\.86\\d*,31\\.7\\d*"));
        home.findViewById(R.id.addpbtn).performClick();
        assertEquals(AddPlantAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void bindPhonePromptOnceADayNotForAViewer() throws Exception {
        HomeActivi home = home("owner2", "123456");
        StandIn.idleUntil(() -> dialog(R.string.bind_phone_title) != null);
        dialog(R.string.bind_phone_title).findViewById(R.id.okbtn).performClick();
        assertEquals(UsersecurityAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Resetting the dialog record means the next check only sees dialogs from the second home,
        // which must not prompt again on the same day.
        ShadowDialog.reset();
        home("owner2", "123456");
        assertNull(dialog(R.string.bind_phone_title));

        // Clearing the once-a-day records makes sure the viewer misses the prompt because of its
        // role, not because owner2 was already prompted.
        for (String key : new String[]{"bindTipsTimeInterval", "isShowPhoneTips"}) SharedPreferencesUtils.removeData(app, key);
        HomeActivi viewer = home("viewer1", "123456");
        assertEquals("false", SharedPreferencesUtils.get(app, "userBindStatus"));
        assertNull(dialog(R.string.bind_phone_title));
        viewer.findViewById(R.id.radio4).performClick();
        assertEquals(app.getString(R.string.user_type_viewer), text(viewer.findViewById(R.id.coort4), R.id.user_type));

        SharedPreferencesUtils.removeData(app, "bindTipsTimeInterval");
        ShadowToast.reset();
        // For this account the prompt time is still recorded, but neither a toast nor the prompt
        // appears.
        home("vplant", "vplant");
        assertTrue(SharedPreferencesUtils.get(app, "bindTipsTimeInterval").length() > 0);
        assertNull(ShadowToast.getLatestToast());
        assertNull(dialog(R.string.bind_phone_title));
    }

    @Test
    public void meShowsMyProfileCountsAndAnUpdate() throws Exception {
        HomeActivi home = home("owner1", "123456");
        home.findViewById(R.id.radio4).performClick();
        View me = home.findViewById(R.id.coort4);
        waitText(me, R.id.idtv, "ID:4");
        assertEquals("owner1 Administrator", text(me, R.id.usertv) + " " + text(me, R.id.user_type));
        waitText(me, R.id.devicesum_tv, "" + ask("&action=queryDeviceCount").getInt("count"));
        // The plant and alarm counts load separately, so both are awaited together as one string.
        StandIn.waitFor("2 2", () -> text(me, R.id.plantsum_tv) + " " + text(me, R.id.alarm_count_tv));
        // The update hint appears only after the version check replies, and tapping the row opens
        // the download screen.
        StandIn.idleUntil(() -> me.findViewById(R.id.about_me_update_tips).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.update_version_lay).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AboutthisappAct about = fromMe(home, R.id.linlay5, AboutthisappAct.class);
        assertEquals(app.getString(R.string.app_name) + " V 1.0.0", text(about, R.id.app_name_tv) + " " + text(about, R.id.app_version_tv));
    }

    @Test
    public void clearsTheCache() throws Exception {
        HomeActivi home = home("owner1", "123456");
        File cached = new File(app.getCacheDir(), "picasso-cache/a");
        // The cache clear is run twice: first without storage permission, then with it granted.
        for (int k = 0; k < 2; k++) {
            cached.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cached)) {
                // 2048 bytes is shown as 2048/1024 = "2.00KB".
                out.write(new byte[2048]);
            }
            home.findViewById(R.id.radio1).performClick();
            // Leaving the "me" tab and coming back makes it measure the cache again after the file
            // is rewritten.
            home.findViewById(R.id.radio4).performClick();
            View me = home.findViewById(R.id.coort4);
            assertEquals("2.00KB", text(me, R.id.tv_cache));
            if (k == 1) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertEquals(app.getString(R.string.clear_cache_tips_succ), toastAfter(() -> me.findViewById(R.id.clear_cache_layout).performClick()));
            // without the storage permission it is asked for first
            if (k == 0) assertEquals(124, shadowOf(home).getLastRequestedPermission().requestCode);
            assertEquals("0B", text(me, R.id.tv_cache));
            assertFalse(cached.exists());
        }
        // With nothing cached, the same row answers that no clearing is needed.
        assertEquals(app.getString(R.string.about_me_clear_cache_no_need), toastAfter(() -> home.findViewById(R.id.clear_cache_layout).performClick()));
    }

    @Test
    public void logsOutOrLeavesAChildLoginAndExitsOnTwoBacks() throws Exception {
        HomeActivi home = home("owner1", "123456");
        SharedPreferencesUtils.setData(app, "pass", "123456"); // as a login with "remember password" keeps it
        fromMeTap(home, R.id.tuichu);
        assertEquals(LogoMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logging out returns to the login screen, closes the home and clears both the token and
        // the stored password.
        assertTrue(home.isFinishing());
        assertEquals("", SharedPreferencesUtils.get(app, "token"));
        assertEquals("", SharedPreferencesUtils.get(app, "pass"));

        // In a child login, logging out only closes the child session: it broadcasts the close
        // action, resets the flag and leaves the token in place.
        Utils.isChildLogin = true;
        HomeActivi child = home("owner2", "123456");
        fromMeTap(child, R.id.tuichu);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.calmeto.childUserClose", sent.get(sent.size() - 1).getAction());
        assertTrue(child.isFinishing());
        assertFalse(Utils.isChildLogin);
        assertTrue(SharedPreferencesUtils.get(app, "token").length() > 0);

        HomeActivi again = home("owner1", "123456");
        // The first back press only warns with a toast; a second press closes the home.
        assertEquals(app.getString(R.string.app_login_out_tips), toastAfter(again::onBackPressed));
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /**
     * Unlike fromMe, this only taps the row, for rows that do not start a new screen.
     */
    private static void fromMeTap(HomeActivi home, int id) {
        home.findViewById(R.id.radio4).performClick();
        home.findViewById(id).performClick();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void mapKeepsAPlantWithoutAnAddress() throws Exception {
        // Plant 101 loses its address on the server, yet it must still get a marker, a card and a
        // place in search.
        StandIn.row("plants", "pid", 101).remove("address");
        HomeActivi home = home("owner1", "123456");
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.radio3).performClick();
        settle();
        assertEquals(2, ReflectionHelpers.<List<Marker>>getField(home, "markerlist").size());
        // With no address, the card's address field is empty, which leaves a trailing space in the
        // joined string.
        assertEquals("Green Valley Pumps ", text(root, R.id.plantname) + " " + text(root, R.id.address));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Hillside Farm", text(root, R.id.plantname));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Green Valley Pumps", text(root, R.id.plantname));
        EditText search = home.findViewById(R.id.map_plant_et);
        search.setText("Green");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Green Valley Pumps", text(root, R.id.plantname));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void mapReloadsEveryPageOnTheMainThreadAfterAnAddressChange() throws Exception {
        StandIn.login(app, "owner1", "123456");
        // Fifty extra plants give 52 in all, more than one page, so every page has to be fetched.
        for (int k = 1; k <= 50; k++) ask("&action=addPlant&name=Field+" + k);
        HomeActivi home = home("owner1", "123456");
        Set<Thread> drawing = Collections.synchronizedSet(new HashSet<>());
        // The map is replaced by one that records the thread of each addMarker call.
        ReflectionHelpers.setField(home, "aMap", new AMap() {
            @Override
            public Marker addMarker(MarkerOptions options) {
                drawing.add(Thread.currentThread());
                return super.addMarker(options);
            }
        });
        // Posting the address-change event before opening the map forces a full reload of the
        // markers.
        EventBus.getDefault().post(new MessageEvent("plant_address_refersh_action"));
        home.findViewById(R.id.radio3).performClick();
        settle();
        assertEquals(52, ReflectionHelpers.<List<Marker>>getField(home, "markerlist").size());
        // Every marker, from every page, must be added on the main looper's thread.
        assertEquals(Set.of(getMainLooper().getThread()), drawing);
    }

    @Test
    public void plantListKeepsItsSortUnderAFilterAndShowsAPlantWithoutProfit() throws Exception {
        HomeActivi home = home("owner1", "123456");
        ListView lv = plantList(home, 2);
        // Sort option 5 puts Hillside Farm first; re-applying filter option 0 must keep that
        // order.
        pick(home.findViewById(R.id.lay2), 5);
        StandIn.idleUntil(() -> names(lv).equals(List.of("Hillside Farm", "Green Valley Pumps")));
        pick(home.findViewById(R.id.lay1), 0);
        settle();
        assertEquals(List.of("Hillside Farm", "Green Valley Pumps"), names(lv));

        // With the profit field removed, the reloaded row for plant 102 (first under this sort)
        // must show zero income rather than fail.
        StandIn.row("plants", "pid", 102).remove("profit");
        pick(home.findViewById(R.id.lay1), 0);
        StandIn.waitFor("Today's income: ¥0.0", () -> text(lv.getAdapter().getView(1, null, lv), R.id.income_tv));
    }

    @Test
    public void updateRowHandsTheNewVersionsLinkToTheDownload() throws Exception {
        HomeActivi home = home("owner1", "123456");
        home.findViewById(R.id.radio4).performClick();
        View me = home.findViewById(R.id.coort4);
        StandIn.idleUntil(() -> me.findViewById(R.id.about_me_update_tips).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.update_version_lay).performClick();
        // The extra passed to the download screen is the link the update check returned.
        assertEquals("http://app.monitor.example/bin/SmartClient.apk", shadowOf(home).getNextStartedActivity().getStringExtra(ConstantData.UPDATE_URL));
    }

    @Test
    public void overviewTabResetsTheProfitDateAndShowsSmallFlowsInLitres() throws Exception {
        StandIn.clearOfTheNextReading();
        View m = home("owner1", "123456").findViewById(R.id.coort1);
        LocalDate today = LocalDate.now();
        // Stepping back a day and then pressing the day button must return both the date and the
        // daily profit to today.
        m.findViewById(R.id.left_layout).performClick();
        settle();
        m.findViewById(R.id.daybtn).performClick();
        settle();
        assertEquals(today.toString(), text(m, R.id.timetv));
        assertEquals(Utils.decimalDeal(ask("&action=queryPlantsProfitStatisticOneDay&date=" + today).getString("profit")), text(m, R.id.dayshouyi));

        // Devices with a tiny flow reading make the day chart label its series in litres per hour.
        for (JsonObject dev : StandIn.rows("devices")) if (dev.has("flow")) dev.addProperty("flow", 0.01);
        m.findViewById(R.id.daybtn).performClick();
        MLineChart line = m.findViewById(R.id.chartlin);
        StandIn.idleUntil(() -> line.getData().getDataSets().get(0).getLabel().equals(" (L/h)"));
    }
}
