/*
 * Checks AppManager's static activity stack. It keeps one entry per activity class and answers the
 * last one added as current. removeActivity finishes the activity and drops it.
 * finishOthersActivity finishes every class but the given one, and removeAllActivity finishes and
 * clears everything.
 */
package com.calmeto.smartclient.thirdsdk.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * Two separate subclasses are needed because entries are kept per class.
     */
    public static class Home extends Activity {
    }

    public static class Detail extends Activity {
    }

    /**
     * Only create() is run, so the activity exists without being resumed, and then it is
     * registered.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).create().get();
        AppManager.addActivity(activity);
        return activity;
    }

    /**
     * The stack is static, so it is emptied after each test to keep tests apart.
     */
    @After
    public void tearDown() {
        AppManager.removeAllActivity();
    }

    @Test
    public void keepsOneEntryPerClassAndAnswersTheLastAdded() {
        Home home = start(Home.class);
        // The second Home is not stored: once Detail is removed, the first Home instance is
        // current again.
        start(Home.class);
        Detail detail = start(Detail.class);

        assertSame(detail, AppManager.getCurrentActivity());
        AppManager.getInstance().removeActivity(detail);
        assertSame(home, AppManager.getCurrentActivity());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void finishesOthersOrAll() {
        Home home = start(Home.class);
        Detail detail = start(Detail.class);

        // Detail is finished but still listed, so it stays the current activity.
        AppManager.finishOthersActivity(Home.class);
        assertTrue(detail.isFinishing());
        assertFalse(home.isFinishing());
        assertSame(detail, AppManager.getCurrentActivity());

        AppManager.removeAllActivity();
        assertTrue(home.isFinishing());
        assertNull(AppManager.getCurrentActivity());
    }
}
