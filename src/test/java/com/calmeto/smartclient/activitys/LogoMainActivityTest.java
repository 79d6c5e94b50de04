/*
 * Drives the login screen from the launcher and checks where each login leads, with the StandIn
 * rule active for every test. loginScreen launches with an empty intent and asserts the login
 * screen came up. logIn fills both fields, taps the login button and settles, so the latest toast
 * and the next screen belong to that attempt. The tests cover the "remember" box, which decides
 * whether the next launch logs in again on its own, and owner, vendor and demo logins, each
 * checked by the screen opened next and the preferences written.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.vender.VendermainAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.calmeto.smartclient.StandIn.settle;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.launch;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.next;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoMainActivityTest {
    /**
     * The application context, through which the tests read the preferences a login writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** The login screen as a new user first sees it, from the launcher. */
    public static Activity loginScreen() throws Exception {
        // launch comes from WelcomeActivityTest. With no extras and nothing saved yet, the first
        // screen a new user sees must be the login screen, as the next line asserts.
        Activity login = launch(new Intent());
        assertEquals(LogoMainActivity.class, login.getClass());
        return login;
    }

    private static void logIn(Activity login, String usr, String pwd) throws Exception {
        // Clears earlier toasts so the toast read after this call comes from this attempt. The
        // assertNull on the relaunch depends on this reset, because the last logIn before it
        // succeeded without a toast.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.useredtv)).setText(usr);
        ((EditText) login.findViewById(R.id.passedtv)).setText(pwd);
        // The tap only sends the request. settle then lets the reply be handled before the caller
        // reads toasts or the next activity.
        tap(login, R.id.loginbtn);
        settle();
    }

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        Activity login = loginScreen();
        // "remember" is on until unchecked, so the screen tries to log in at once, with nothing entered
        assertEquals(login.getString(R.string.loin_param_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.forget_btn).getVisibility()); // shown in Chinese only
        // The password field starts masked. The two identical touches below are ACTION_UP events
        // at its right edge, x = width - 1 and y = 5.
        EditText pwd = login.findViewById(R.id.passedtv);
        long t = SystemClock.uptimeMillis();
        // the first touch stores the flag the next one reads (the field starts hidden)
        pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pwd.getWidth() - 1, 5, 0));
        pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pwd.getWidth() - 1, 5, 0));
        // After the second touch the text is shown plainly, so the transformation method is the
        // shared HideReturnsTransformationMethod instance.
        assertEquals(HideReturnsTransformationMethod.getInstance(), pwd.getTransformationMethod());

        // A wrong password for an existing account gets err_password. "Remember" is still checked
        // at this point.
        logIn(login, "owner1", "654321");
        assertEquals(login.getString(R.string.err_password), ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.check_remember)).setChecked(false);
        logIn(login, "owner1", "123456");
        assertEquals(HomeActivi.class, next(login).getClass());

        // The relaunch keeps the user name, leaves the password empty and shows no toast. That
        // shows no automatic login was tried.
        login = launch(new Intent());
        assertEquals(LogoMainActivity.class, login.getClass());
        assertEquals("owner1", ((TextView) login.findViewById(R.id.useredtv)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.passedtv)).getText().toString()); // kept only with "remember"
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((CheckBox) login.findViewById(R.id.check_remember)).setChecked(true);
        logIn(login, "owner1", "123456");
        assertEquals(HomeActivi.class, launch(new Intent()).getClass());
    }

    @Test
    public void vendorLoginOpensTheVendorHome() throws Exception {
        Activity login = loginScreen();
        // A vendor account opens VendermainAct in place of the owner home and stores type "1".
        logIn(login, "vendor1", "123456");
        assertEquals(VendermainAct.class, next(login).getClass());
        assertEquals("1", SharedPreferencesUtils.get(app, "type"));
    }

    @Test
    public void demoPlantOpensTheOwnerHomeAsTheDemoAccount() throws Exception {
        Activity login = loginScreen();
        // The demo entry needs no typing. One tap logs in as the demo plant.
        tap(login, R.id.demo_plant_lay);
        settle();
        assertEquals(HomeActivi.class, next(login).getClass());
        assertEquals("true", SharedPreferencesUtils.get(app, "isDemoPlant"));
        // vendat holds the login reply as JSON text, and here it names the vplant user.
        assertTrue(SharedPreferencesUtils.get(app, "vendat").contains("\"usr\":\"vplant\""));
        login = launch(new Intent());
        // The demo login leaves no user name behind for the next launch.
        assertEquals("", ((TextView) login.findViewById(R.id.useredtv)).getText().toString());
    }
}
