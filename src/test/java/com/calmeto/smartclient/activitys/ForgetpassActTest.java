/*
 * Drives the forgotten-password screen the way a user reaches it: from the login screen's forget
 * button, on a Chinese locale. The screen is opened fresh before each test. The submit helper
 * fills the name and contact fields, presses send and returns the toast that follows. The tests
 * then compare that toast with the app's own string resources: the local form checks first, then
 * the server's refusals, then a successful send, after which the screen finishes.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.activitys.LogoMainActivityTest.loginScreen;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.next;
import static com.calmeto.smartclient.activitys.WelcomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The button is shown in Chinese only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ForgetpassActTest {
    private Activity screen;

    @Rule
    public final TestRule server = StandIn.rule();

    @Before
    public void openFromTheLoginScreen() throws Exception {
        // The activity started by the tap is taken from the login screen, so the screen is opened
        // through the real button rather than built directly.
        Activity login = loginScreen();
        tap(login, R.id.forget_btn);
        screen = next(login);
    }

    /** Fills the form and sends it; returns the toast once one is shown. */
    private String submit(String name, String contact) throws Exception {
        ((EditText) screen.findViewById(R.id.forget_name_edt)).setText(name);
        ((EditText) screen.findViewById(R.id.forget_contact_edt)).setText(contact);
        // Returning the toast text lets each case below be checked with a single assertEquals
        // against a string resource.
        return toastAfter(() -> screen.findViewById(R.id.forget_send_btn).performClick());
    }

    @Test
    public void accountAndItsEmailGetTheResetMessage() throws Exception {
        // The contact is typed with a capital letter but the message names the lower-case address,
        // so the email is matched without regard to case.
        assertEquals(screen.getString(R.string.forget_sent, "owner1@example.com"), submit("owner1", "Owner1@example.com"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void formChecksAndServerRefusals() throws Exception {
        // A name of only a space fails the name check before the contact is looked at.
        assertEquals(screen.getString(R.string.forget_name_tip), submit(" ", "owner1@example.com"));
        // "12345" is neither an address nor an accepted phone number, so the form refuses it
        // locally.
        assertEquals(screen.getString(R.string.forget_contact_tip), submit("owner1", "12345"));
        assertEquals(screen.getString(R.string.forget_usr_not_exist), submit("nobody", "owner1@example.com"));
        // owner1 exists, but this address belongs to another account, so the server answers with a
        // mismatch rather than not-found.
        assertEquals(screen.getString(R.string.forget_contact_mismatch), submit("owner1", "owner2@example.com"));
        // dealer2's phone is on record but not bound, so it can't recover the password
        assertEquals(screen.getString(R.string.forget_contact_mismatch), submit("dealer2", "13800000003"));
        // A phone number bound to the account succeeds, and the message quotes the number as
        // typed.
        assertEquals(screen.getString(R.string.forget_sent, "13800000004"), submit("owner1", "13800000004"));
        assertTrue(screen.isFinishing());
    }
}
