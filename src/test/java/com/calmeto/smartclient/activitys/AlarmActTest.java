/*
 * Checks the alarm list over all of an owner's plants against the server from StandIn.rule(). The
 * screen is opened directly after logging in, switched to "All time", paged by clicking past the
 * last row, and narrowed by the type and status pickers, with row contents compared through
 * alarms(). offline() makes the app's later requests fail, so a query can be shown not to leave
 * its progress dialog up. It is shared with the alarm detail test.
 */
package com.calmeto.smartclient.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import okhttp3.OkHttpClient;

import static com.calmeto.smartclient.StandIn.settle;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.alarms;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmActTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /**
     * Every test needs a logged-in owner, because the screen queries that owner's plants.
     */
    @Before
    public void login() throws Exception {
        StandIn.login(context, "owner1", "123456");
    }

    @Test
    public void listsPagesAndFiltersTheAlarmsOfAllMyPlants() throws Exception {
        AlarmAct screen = Robolectric.buildActivity(AlarmAct.class, new Intent(context, AlarmAct.class)).setup().get();
        ListView lv = screen.findViewById(R.id.lv);
        settle();
        screen.findViewById(R.id.time_select).performClick();
        // The time button opens a popup window, and its all-time button widens the query to every
        // date.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_total).performClick();
        assertEquals("All time", text(screen, R.id.tv_start_time));
        // The first page holds ten alarms, newest first, as device serial, code and cleared state.
        assertEquals("[PMP0102000001 301 Not cleared, PMP0101000002 102 Cleared, CBX0102000002 210 Not cleared, AIS0102000003 501 Cleared, "
                + "PMP0101000001 301 Cleared, PMP0101000001 105 Cleared, PMP0101000002 105 Cleared, MTR0101000004 401 Cleared, "
                + "MIC0106000001 102 Cleared, ENV0101000003 601 Cleared]", alarms(lv, 10));
        // Position 1 is the first alarm row: position 9 holds the ninth alarm, a micro-inverter
        // one.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Hillside Farm", text(row, R.id.belong_plant_tv));
        assertEquals("Micro inverter", text(lv.getAdapter().getView(9, null, lv), R.id.devcice_typletv));
        ((ViewGroup) lv.getAdapter().getView(11, null, lv)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(alarms(lv, 12).endsWith("ENV0101000003 601 Cleared, PMP0101000001 301 Cleared, ENV0101000003 601 Cleared]"));

        // Type choice 1 cuts the ten alarms down to five; the status choice below narrows those
        // five further to the one not cleared, so the filters combine.
        pick(screen.findViewById(R.id.typle_lay), 1);
        assertEquals("[PMP0102000001 301 Not cleared, AIS0102000003 501 Cleared, PMP0101000001 301 Cleared, MTR0101000004 401 Cleared, "
                + "PMP0101000001 301 Cleared]", alarms(lv, 5));
        pick(screen.findViewById(R.id.status_lay), 1);
        assertEquals("[PMP0102000001 301 Not cleared]", alarms(lv, 1));

        screen.findViewById(R.id.rl_back).performClick();
        assertTrue(screen.isFinishing());
        // Leaving the screen stores a value under "time" in shared preferences; only its length of
        // 19 characters is checked.
        assertEquals(19, SharedPreferencesUtils.getData(context, "time").length());
    }

    /** Sends the app's next requests to a closed port, so that they fail as without a network. */
    static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        ReflectionHelpers.<OkHttpClient>getField(NetWorkUtil.getInstance(), "client").connectionPool().evictAll();
    }

    /**
     * A query that fails must still close its progress dialog: it shows while the request is
     * pending and must be gone once the failure is handled.
     */
    @Test
    public void aFailedQueryDoesNotLeaveTheScreenBlocked() throws Exception {
        AlarmAct screen = Robolectric.buildActivity(AlarmAct.class, new Intent(context, AlarmAct.class)).setup().get();
        settle();
        offline();
        pick(screen.findViewById(R.id.typle_lay), 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
