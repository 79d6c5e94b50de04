/*
 * Opens the add-account screen the way the vendor home does, from the admin tab's add button, and
 * submits its four-field form. The outcome is read from the toast shown after the add click. A
 * successful add hands the screen's result back to the home activity so its owner list reloads,
 * and the new account can then log in. A run of bad inputs must each be refused with its own
 * message, leaving the result cancelled.
 */
package com.calmeto.smartclient.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.fragment.Venderadminfag;
import com.calmeto.smartclient.vender.VendermainAct;
import com.calmeto.smartclient.vender.VendermainActTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdddislActivityTest {
    /**
     * The application context, used to resolve the expected toast strings and for the final login.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each test runs against the server set up by StandIn.rule(), so added accounts exist only for
     * that test.
     */
    @Rule
    public final TestRule server = StandIn.rule();

    /**
     * Kept by open() so the test can pass the finished screen's result back to the same home
     * activity.
     */
    private VendermainAct home;
    /**
     * The started-for-result request, whose intent both builds the screen and is matched when the
     * result is handed back.
     */
    private IntentForResult request;

    /** Opened by the admin tab's add button on the distributor or the plant-owner tab. */
    private AdddislActivity open(boolean dist) throws Exception {
        // Logs in as a vendor and shows the admin tab; the tab is on distributors unless the owner
        // tab is clicked.
        home = VendermainActTest.open("vendor1").get();
        View admin = VendermainActTest.tab(home, R.id.radio3, Venderadminfag.class);
        if (!dist) admin.findViewById(R.id.dianzhanyezhu).performClick();
        admin.findViewById(R.id.topright_view).performClick();
        request = shadowOf(home).getNextStartedActivityForResult();
        // Building the screen from the recorded intent gives it the same extras the home activity
        // sent, which decide which kind of account it adds.
        return Robolectric.buildActivity(AdddislActivity.class, request.intent).setup().get();
    }

    /** Fills the form (usr, password, confirmation, e-mail) and sends it; returns the toast. */
    private static String submit(Activity screen, String... form) throws Exception {
        int[] ids = {R.id.et_usr, R.id.et_pwd, R.id.et_pwd_confirm, R.id.et_email};
        for (int k = 0; k < ids.length; k++) ((EditText) screen.findViewById(ids[k])).setText(form[k]);
        return toastAfter(() -> screen.findViewById(R.id.btn_add).performClick());
    }

    @Test
    public void addsAPlantOwnerWhoCanLogIn() throws Exception {
        AdddislActivity screen = open(false);
        assertEquals(app.getString(R.string.add_succ), submit(screen, "owner9", "secret9", "secret9", "owner9@example.com"));
        assertTrue(screen.isFinishing());
        // Does by hand what Android would do on finish: delivers the screen's result code and
        // intent to the request the home started, which triggers the list reload.
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        View admin = home.getSupportFragmentManager().findFragmentByTag(Venderadminfag.class.getName()).getView();
        // The owner list must come back holding the new owner among the existing rows.
        VendermainActTest.waitRows(admin, R.id.yezhulistview, R.id.tv_name, "owner3", "owner4", "owner9", "vplant");
        // A successful login of the new account answers with desc ERR_NONE.
        assertEquals("ERR_NONE", StandIn.login(app, "owner9", "secret9").optString("desc"));
    }

    @Test
    public void formChecksAndATakenName() throws Exception {
        AdddislActivity screen = open(true);
        // Each line breaks one rule and the rest are valid: a one-letter name, a five-character
        // password, mismatched passwords, an e-mail ending in @, and finally an existing user name
        // that only the server can refuse.
        assertEquals(app.getString(R.string.regpage_name_tip), submit(screen, "d", "secret9", "secret9", ""));
        assertEquals(app.getString(R.string.regpage_pwd_length_tip), submit(screen, "dealer9", "12345", "12345", ""));
        assertEquals(app.getString(R.string.regpage_pwd_inconstent_tip), submit(screen, "dealer9", "secret9", "secret8", ""));
        assertEquals(app.getString(R.string.regpage_email_format_tip), submit(screen, "dealer9", "secret9", "secret9", "dealer9@"));
        assertEquals(app.getString(R.string.err_usr_existed), submit(screen, "dealer1", "secret9", "secret9", ""));
        // No refused submit may set a result, so the screen's result stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
