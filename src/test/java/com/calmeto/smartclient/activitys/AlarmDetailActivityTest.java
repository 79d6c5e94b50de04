/*
 * Follows alarm push messages from delivery to the screen they open, using the push agent of the
 * app's MyApplication with a login already saved. A tapped notification opens today's alarms, and
 * the type in its data decides between recharge history and alarms depending on whether the app
 * still runs. A push that opens the app passes through the welcome screen and the automatic login
 * to the alarms. The last test shows that a pull-to-refresh with no network stops instead of
 * spinning.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.thirdsdk.push.MiPushActivity;
import com.calmeto.smartclient.thirdsdk.push.MyApplication;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.xlistview.XListView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalTime;

import static com.calmeto.smartclient.activitys.AlarmActTest.offline;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.alarms;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.start;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.launch;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmDetailActivityTest {
    /**
     * The cast is needed for removeAllActivity(), which ends the app's tracked activities.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final PushAgent push = PushAgent.getInstance(app);

    @Rule
    public final TestRule server = StandIn.rule();

    /**
     * Saves user name, password and the remember flag, so the welcome screen can log in on its own
     * when a test launches the app.
     */
    @Before
    public void saveALogin() throws Exception {
        SharedPreferencesUtils.setData(app, "username", "owner1");
        SharedPreferencesUtils.setData(app, "pass", "123456");
        SharedPreferencesUtils.setData(app, "remember", "1");
    }

    /**
     * Builds a push message with a fixed title and text; extra is stored under "data" exactly as
     * given, escaped JSON included.
     */
    private static UMessage alarm(String afterOpen, String extra) {
        UMessage msg = new UMessage();
        msg.title = "Alarm";
        msg.text = "Pump motor overcurrent";
        msg.after_open = afterOpen;
        msg.extra.put("data", extra);
        return msg;
    }

    @Test
    public void tappedAlarmNotificationShowsTodaysAlarms() throws Exception {
        // With a login saved, launching the app reaches the home screen, and the push agent has a
        // registration id by then.
        Activity home = launch(new Intent());
        assertEquals(HomeActivi.class, home.getClass());
        assertFalse(push.getRegistrationId().isEmpty());
        UMessage msg = alarm(UMessage.NOTIFICATION_GO_APP, "{\"type\":1}");
        // Delivering the message must post a notification that carries the message text.
        push.deliver(msg);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Pump motor overcurrent", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        push.click(msg);
        // next() follows the activity the home screen started after the click.
        Activity alarms = next(home);
        assertEquals(AlarmDetailActivity.class, alarms.getClass());
        // owner1's newest alarm was raised 45 minutes before the stand-in started: not yet today just after midnight
        boolean early = LocalTime.now().isBefore(LocalTime.of(0, 45));
        // If it is too early for today's alarm, the empty-list notice shows and the list is not
        // compared.
        assertEquals(early ? View.VISIBLE : View.GONE, alarms.findViewById(R.id.alarm_tv).getVisibility());
        if (!early) assertEquals("[PMP0102000001 301 Not cleared]", alarms((ListView) alarms.findViewById(R.id.lv), 1));
        alarms.findViewById(R.id.rl_back).performClick();
        assertTrue(alarms.isFinishing());

        // a recharge message (type 0, in escaped JSON) opens the recharge history while the app runs, else the alarms
        push.click(alarm(UMessage.NOTIFICATION_GO_APP, "{\\\"type\\\":0}"));
        assertEquals(RechargeHistoryAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Ends every activity the application tracks, so the next click finds the app not running
        // and falls back to the alarm screen.
        app.removeAllActivity();
        push.click(alarm(UMessage.NOTIFICATION_GO_APP, "{\\\"type\\\":0}"));
        assertEquals(AlarmDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushThatOpensTheAppLandsOnTheAlarmsAfterTheAutoLogin() throws Exception {
        // A message that opens an activity, with empty data, starts the app with isPush set to
        // "true". Launching that intent must end on the alarms once the saved login completes.
        push.click(alarm(UMessage.NOTIFICATION_GO_ACTIVITY, ""));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals("true", start.getStringExtra("isPush"));
        assertEquals(AlarmDetailActivity.class, launch(start).getClass());

        // Opening the push activity with no extras must also lead straight to the alarm screen.
        Activity maker = Robolectric.buildActivity(MiPushActivity.class).setup().get();
        assertEquals(AlarmDetailActivity.class, next(maker).getClass());
    }

    /** Pulls the list down from its top, then returns whether its refresh row still shows. */
    private static boolean pullAndLook(XListView lv) throws InterruptedException {
        // A press at y 0 and a release at y 300 ten milliseconds later make a 300-pixel pull from
        // the top.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 300, 0));
        // The 250 ms idle lets the list's own timed steps run, and settle() lets the refresh
        // request finish or fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        StandIn.settle();
        // Position 0 of the adapter is the header row; its first child is the refresh indicator
        // checked for visibility.
        return ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aFailedRefreshStops() throws Exception {
        // This screen is started directly, not through the welcome screen, so the login must be
        // done here.
        StandIn.login(app, "owner1", "123456");
        AlarmDetailActivity screen = start(AlarmDetailActivity.class, new Intent(app, AlarmDetailActivity.class));
        XListView lv = screen.findViewById(R.id.lv);
        // Requests made after this point fail, so the pull's refresh can only end in failure.
        offline();
        // (just after midnight owner1 has no alarm today, so there is nothing to pull)
        assertFalse(pullAndLook(lv));
    }
}
