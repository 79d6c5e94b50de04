/*
 * Checks a plant's camera list and the players it opens. open starts the list for a plant id as
 * owner1, who is logged in before each test, and waits for its query. rows reads each row as name
 * and pn, menu long-presses a row and picks a menu item, and scanned taps add and returns the
 * scanner intent, whose result is fed back with receiveResult. The player tests read the stream
 * address from the first child of the video view, count its changes, and move the main looper
 * ahead by the 880 s refresh period. Tokens removed from the camera rows that StandIn keeps show
 * whether a new login took place.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.Zxing.CameraFrames;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.bean.CameraTemp;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.activitys.RechargeTest.twoLineRows;
import static com.calmeto.smartclient.vender.VendermainActTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void login() throws Exception {
        // Every test starts logged in as owner1; some tests log in again to check other accounts.
        StandIn.login(app, "owner1", "123456");
    }

    /** The camera list of a plant, opened as the plant's info tab opens it, once its query is answered. */
    private static VideoListActivity open(String pid) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class);
        start.putExtra("pid", pid);
        // setup takes the activity through create, start and resume, so the list sends its query
        // before settle runs.
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class, start).setup().get();
        StandIn.settle();
        return screen;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.xlv_gprs_collectors);
    }

    /** The rows shown, as "name pn". */
    private static List<String> rows(Activity screen) {
        // Each row's two lines are joined with a space, for example "Tank CAM00101A00002".
        return twoLineRows(list(screen), " ");
    }

    /** Confirms the camera dialog with the alias. */
    private static void confirm(String alias) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.camera_alias_et)).setText(alias);
        d.findViewById(R.id.okbtn).performClick();
    }

    /** Long-presses a data row and picks a menu item (0 rename, 1 delete). */
    private static void menu(Activity screen, int row, int item) {
        ListView lv = list(screen);
        // The listener is called directly: the position counts header views, and the id is the
        // data row index, so row 0 is the first camera.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row + lv.getHeaderViewsCount(), row);
        // The menu dialog's content holds one container whose children are the items in order, so
        // item selects a choice by index.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(item).performClick();
    }

    /** Taps "add camera" and returns the scanner request it starts. */
    private static Intent scanned(Activity screen) throws Exception {
        screen.findViewById(R.id.add_camera_btn).performClick();
        StandIn.settle();
        // Asserting the class of the next started activity keeps any other screen from passing as
        // the scan.
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    @Test
    public void listsAPlantsCameras() throws Exception {
        // owner1's plant 101 has two cameras, listed in this order.
        assertEquals("[Pump house CAM00101A00001, Tank CAM00101A00002]", rows(open("101")).toString());

        // Plant 103 is opened as owner2, and the empty list comes with the no-camera toast.
        StandIn.login(app, "owner2", "123456");
        VideoListActivity none = open("103");
        assertEquals(app.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(none).isEmpty());
    }

    @Test
    public void addsAScannedCameraRenamesAndDeletesIt() throws Exception {
        VideoListActivity screen = open("101");
        Intent scan = scanned(screen);
        // The scanner request carries the plant id under "id".
        assertEquals("101", scan.getStringExtra("id"));
        CaptureActivity scanner = CameraFrames.scan(scan, "CAM00000A00009");
        // The scanner's own result code and result intent are handed back to the list, as the
        // system would deliver them.
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The add dialog shows the scanned pn before any alias is typed.
        assertEquals("CAM00000A00009", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.camera_pn_tv)).getText().toString());
        assertEquals(app.getString(R.string.add_succ), toastAfter(() -> confirm("Gate")));
        StandIn.settle();
        // The new camera is appended as the third row, at index 2.
        assertEquals("Gate CAM00000A00009", rows(screen).get(2));

        Intent again = scanned(screen);
        // Scanning the same code a second time is refused with the already-exists toast.
        shadowOf(screen).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("code", "CAM00000A00009"));
        assertEquals(app.getString(R.string.video_camera_add_exist), toastAfter(() -> confirm("Gate 2")));

        // Menu item 0 renames row 2, the camera added above.
        menu(screen, 2, 0);
        assertEquals(app.getString(R.string.update_alias_succ), toastAfter(() -> confirm("Front gate")));
        StandIn.settle();
        assertEquals("Front gate CAM00000A00009", rows(screen).get(2));

        menu(screen, 2, 1);
        // Delete asks for confirmation through the same okbtn, and afterwards only the original
        // two rows remain.
        assertEquals(app.getString(R.string.camera_delete_succ), toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick()));
        StandIn.settle();
        assertEquals(2, rows(screen).size());
    }

    @Test
    public void checksTheScannedCodeAndThePermission() throws Exception {
        VideoListActivity screen = open("101");
        // Each case is {scanned code, name of the expected string resource}; an empty code is
        // refused before any dialog, so confirm is skipped for it.
        String[][] cases = {{"", "camera_scan_pn_error"}, {"CAM0000A00009", "add_camera_pn_check"}, {"12345678901234", "add_camera_pn_check"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            shadowOf(screen).receiveResult(scanned(screen), Activity.RESULT_OK, new Intent().putExtra("code", c[0]));
            if (!c[0].isEmpty()) confirm("x");
            // The resource name also serves as the assertion message, so a failure names its case.
            assertEquals(c[1], app.getString(app.getResources().getIdentifier(c[1], "string", app.getPackageName())), ShadowToast.getTextOfLatestToast());
        }

        // The login switches to viewer1 while the screen stays open, and adding is then refused
        // for lack of permission.
        StandIn.login(app, "viewer1", "123456");
        shadowOf(screen).receiveResult(scanned(screen), Activity.RESULT_OK, new Intent().putExtra("code", "CAM00000A00009"));
        confirm("x");
        assertEquals(app.getString(R.string.account_no_permission), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a row and returns the player it opens (checked to be player), once its replies are in. */
    private static VideoBMActivity play(VideoListActivity screen, int row, Class<? extends VideoBMActivity> player) throws Exception {
        ListView lv = list(screen);
        // performItemClick takes the list position, so the header count is added to the data row.
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), row);
        return next(screen, player);
    }

    private static TextView screenOf(VideoBMActivity player) {
        // The player's video view holds a TextView as its first child, and its text is read as the
        // stream address; it stays empty until a stream is set.
        return (TextView) ((ViewGroup) player.findViewById(R.id.videoView)).getChildAt(0);
    }

    @Test
    public void watchesCamerasAndSteersThem() throws Exception {
        VideoListActivity screen = open("101");
        // Row 0 opens VideoBMActivity itself, while row 1 opens VideoPlayMainActivity, as the play
        // calls check.
        VideoBMActivity cloud = play(screen, 0, VideoBMActivity.class);
        StandIn.idleUntil(() -> screenOf(cloud).getText().length() > 0);
        assertEquals("rtmp://ipc.camera-server.example:1935/live/CAMSN0101001", screenOf(cloud).getText().toString());
        ShadowLog.clear();
        cloud.findViewById(R.id.btn_up).performClick();
        // Steering is visible only in the "smartclient" log tag; the wait ends at the first camera
        // control line, and the next line then matches the exact reply.
        StandIn.idleUntil(() -> ShadowLog.getLogsForTag("smartclient").stream().anyMatch(l -> l.msg.startsWith("camera control >>>>")));
        assertTrue(ShadowLog.getLogsForTag("smartclient").stream().anyMatch(l -> l.msg.equals("camera control >>>>{\"status\":\"200\",\"actioncode\":3}")));

        // A file is created under SmartClient/image on external storage so that the file screen
        // has one entry to list.
        File saved = new File(Environment.getExternalStorageDirectory(), "SmartClient/image/20240101T120000.jpg");
        // mkdirs and createNewFile both return true only when the directory and the file are new,
        // so the check also fails if either already existed.
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());
        cloud.findViewById(R.id.btn_file).performClick();
        Activity files = next(cloud, FileActivity.class);
        // The file list is the first child of the first child of the content view.
        ListView fileList = (ListView) ((ViewGroup) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("20240101T120000.jpg", fileList.getAdapter().getItem(0));

        VideoBMActivity direct = play(screen, 1, VideoPlayMainActivity.class);
        StandIn.idleUntil(() -> screenOf(direct).getText().length() > 0);
        assertEquals("rtmp://ipc.camera-server.example:1935/live/CAMSN0101002", screenOf(direct).getText().toString());

        // Plant 102's first camera leads to the offline toast and leaves the stream address empty.
        VideoBMActivity offline = play(open("102"), 0, VideoBMActivity.class);
        StandIn.idleUntil(() -> app.getString(R.string.camera_off_line).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", screenOf(offline).getText().toString());
    }

    /** Counts the streams the player is given from now on. */
    private static int[] streams(VideoBMActivity player) {
        // A one-element array lets the anonymous watcher raise a count that the caller can read
        // later.
        int[] n = {0};
        screenOf(player).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Counts each text change, so every new stream address adds one.
                n[0]++;
            }
        });
        return n;
    }

    /** Lets the player's refresh period (880 s) pass and its replies arrive. */
    private static void period() throws InterruptedException {
        // idleFor runs the main-looper tasks that fall due within 880 s on Robolectric's clock,
        // and settle then lets their replies arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(880));
        StandIn.settle();
    }

    @Test
    public void steeringKeepsTheStreamAndEachPeriodRenewsItOnceWithTheNewToken() throws Exception {
        VideoBMActivity cloud = play(open("101"), 0, VideoBMActivity.class);
        int[] streams = streams(cloud);
        cloud.findViewById(R.id.btn_left).performClick();
        StandIn.settle();
        // A steering command leaves the stream address unchanged.
        assertEquals(0, streams[0]);

        StandIn.row("cameras", "sn", "CAMSN0101001").remove("token"); // the next cloud login gives a new token
        // Each of three periods in a row must add exactly one change, so the count goes 1, 2, 3.
        for (int n = 1; n <= 3; n++) {
            period();
            assertEquals(n, streams[0]);
        }
    }

    @Test
    public void leavingThePlayerEndsItsLogins() throws Exception {
        VideoListActivity screen = open("101");
        // Clicking the first data row starts the player, and the started intent is reused to build
        // players with direct control of their lifecycle.
        list(screen).performItemClick(null, list(screen).getHeaderViewsCount(), 0);
        Intent start = shadowOf(screen).getNextStartedActivity();
        JsonObject cam = StandIn.row("cameras", "sn", "CAMSN0101001");
        // Left once the stream plays, then left before the cloud's login reply came.
        for (boolean streaming : new boolean[]{true, false}) {
            // The false case stops at create, so destroy follows right after creation.
            ActivityController<VideoBMActivity> player = Robolectric.buildActivity(VideoBMActivity.class, start).create();
            if (streaming) {
                player.start().resume();
                StandIn.settle();
                player.pause().stop();
            }
            player.destroy();
            StandIn.settle();
            // The token is removed after teardown, so it can only reappear if a login runs during
            // the next period.
            cam.remove("token");
            period();
            assertFalse(cam.has("token"));
        }
    }
}
