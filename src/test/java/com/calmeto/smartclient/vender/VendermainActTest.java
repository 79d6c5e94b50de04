/*
 * Exercises the vendor and dealer home screen under Robolectric against the StandIn server rule.
 * Each test logs in through open, switches tabs with tab, reads list rows from adapters with rows
 * and waitRows, and follows started screens with next; the other vender tests reuse these static
 * helpers. Tests cover the guide dialog and counts, plant and device lists with their filters and
 * shares, scanning a collector into stock, account lists, searches and paged groups, and the alarm
 * tab. They also cover entering an owner's or dealer's account and returning, a recreated home,
 * row text from a hand-built reply, and list reloads.
 */
package com.calmeto.smartclient.vender;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.Zxing.CameraFrames;
import com.calmeto.smartclient.activitys.AboutVenderadmininfoAct;
import com.calmeto.smartclient.activitys.AddcollectAct;
import com.calmeto.smartclient.activitys.AdmininfoAct;
import com.calmeto.smartclient.activitys.CaijiqiinfoAct;
import com.calmeto.smartclient.activitys.DeviceBoxesActivity;
import com.calmeto.smartclient.activitys.DianbiaoAct;
import com.calmeto.smartclient.activitys.FanggudaoAct;
import com.calmeto.smartclient.activitys.HomeActivi;
import com.calmeto.smartclient.activitys.JianceyiAct;
import com.calmeto.smartclient.activitys.LogoMainActivity;
import com.calmeto.smartclient.activitys.NibainqiinfoAct;
import com.calmeto.smartclient.activitys.PlantInformationAct;
import com.calmeto.smartclient.activitys.VenderSubAccountManageActivity;
import com.calmeto.smartclient.activitys.WelcomeActivityTest;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.custom.GuideDialog;
import com.calmeto.smartclient.fragment.Venderadminfag;
import com.calmeto.smartclient.fragment.Venderalarmfag;
import com.calmeto.smartclient.fragment.Venderdevicefag;
import com.calmeto.smartclient.fragment.Vendermianfag;
import com.calmeto.smartclient.fragment.Venderplantfag;
import com.calmeto.smartclient.utils.DataUtils;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.pick;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VendermainActTest {
    /**
     * The Robolectric application, used for strings, preferences, the cache directory and StandIn
     * requests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** Logs usr in (a vendor or dealer: StandIn.login saves the session with type "1") and opens its home as WelcomeActivity does, with no extras. */
    public static ActivityController<VendermainAct> open(String usr) throws Exception {
        StandIn.login(RuntimeEnvironment.getApplication(), usr, "123456");
        // setup runs create, start and resume; the controller is returned so tests can later
        // pause, stop, restart or recreate the home.
        return Robolectric.buildActivity(VendermainAct.class).setup();
    }

    /** Checks a tab and returns its fragment's view once its replies are in. */
    public static View tab(Activity home, int radio, Class<?> fragment) throws InterruptedException {
        // The click checks the radio button, and settle lets the fragment's requests and replies
        // finish before its view is read.
        home.findViewById(radio).performClick();
        StandIn.settle();
        // The fragment is looked up with its class name as tag, so the home must add each tab
        // fragment under that tag.
        return ((VendermainAct) home).getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    /** The texts (view text) of a list's rows. */
    public static List<String> rows(View root, int list, int text) {
        ListView lv = root.findViewById(list);
        ListAdapter a = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        // Each row is inflated anew with getView(k, null, lv), so it reflects the adapter's data
        // rather than the screen. Positions with a null item are skipped; in the paged lists these
        // are the leading position and the load-more footer.
        for (int k = 0; k < a.getCount(); k++) if (a.getItem(k) != null) rows.add(((TextView) a.getView(k, null, lv).findViewById(text)).getText().toString());
        return rows;
    }

    public static void waitRows(View root, int list, int text, String... want) throws InterruptedException {
        // Waits until the row texts equal want in order; with no want it waits for an empty list.
        StandIn.waitFor(Arrays.asList(want), () -> rows(root, list, text));
    }

    /** The texts of the views, space-separated. */
    static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // A space goes before every text but the first, so three ids give "5 5 18".
        for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(text(root, id));
        return s.toString();
    }

    /** Taps a list's first row. */
    static void tapFirst(View root, int list) {
        ((ListView) root.findViewById(list)).performItemClick(null, 1, 1);
    }

    /** Taps a list's footer, which loads the next page. */
    static void more(View root, int list) {
        // The footer is the adapter's last position, and its first child is the load-more control.
        // In the alarm list with 16 rows that is position 17, after the leading position 0.
        ListView lv = root.findViewById(list);
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    /** The screen the activity started (waited for and checked to be cls), opened as WelcomeActivityTest.next opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // peek leaves the intent in place, so WelcomeActivityTest.next can still take it once its
        // class has been checked.
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(cls.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return cls.cast(WelcomeActivityTest.next(from));
    }

    @Test
    public void homeShowsTheGuideMessageTheCountsAndMe() throws Exception {
        // isClosed is static and outlives a single test; it is reset here so this home shows the
        // guide again.
        DataUtils.isClosed = false;
        VendermainAct home = open("vendor1").get();
        // The guide is found by its type among all shown dialogs, since it need not be the latest.
        StandIn.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof GuideDialog));
        Dialog guide = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog).findFirst().get();
        assertEquals("Maintenance notice", text(guide.getWindow().getDecorView(), R.id.content_title));
        guide.findViewById(R.id.btn_close_iv).performClick();
        assertTrue(DataUtils.isClosed);

        View main = tab(home, R.id.radio2, Vendermianfag.class);
        // Owners, plants and devices, in that order.
        StandIn.waitFor("5 5 18", () -> texts(main, R.id.owner_count_tv, R.id.plant_count_tv, R.id.device_count_tv));
        // Utils.vcode is static and filled from a reply; the vendor's code carries a trailing
        // comma.
        StandIn.waitFor("V1001,", () -> Utils.vcode);

        // 2048 zero bytes make the cache size read 2.00KB (2048 / 1024), and clearing the cache
        // must delete this file.
        File cached = Files.write(new File(app.getCacheDir(), "tile.png").toPath(), new byte[2048]).toFile();
        main.findViewById(R.id.me_lay).performClick();
        AboutVenderadmininfoAct me = next(home, AboutVenderadmininfoAct.class);
        View page = me.getWindow().getDecorView();
        waitText(page, R.id.usertv, "vendor1");
        assertEquals("ID:1 5 18 5 2.00KB", texts(page, R.id.idtv, R.id.plantsum_tv, R.id.devicesum_tv, R.id.xinxisum_tv, R.id.tv_cache));
        // Storage permissions are granted before the clear button is tapped, and the toast must be
        // the success text.
        shadowOf(me.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(app.getString(R.string.clear_cache_tips_succ), toastAfter(() -> me.findViewById(R.id.rl_clear_cache).performClick()));
        assertFalse(cached.exists());

        me.findViewById(R.id.right).performClick();
        assertEquals("vendor1", next(me, AdmininfoAct.class).getIntent().getStringExtra("username"));
        me.findViewById(R.id.tuichu).performClick();
        next(me, LogoMainActivity.class);
        // Logging out finishes both the about screen and the home beneath it, and empties the
        // saved vendor token.
        assertTrue(me.isFinishing() && home.isFinishing());
        assertEquals("", SharedPreferencesUtils.get(app, "venderToken"));
    }

    @Test
    public void plantListShowsStatusStatisticsFiltersAndOpensAPlant() throws Exception {
        VendermainAct home = open("vendor1").get();
        View plants = tab(home, R.id.radio1, Venderplantfag.class);
        // The default order is by name, ascending; index 1 of the sort list reverses it.
        waitRows(plants, R.id.listview, R.id.tv_name, "Demo Plant", "Desert Well", "Green Valley Pumps", "Hillside Farm", "River Bend Irrigation");
        // Five plants: two normal, one faulty, one needing attention and one offline. 2 of 5 shows
        // as 40.00%, while the total's share is written 100.0%.
        StandIn.waitFor("5 100.0% 2 40.00% 1 20.00% 1 20.00% 1 20.00%", () -> texts(plants, R.id.allplantsums, R.id.all_plant_percent, R.id.zcplantsums,
                R.id.zc_plant_percent, R.id.gzplantsums, R.id.gj_plant_percent, R.id.attention_plant_sum, R.id.attention_plant_percent, R.id.lxplantsums, R.id.lx_plant_percent));

        pick(plants.findViewById(R.id.paixu_lay), 1);
        waitRows(plants, R.id.listview, R.id.tv_name, "River Bend Irrigation", "Hillside Farm", "Green Valley Pumps", "Desert Well", "Demo Plant");
        // The first tap on the right view opens the search field; the second, after the text is
        // set, runs the search, and "valley" matches "Green Valley Pumps" despite the case.
        plants.findViewById(R.id.rightview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) plants.findViewById(R.id.et_search_plant)).setText("valley");
        plants.findViewById(R.id.rightview).performClick();
        waitRows(plants, R.id.listview, R.id.tv_name, "Green Valley Pumps");
        ((EditText) plants.findViewById(R.id.et_search_plant)).setText("");
        // The search text is emptied first, so the status filter (index 2) applies to all plants
        // and leaves Hillside Farm.
        pick(plants.findViewById(R.id.status_lay), 2);
        waitRows(plants, R.id.listview, R.id.tv_name, "Hillside Farm");

        tapFirst(plants, R.id.listview);
        // getNextStartedActivity consumes the intent; qid is read as a string extra and uid as an
        // int extra.
        Intent plant = shadowOf(home).getNextStartedActivity();
        assertEquals(PlantInformationAct.class.getName() + " 102 4", plant.getComponent().getClassName() + " " + plant.getStringExtra("qid") + " " + plant.getIntExtra("uid", 0));
    }

    @Test
    public void statusSharesOfPlantsAndDevices() {
        // 3 of 8 is 37.50%; a zero total gives "0.0%" instead of dividing by zero.
        assertEquals("37.50% 0.0%", Venderplantfag.myPercent(3, 8) + " " + Venderplantfag.myPercent(0, 0));
        // Devices format their shares the same way: 2 of 3 is 66.67%, and a zero total gives
        // "0.0%" even with a nonzero count.
        assertEquals("66.67% 0.0%", Venderdevicefag.myPercent(2, 3) + " " + Venderdevicefag.myPercent(1, 0));
    }

    @Test
    public void deviceListShowsStatusStatisticsFiltersAndOpensTheDevice() throws Exception {
        VendermainAct home = open("vendor1").get();
        View devices = tab(home, R.id.radio4, Venderdevicefag.class);
        waitRows(devices, R.id.listview, R.id.tv_name, "Inverter", "Demo inverter");
        // Eighteen devices in five states: 13 of 18 is 72.22%, 1 of 18 is 5.56% and 2 of 18 is
        // 11.11%.
        StandIn.waitFor("13 72.22% 1 5.56% 1 5.56% 1 5.56% 2 11.11%", () -> texts(devices, R.id.zcsums, R.id.zcbi, R.id.jgsums, R.id.jgbi, R.id.gzsums, R.id.gzbi,
                R.id.standby_nums, R.id.standby_persent, R.id.lxsums, R.id.lxbi));
        // The add button is invisible for a vendor; the dealer tests find it shown.
        assertEquals(View.INVISIBLE, devices.findViewById(R.id.addlay).getVisibility());

        // Type index 2 lists the meters and device_typle index 5 narrows them to one; type index 1
        // then lists the weather stations.
        pick(devices.findViewById(R.id.center_lay), 2);
        waitRows(devices, R.id.listview, R.id.tv_name, "Grid meter", "Field meter");
        pick(devices.findViewById(R.id.device_typle), 5);
        waitRows(devices, R.id.listview, R.id.tv_name, "Field meter");
        pick(devices.findViewById(R.id.center_lay), 1);
        waitRows(devices, R.id.listview, R.id.tv_name, "Weather station", "Demo weather");
        pick(devices.findViewById(R.id.check_typle), 1);
        ((EditText) devices.findViewById(R.id.edtext)).setText("vplant");
        // With check_typle at index 1, the text "vplant" leaves Demo weather, whose row opens
        // JianceyiAct with its serial, plant number and code as extras.
        devices.findViewById(R.id.sousuo).performClick();
        waitRows(devices, R.id.listview, R.id.tv_name, "Demo weather");
        tapFirst(devices, R.id.listview);
        JianceyiAct monitor = next(home, JianceyiAct.class);
        assertEquals("ENV0105000003 W0012301000105 768", monitor.getIntent().getStringExtra("devicesn") + " "
                + monitor.getIntent().getStringExtra("devicepn") + " " + monitor.getIntent().getStringExtra("devicecode"));
        // The monitor's list must have loaded before its name view is read.
        StandIn.idleUntil(() -> ((ListView) monitor.findViewById(R.id.lv)).getAdapter().getCount() > 0);
        assertEquals("Demo weather", text(monitor.getWindow().getDecorView(), R.id.nibainqinametv));
    }

    @Test
    public void aDeviceRowOpensTheScreenOfTheSelectedType() throws Exception {
        VendermainAct home = open("vendor1").get();
        View devices = tab(home, R.id.radio4, Venderdevicefag.class);
        // Each index in this array is the type picked in center_lay, so every type's first row
        // must open the screen at that index.
        Class<?>[] screens = {NibainqiinfoAct.class, JianceyiAct.class, DianbiaoAct.class, DeviceBoxesActivity.class, FanggudaoAct.class, CaijiqiinfoAct.class};
        for (int type = 0; type < screens.length; type++) {
            pick(devices.findViewById(R.id.center_lay), type);
            // More than two adapter positions means at least one row besides the leading position
            // and the footer.
            StandIn.idleUntil(() -> ((ListView) devices.findViewById(R.id.listview)).getAdapter().getCount() > 2);
            tapFirst(devices, R.id.listview);
            StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the intent, so the next pass's wait sees only the
            // new start.
            assertEquals(screens[type].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aDealerAddsAScannedCollectorToItsStock() throws Exception {
        VendermainAct home = open("dealer1").get();
        View devices = tab(home, R.id.radio4, Venderdevicefag.class);
        // The camera permission is granted before the add button is tapped, and the scan is then
        // started for result with request code 1003.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        devices.findViewById(R.id.addlay).performClick();
        IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1003, scan.requestCode);
        Activity scanner = CameraFrames.scan(scan.intent, "W0012301000203");
        // The scanner's result code and intent are passed back to the home through receiveResult,
        // and the home then starts AddcollectAct.
        shadowOf(home).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AddcollectAct adding = next(home, AddcollectAct.class);
        assertEquals(app.getString(R.string.add_succ), toastAfter(() -> adding.findViewById(R.id.save_tv).performClick()));

        pick(devices.findViewById(R.id.center_lay), 5);
        // Collector type index 5 lists the dealer's stock, which now ends with the scanned serial.
        waitRows(devices, R.id.listview, R.id.tv_name, "Valley pump house", "Valley roof", "Hillside", "W0012301000201", "W0012301000203");
    }

    @Test
    public void accountsWithoutAGroupAndOneAccountsScreen() throws Exception {
        ActivityController<VendermainAct> c = open("vendor1");
        VendermainAct home = c.get();
        View admin = tab(home, R.id.radio3, Venderadminfag.class);
        // Only dealers outside any group are listed: dealer1 appears, while dealer2 sits in Key
        // customers.
        waitRows(admin, R.id.jingxiaolistview, R.id.tv_name, "dealer1");
        admin.findViewById(R.id.dianzhanyezhu).performClick();
        // The owners listed here are the ones outside any group; owner1 and owner2 belong to
        // groups.
        waitRows(admin, R.id.yezhulistview, R.id.tv_name, "owner3", "owner4", "vplant");
        admin.findViewById(R.id.jingxiaos).performClick();
        // Back on the dealers, the test waits for the single row again before tapping it.
        StandIn.idleUntil(() -> rows(admin, R.id.jingxiaolistview, R.id.tv_name).size() == 1);
        tapFirst(admin, R.id.jingxiaolistview);
        // The home is paused and stopped as it would be behind another screen, and restarted at
        // the end to check its reloaded list.
        c.pause().stop();
        VenderSubAccountManageActivity account = next(home, VenderSubAccountManageActivity.class);
        View page = account.getWindow().getDecorView();
        assertEquals("East Dealer Distributor 13800000002", texts(page, R.id.qname_tv, R.id.type_tv, R.id.mobile_tv));

        // Toggling the switch disables dealer1, so its next login returns error 12.
        assertEquals(app.getString(R.string.account_enable_disable_ok), toastAfter(() -> account.findViewById(R.id.enable_switch).performClick()));
        assertEquals(12, StandIn.login(app, "dealer1", "123456").optInt("err"));
        account.findViewById(R.id.btn_move).performClick();
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 of the move dialog is Key customers, which the group text then shows.
        assertEquals(app.getString(R.string.success), toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)));
        assertEquals("Key customers", text(page, R.id.group_tv));

        account.finish();
        c.restart().resume();
        // After the restart the ungrouped dealers' list is empty, because dealer1 has moved into a
        // group.
        waitRows(admin, R.id.jingxiaolistview, R.id.tv_name);
    }

    @Test
    public void searchesAccountsByName() throws Exception {
        VendermainAct home = open("vendor1").get();
        View admin = tab(home, R.id.radio3, Venderadminfag.class);
        EditText query = admin.findViewById(R.id.edtext);
        // Upper-case "DEAL" finds both dealers, dealer2 included although it sits in a group.
        query.setText("DEAL");
        admin.findViewById(R.id.sousuo).performClick();
        waitRows(admin, R.id.xlv_search_result, R.id.tv_name, "dealer1", "dealer2");
        admin.findViewById(R.id.dianzhanyezhu).performClick();
        query.setText("owner");
        admin.findViewById(R.id.sousuo).performClick();
        waitRows(admin, R.id.xlv_search_result, R.id.tv_name, "owner1", "owner2", "owner3", "owner4");
        admin.findViewById(R.id.tv_group).performClick();
        query.setText("owner");
        admin.findViewById(R.id.sousuo).performClick();
        // On the group tab the same query finds only owner1 and owner2, the owners in groups.
        waitRows(admin, R.id.xlv_search_result, R.id.tv_name, "owner1", "owner2");
        query.setText(" ");
        admin.findViewById(R.id.sousuo).performClick();
        // A query of only a space hides the result list.
        assertEquals(View.GONE, admin.findViewById(R.id.xlv_search_result).getVisibility());
    }

    /** The groups as "name: members", a null member being the load-more row. */
    public static String groups(View admin) {
        // The adapter belongs to the expandable list inside the pull-to-refresh view.
        ExpandableListAdapter a = ((PullToRefreshExpandableListView) admin.findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView().getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            s.append(((GroupBean) a.getGroup(g)).name).append(':');
            // For example "Key customers: dealer2 owner1; North region: owner2; ", where a null
            // child is written "more".
            for (int k = 0; k < a.getChildrenCount(g); k++) s.append(' ').append(a.getChild(g, k) == null ? "more" : ((Jingxiaoshangbean) a.getChild(g, k)).getUser());
            s.append("; ");
        }
        return s.toString();
    }

    @Test
    public void groupsShowTheirMembersAndAreAdded() throws Exception {
        VendermainAct home = open("vendor1").get();
        View admin = tab(home, R.id.radio3, Venderadminfag.class);
        admin.findViewById(R.id.tv_group).performClick();
        StandIn.idleUntil(() -> groups(admin).equals("Key customers: dealer2 owner1; North region: owner2; "));
        admin.findViewById(R.id.iv_add_group).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText name = add.findViewById(R.id.et_group_name);
        name.setText(" ");
        // A blank name is refused with its own tip and a name already in use fails; only the new
        // name adds a group and closes the dialog.
        assertEquals(app.getString(R.string.group_name_not_empty_tip), toastAfter(() -> add.findViewById(R.id.btn_confirm).performClick()));
        name.setText("North region");
        assertEquals(app.getString(R.string.group_add_fail_tip), toastAfter(() -> add.findViewById(R.id.btn_confirm).performClick()));
        name.setText("South region");
        add.findViewById(R.id.btn_confirm).performClick();
        // The new group comes last with no members, so its entry ends in a colon.
        StandIn.idleUntil(() -> groups(admin).endsWith("South region:; "));
        assertFalse(add.isShowing());
    }

    @Test
    public void aGroupPagesItsMembersThroughItsLoadMoreRow() throws Exception {
        VendermainAct home = open("vendor1").get();
        // Uid 5 starts the list, and the ten new owners are expected to take uids 11 to 20, hence
        // k + 1.
        StringBuilder uids = new StringBuilder("5");
        for (int k = 10; k < 20; k++) {
            String added = Misc.printf2Str("&action=addPlantOwner&usr=member%s&pwd=%s", k, Misc.sha1StrLowerCase("123456".getBytes()));
            StandIn.request(app, Utils.venderfomaturl(app, added));
            uids.append(',').append(k + 1);
        }
        // All eleven uids move into group 2, which the expected text shows as North region.
        StandIn.request(app, Utils.venderfomaturl(app, "&action=moveAccountToGroup&id=2&uid=" + uids));
        View admin = tab(home, R.id.radio3, Venderadminfag.class);
        admin.findViewById(R.id.tv_group).performClick();
        // A group shows ten members and then a load-more row, so member10 to member19 come first
        // and owner2 waits for the next page.
        StandIn.idleUntil(() -> groups(admin).endsWith("member19 more; "));
        assertTrue(groups(admin).contains("North region: member10 member11"));
        ExpandableListView list = ((PullToRefreshExpandableListView) admin.findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
        list.expandGroup(1);
        // Child 10 of group 1 is the load-more row; clicking its flat position loads owner2, and
        // no load-more row follows it.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 10)), 0);
        StandIn.idleUntil(() -> groups(admin).endsWith("member19 owner2; "));
    }

    @Test
    public void alarmTabPagesTheAlarmsOfAllPlantsAndOpensTheDevice() throws Exception {
        VendermainAct home = open("vendor1").get();
        View alarms = tab(home, R.id.radio5, Venderalarmfag.class);
        ListView list = alarms.findViewById(R.id.lv);
        // The first alarm page holds ten rows.
        StandIn.idleUntil(() -> rows(alarms, R.id.lv, R.id.name).size() == 10);
        // rows skips the leading null position, so its row 0 is adapter position 1, which is also
        // read here for the plant name.
        assertEquals("PMP0102000001 Hillside Farm", rows(alarms, R.id.lv, R.id.name).get(0) + " " + text(list.getAdapter().getView(1, null, list), R.id.belong_plant_tv));
        more(alarms, R.id.lv);
        StandIn.idleUntil(() -> rows(alarms, R.id.lv, R.id.name).size() == 16);
        // With all 16 alarms loaded, the footer at position 17 hides its load-more child.
        assertEquals(View.GONE, ((ViewGroup) list.getAdapter().getView(17, null, list)).getChildAt(0).getVisibility());

        list.performItemClick(null, 1, 1);
        NibainqiinfoAct pump = next(home, NibainqiinfoAct.class);
        assertEquals("PMP0102000001 3585", pump.getIntent().getStringExtra("devicesn") + " " + pump.getIntent().getStringExtra("devicecode"));
    }

    @Test
    public void aVendorReturnsFromAnOwnersHomeToItsOwnAccount() throws Exception {
        VendermainAct home = open("vendor1").get();
        // The vendor's token is kept so the test can check it is restored on each way back.
        String vendorToken = SharedPreferencesUtils.get(app, "venderToken");
        View admin = tab(home, R.id.radio3, Venderadminfag.class);
        admin.findViewById(R.id.dianzhanyezhu).performClick();
        StandIn.idleUntil(() -> rows(admin, R.id.yezhulistview, R.id.tv_name).size() == 3);
        tapFirst(admin, R.id.yezhulistview);
        VenderSubAccountManageActivity account = next(home, VenderSubAccountManageActivity.class);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        account.findViewById(R.id.btn_enter).performClick();
        HomeActivi owner = next(account, HomeActivi.class);
        View overview = owner.getWindow().getDecorView();
        assertEquals("owner3", text(overview, R.id.title));
        // The owner's home shows owner3's title and an offline count of one.
        waitText(overview, R.id.lx_sum, "1");

        // Going back finishes the owner's home, ends the child login and leaves the vendor's token
        // as it was.
        overview.findViewById(R.id.back_lays).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owner.isFinishing());
        assertFalse(Utils.isChildLogin);
        assertEquals(vendorToken, SharedPreferencesUtils.get(app, "venderToken"));
        // or through the owner's "me": logging out of the owner's home there closes it alone
        account.findViewById(R.id.btn_enter).performClick();
        HomeActivi again = next(account, HomeActivi.class);
        again.findViewById(R.id.radio4).performClick();
        again.findViewById(R.id.tuichu).performClick();
        assertTrue(again.isFinishing() && !account.isFinishing());
        assertEquals(vendorToken, SharedPreferencesUtils.get(app, "venderToken"));
    }

    @Test
    public void aVendorEntersADealerAndLogsOutOfItBackToItsOwnAccount() throws Exception {
        VendermainAct home = open("vendor1").get();
        String vendorToken = SharedPreferencesUtils.get(app, "venderToken");
        View admin = tab(home, R.id.radio3, Venderadminfag.class);
        StandIn.idleUntil(() -> rows(admin, R.id.jingxiaolistview, R.id.tv_name).size() == 1);
        tapFirst(admin, R.id.jingxiaolistview);
        VenderSubAccountManageActivity account = next(home, VenderSubAccountManageActivity.class);
        account.findViewById(R.id.btn_enter).performClick();
        StandIn.idleUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        // The intent the account screen started is built into a second VendermainAct, which runs
        // as the dealer's home.
        ActivityController<VendermainAct> c = Robolectric.buildActivity(VendermainAct.class, shadowOf(account).getNextStartedActivity()).setup();
        VendermainAct dealer = c.get();
        // The dealer's home has role 2 saved; the vendor's role 1 comes back after logout.
        assertEquals(2, SharedPreferencesUtils.getsum(app, "venderrol"));
        View main = tab(dealer, R.id.radio2, Vendermianfag.class);
        waitText(main, R.id.plant_count_tv, "2");
        StandIn.waitFor("D2001,", () -> Utils.vcode);
        // Unlike the vendor's device tab, the dealer's shows the add button.
        assertEquals(View.VISIBLE, tab(dealer, R.id.radio4, Venderdevicefag.class).findViewById(R.id.addlay).getVisibility());

        tab(dealer, R.id.radio2, Vendermianfag.class).findViewById(R.id.me_lay).performClick();
        // The dealer's home is paused and stopped behind its about screen, then restarted after
        // logout, when it finishes itself.
        c.pause().stop();
        AboutVenderadmininfoAct me = next(dealer, AboutVenderadmininfoAct.class);
        assertEquals("dealer1", text(me.getWindow().getDecorView(), R.id.usertv));
        me.findViewById(R.id.tuichu).performClick();
        assertTrue(me.isFinishing());
        c.restart().resume();
        assertTrue(dealer.isFinishing());
        assertEquals(vendorToken + " 1", SharedPreferencesUtils.get(app, "venderToken") + " " + SharedPreferencesUtils.getsum(app, "venderrol"));
    }

    @Test
    public void aRecreatedHomeStaysOnItsHomeTab() throws Exception {
        ActivityController<VendermainAct> c = open("vendor1");
        StandIn.settle();
        // recreate destroys and rebuilds the activity; the rebuilt home must show the home tab and
        // keep the plant tab hidden.
        VendermainAct home = c.recreate().get();
        StandIn.settle();
        FragmentManager fragments = home.getSupportFragmentManager();
        assertFalse(fragments.findFragmentByTag(Vendermianfag.class.getName()).isHidden());
        assertTrue(fragments.findFragmentByTag(Venderplantfag.class.getName()).isHidden());
    }

    @Test
    public void plantRowsKeepWholeNumbersAndPlantsWithoutInstallTimeOrProfit() throws Exception {
        VendermainAct home = open("vendor1").get();
        View plants = tab(home, R.id.radio1, Venderplantfag.class);
        Object fragment = home.getSupportFragmentManager().findFragmentByTag(Venderplantfag.class.getName());
        Message reply = Message.obtain();
        // The reply is routed by the hash of the fragment's request URL field, read by reflection,
        // and dispatched straight to the fragment's handler.
        reply.what = ReflectionHelpers.getField(fragment, "Queryplantinfobyindexurl").hashCode();
        reply.obj = "{\"err\":0,\"desc\":\"ERR_NONE\",\"dat\":{\"total\":2,\"plant\":[{\"name\":\"Whole\",\"install\":\"2024-06-01\",\"energy\":\"12\",\"outputPower\":\"30\","
                + "\"energyTotal\":\"100\",\"profit\":{\"currency\":\"CNY\",\"unitProfit\":\"0.5\"}},{\"name\":\"Bare\",\"install\":\"\",\"energy\":\"1.25\",\"outputPower\":\"0.00\",\"energyTotal\":\"5\"}]}}";
        ReflectionHelpers.<Handler>getField(fragment, "handler").dispatchMessage(reply);
        // "12" stays whole, "1.25" shows as "1.2" and "0.00" as "0.0". Income is energy times unit
        // profit, 12 × 0.5 = 6.0 CNY, and a plant without profit shows 0.0 ¥. An empty install
        // date leaves "Installed " with its trailing space.
        assertEquals(Arrays.asList("Installed 2024-06-01\nToday 12 kWh · 30 kW · total 100 kWh\nToday's income 6.0 CNY", "Installed \nToday 1.2 kWh · 0.0 kW · total 5 kWh\nToday's income 0.0 ¥"),
                rows(plants, R.id.listview, R.id.tv_detail));
    }

    @Test
    public void aCollectorSearchAfterASecondPageShowsWhatItFindsAlone() throws Exception {
        for (int k = 1; k <= 3; k++) {
            JsonObject stock = new JsonObject();
            stock.addProperty("pn", "W001230100030" + k);
            stock.addProperty("pid", 0);
            stock.addProperty("uid", 1);
            stock.addProperty("alias", "");
            stock.addProperty("status", 1);
            // Three more unassigned collectors push the vendor's collector list past its first
            // page of ten.
            StandIn.rows("collectors").add(stock);
        }
        VendermainAct home = open("vendor1").get();
        View devices = tab(home, R.id.radio4, Venderdevicefag.class);
        pick(devices.findViewById(R.id.center_lay), 5);
        StandIn.idleUntil(() -> rows(devices, R.id.listview, R.id.tv_name).size() == 10);
        more(devices, R.id.listview);
        // 200 ms of looper time lets the load-more step run before the second page's two rows are
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StandIn.idleUntil(() -> rows(devices, R.id.listview, R.id.tv_name).size() == 12);
        ((EditText) devices.findViewById(R.id.edtext)).setText("W0012301000101");
        devices.findViewById(R.id.sousuo).performClick();
        // The search result replaces both loaded pages with its single match, found by serial and
        // shown by its name.
        waitRows(devices, R.id.listview, R.id.tv_name, "Valley pump house");
    }

    @Test
    public void unclassifiedOwnersLoadAgainFromTheirFirstPage() throws Exception {
        VendermainAct home = open("vendor1").get();
        // Ten new owners join the three ungrouped ones, giving ten rows on the first page and
        // thirteen after loading more.
        for (int k = 10; k < 20; k++) {
            StandIn.request(app, Utils.venderfomaturl(app, Misc.printf2Str("&action=addPlantOwner&usr=member%s&pwd=%s", k, Misc.sha1StrLowerCase("123456".getBytes()))));
        }
        View admin = tab(home, R.id.radio3, Venderadminfag.class);
        admin.findViewById(R.id.dianzhanyezhu).performClick();
        StandIn.idleUntil(() -> rows(admin, R.id.yezhulistview, R.id.tv_name).size() == 10);
        more(admin, R.id.yezhulistview);
        StandIn.idleUntil(() -> rows(admin, R.id.yezhulistview, R.id.tv_name).size() == 13);
        // back from the dealers' tab
        admin.findViewById(R.id.jingxiaos).performClick();
        admin.findViewById(R.id.dianzhanyezhu).performClick();
        StandIn.settle();
        // Leaving for the dealers' tab and coming back reloads from the first page instead of
        // keeping all thirteen rows.
        assertEquals(10, rows(admin, R.id.yezhulistview, R.id.tv_name).size());
        // back from the manage screen, which returns OK
        more(admin, R.id.yezhulistview);
        StandIn.idleUntil(() -> rows(admin, R.id.yezhulistview, R.id.tv_name).size() == 13);
        admin.findViewById(R.id.guanlitv).performClick();
        IntentForResult manage = shadowOf(home).getNextStartedActivityForResult();
        // An OK result from the manage screen likewise reloads only the first page.
        shadowOf(home).receiveResult(manage.intent, Activity.RESULT_OK, null);
        StandIn.settle();
        assertEquals(10, rows(admin, R.id.yezhulistview, R.id.tv_name).size());
    }
}
