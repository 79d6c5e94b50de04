/*
 * Checks the launcher screen and provides helpers that other screen tests import. next builds and
 * sets up the activity a screen started last, tap waits one second on the main looper before
 * clicking, and launch runs the launcher, skips its countdown and opens the screen that follows.
 * The private launch overload first writes a saved login to the preferences, so each test can see
 * where a saved account, a wrong password, an unchecked remember box or a demo plant leads.
 * Further tests cover back during the countdown and the ad service that the launcher starts.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.thirdsdk.push.ADService;
import com.calmeto.smartclient.utils.DataUtils;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.vender.VendermainAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** Opens the screen that from started last, as the system does, once its requests are answered. */
    public static Activity next(Activity from) throws Exception {
        // If from started nothing, start is null and the next line throws a NullPointerException.
        Intent start = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the intent's component, and the same intent is passed in, so
        // the new screen sees the same extras.
        Activity screen = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        StandIn.settle();
        return screen;
    }

    /** Taps a view a second after the last tap (the screens ignore faster ones). */
    public static void tap(Activity screen, int id) {
        // Moving the looper clock one second ahead also runs any tasks that fall due within that
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /** Opens the launcher with the intent's extras, skips the countdown once the saved login is answered, and opens what follows. */
    public static Activity launch(Intent intent) throws Exception {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        StandIn.settle();
        // tap's one-second wait lets the splash's pending work run before jump_tv is pressed.
        tap(splash, R.id.jump_tv);
        return next(splash);
    }

    /** The screen the launcher opens with a login saved as the login screen leaves it. */
    private Activity launch(String usr, String pass, String remember, boolean demo) throws Exception {
        SharedPreferencesUtils.setData(app, "username", usr);
        SharedPreferencesUtils.setData(app, "pass", pass);
        SharedPreferencesUtils.setData(app, "remember", remember);
        // The demo flag is saved as the string "true" or "false".
        SharedPreferencesUtils.setData(app, "isDemoPlant", "" + demo);
        return launch(new Intent());
    }

    @Test
    public void savedLoginOpensTheHomeOfItsRole() throws Exception {
        // An owner lands on HomeActivi with isPushOpen set to "true", and a dealer lands on
        // VendermainAct with type "1".
        assertEquals(HomeActivi.class, launch("owner1", "123456", "1", false).getClass());
        assertEquals("true", SharedPreferencesUtils.get(app, "isPushOpen"));
        assertEquals(VendermainAct.class, launch("dealer1", "123456", "1", false).getClass());
        assertEquals("1", SharedPreferencesUtils.get(app, "type"));
        // a group account goes through the login screen, which logs in itself as "remember" is on
        Activity login = launch("group1", "123456", "1", false);
        assertEquals(LogoMainActivity.class, login.getClass());
        assertEquals(HomeActivi.class, next(login).getClass());
        // With remember set to "0", or with a demo plant, the login screen is shown instead of a
        // home screen.
        assertEquals(LogoMainActivity.class, launch("owner1", "123456", "0", false).getClass());
        assertEquals(LogoMainActivity.class, launch("vplant", "vplant", "1", true).getClass());
    }

    @Test
    public void wrongSavedPasswordIsDropped() throws Exception {
        Activity login = launch("owner1", "654321", "1", false);
        assertEquals(LogoMainActivity.class, login.getClass());
        // The wrong password is erased from the preferences while the user name stays filled in.
        assertEquals("", SharedPreferencesUtils.get(app, "pass"));
        assertEquals("owner1", ((TextView) login.findViewById(R.id.useredtv)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.passedtv)).getText().toString());
        assertEquals(login.getString(R.string.loin_param_empty), ShadowToast.getTextOfLatestToast());
        // The login screen stays open and shows the empty-parameter toast.
        assertFalse(login.isFinishing());
    }

    @Test
    public void backDuringTheCountdownOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back is pressed before the countdown ends, and the activity is then torn down.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // The countdown thread is read from the private field thread, and the test waits for it to
        // end so that any late start would already be recorded.
        Thread countdown = ReflectionHelpers.getField(splash.get(), "thread");
        StandIn.idleUntil(() -> !countdown.isAlive());
        StandIn.settle();
        // The splash must not have started any activity.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theSplashRunsTheAdServiceInTheForegroundOnce() throws Exception {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StandIn.settle();
        // The service that the splash started is created and given a start command with start id
        // 1.
        ServiceController<ADService> ad = Robolectric.buildService(ADService.class, shadowOf(splash).getNextStartedService()).create().startCommand(0, 1);
        Notification shown = shadowOf(ad.get()).getLastForegroundNotification();
        // The channel of the foreground notification must exist in the notification manager.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()));
        // a second splash starts it again while it runs
        int threads = Thread.activeCount();
        ad.startCommand(0, 2);
        // The thread count is expected to be unchanged by the second start command.
        assertEquals(threads, Thread.activeCount());
        // Setting DataUtils.isClosed is expected to make the service stop itself, and the wait
        // checks exactly that.
        DataUtils.isClosed = true;
        StandIn.idleUntil(shadowOf(ad.get())::isStoppedBySelf);
        ad.destroy();
    }
}
