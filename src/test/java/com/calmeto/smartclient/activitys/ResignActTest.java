/*
 * Drives the registration screen reached from the login screen, and checks the toast each
 * submission shows, the screen that opens next and the preferences left behind. Before each test,
 * openFromTheLoginScreen taps the login screen's register button and opens whatever that tap
 * started. register then writes its arguments into six fields in a fixed order, clears earlier
 * toasts, taps send, waits with settle and returns the latest toast. The preferences are read back
 * through the application context.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.calmeto.smartclient.StandIn.settle;
import static com.calmeto.smartclient.activitys.LogoMainActivityTest.loginScreen;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.next;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResignActTest {
    /**
     * Application context used to read back the preferences that the registration flow writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity screen;

    /**
     * JUnit applies this rule around every test method, so opening screens and registering run
     * inside whatever StandIn.rule sets up.
     */
    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void openFromTheLoginScreen() throws Exception {
        Activity login = loginScreen();
        tap(login, R.id.resinbtn);
        // next builds the activity that the tap started; the result is the registration screen
        // that every test in this class uses.
        screen = next(login);
    }

    /** Fills the form (name, e-mail, password, confirmation, phone, collector) and sends it; the toast shown, if any. */
    private String register(String... fields) throws Exception {
        // The order matches the fields parameter, with index 0 the name and index 5 the collector,
        // so fields needs at least six entries or the loop throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.entername_edt, R.id.enter_emill_edt, R.id.enter_pass_edt, R.id.sure_pass_edt, R.id.enter_number_edt, R.id.enter_pn_edt};
        for (int k = 0; k < ids.length; k++) ((EditText) screen.findViewById(ids[k])).setText(fields[k]);
        // Cleared so that a toast from an earlier call cannot pass as this send's result.
        ShadowToast.reset();
        tap(screen, R.id.redign_btn);
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newOwnerRegistersWithAStockCollectorAndIsLoggedIn() throws Exception {
        // The camera permission is granted before the tap, and the test then expects the scanner
        // activity to be the next one started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(screen, R.id.scan_btn);
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned code arrives with spaces on both sides; the next assertion expects the field
        // to hold it trimmed.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", " W0012301000201 "));
        String pn = ((EditText) screen.findViewById(R.id.enter_pn_edt)).getText().toString();
        assertEquals("W0012301000201", pn);

        // The value read back from the field is passed in, so registration uses exactly what the
        // scanner wrote.
        register("Sun Farm", "sun@example.com", "secret7", "secret7", "13900000001", pn);
        assertEquals(HomeActivi.class, next(screen).getClass());
        assertEquals("Sun Farm", SharedPreferencesUtils.get(app, "username"));
        assertEquals("1", SharedPreferencesUtils.get(app, "remember"));
        // getsum reads role as a number, unlike the string values checked just above.
        assertEquals(0, SharedPreferencesUtils.getsum(app, "role"));
    }

    @Test
    public void formChecksAndServerRefusals() throws Exception {
        String[] ok = {"Sun Farm", "sun@example.com", "secret7", "secret7", "13900000001", "W0012301000201"};
        // Each row is {field index, replacement value, expected tip}, and each one spoils a single
        // field; for example, {3, "secret8", ...} makes the confirmation differ from the password
        // "secret7".
        Object[][] bad = {{0, "S", R.string.regpage_name_tip}, {1, "", R.string.regpage_email_length_tip},
                {1, "sun@example", R.string.regpage_email_format_tip}, {2, "12345", R.string.regpage_pwd_length_tip},
                {3, "secret8", R.string.regpage_pwd_inconstent_tip}, {4, "12345", R.string.regpage_phone_length_tip},
                {5, "W00123", R.string.regpage_collector_pn_tip}};
        for (Object[] b : bad) {
            // Cloning gives a fresh copy of the valid form for each case, so every case changes
            // exactly one field.
            String[] f = ok.clone();
            f[(int) b[0]] = (String) b[1];
            assertEquals(screen.getString((int) b[2]), register(f));
        }
        // The last three cases pass every form check and expect a refusal after sending: a user
        // name that already exists, then two different collector codes.
        assertEquals(screen.getString(R.string.err_usr_existed), register("owner1", "sun@example.com", "secret7", "secret7", "13900000001", "W0012301000201"));
        assertEquals(screen.getString(R.string.pn_error), register("Sun Farm", "sun@example.com", "secret7", "secret7", "13900000001", "W0012399999999"));
        assertEquals(screen.getString(R.string.err_pn_registered), register("Sun Farm", "sun@example.com", "secret7", "secret7", "13900000001", "W0012301000101"));
    }

    @Test
    public void withRememberOffNoPasswordIsKept() throws Exception {
        SharedPreferencesUtils.setData(app, "remember", "0"); // as the login screen's box leaves it when unchecked
        register("Sun Farm", "sun@example.com", "secret7", "secret7", "13900000001", "W0012301000201");
        assertEquals(HomeActivi.class, next(screen).getClass());
        // With remember off, pass reads back as the empty string even after a successful
        // registration.
        assertEquals("", SharedPreferencesUtils.get(app, "pass"));
        assertEquals("0", SharedPreferencesUtils.get(app, "remember"));
    }
}
